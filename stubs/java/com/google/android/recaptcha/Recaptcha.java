/*
 * Stand-in for reCAPTCHA Enterprise for Android (com.google.android.recaptcha:recaptcha), which is not served here.
 * A plain stand-in with the members the app calls: getTasksClient(application, siteKey) gives, through a completed
 * play-services Task, a client whose executeTask(action) gives a token naming the site key and the action. Nothing
 * is sent to Google; the app's own backend exchanges the token for a print token (me/recaptcha).
 */
package com.google.android.recaptcha;

import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Recaptcha {

    private Recaptcha() {
    }

    public static Task<RecaptchaTasksClient> getTasksClient(Application application, String siteKey) {
        return Tasks.forResult(new RecaptchaTasksClient(siteKey));
    }
}
