package com.dravonex.fastprint.framework.task;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for calls whose answer the user does not wait for: nothing is shown, a failure is only
 * logged. Subclasses override onResponse/onFailure and call super.
 */
public class BackgroundCallback<T> implements Callback<T> {

    private static final String TAG = "BackgroundCallback";

    public BackgroundCallback() {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!response.isSuccessful()) {
            Log.w(TAG, "Background call answered " + response.code());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.w(TAG, "Background call failed", t);
    }
}
