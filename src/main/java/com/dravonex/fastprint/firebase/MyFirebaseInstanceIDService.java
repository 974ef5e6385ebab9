/*
 * Receives each new Firebase messaging token and, only when DoubleA reports a signed-in user,
 * sends it to the server through ApiClient.registPush. The ApiClient comes from the
 * ServiceLocator, and the result is handed to a BackgroundCallback.
 */
package com.dravonex.fastprint.firebase;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.framework.api.ApiClient;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.framework.task.BackgroundCallback;
import com.dravonex.fastprint.models.data.Status;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // With no signed-in user the new token is not sent, and this method does not store it for
        // later.
        if (DoubleA.getInstance().getUser() != null) {
            registerPush(token);
        }
    }

    private void registerPush(String tokenId) {
        getApiClient().registPush(tokenId).enqueue(new BackgroundCallback<Status>());
    }

    /**
     * Protected so a subclass can supply another client; the lookup runs on every call and is not
     * cached.
     */
    protected ApiClient getApiClient() {
        return ServiceLocator.getInstance().getService(ApiClient.class);
    }
}
