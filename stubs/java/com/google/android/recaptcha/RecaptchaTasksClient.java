/*
 * Stand-in for reCAPTCHA Enterprise's RecaptchaTasksClient (see Recaptcha): executeTask gives a fresh token for the
 * action through a completed play-services Task.
 */
package com.google.android.recaptcha;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class RecaptchaTasksClient {

    private final String siteKey;

    RecaptchaTasksClient(String siteKey) {
        this.siteKey = siteKey;
    }

    public Task<String> executeTask(RecaptchaAction action) {
        return Tasks.forResult("recaptcha." + siteKey + "." + action.getAction() + "." + UUID.randomUUID());
    }
}
