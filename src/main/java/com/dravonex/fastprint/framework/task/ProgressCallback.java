package com.dravonex.fastprint.framework.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.exception.ApiException;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.models.data.Status;
import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for API calls made from a screen. The owner's progress is shown as soon as the callback
 * is created (it is created in the enqueue call) and hidden when the answer or the failure
 * arrives. A 2xx answer goes to onSuccess; anything else becomes an ApiException, carrying the
 * status code and the message of the error body, and goes to onError. A cancelled call reports
 * nothing.
 */
public abstract class ProgressCallback<T> implements Callback<T> {

    private static final String TAG = "ProgressCallback";

    // Kept private and without getters: subclasses declare their own context and progressbarOwn.
    private final Context ownerContext;
    private final ProgressbarOwn owner;

    public ProgressCallback(Context context) {
        this(context, null);
    }

    public ProgressCallback(Context context, ProgressbarOwn progressbarOwn) {
        this.ownerContext = context;
        this.owner = progressbarOwn;
        if (owner != null) {
            owner.onShowProgress();
        }
    }

    public abstract void onSuccess(T result);

    /**
     * Default handling: unless useDefaultError is turned off, the error message is shown in a
     * toast (the network error text when there is no message).
     */
    public void onError(Throwable t) {
        if (useDefaultError()) {
            showDefaultErrorMessage(t);
        }
    }

    /**
     * Return false to handle errors yourself: no logging of API errors and no default message.
     */
    protected boolean useDefaultError() {
        return true;
    }

    protected void logApiError(Throwable e) {
        if (e instanceof ApiException) {
            Log.e(TAG, "API error " + ((ApiException) e).getCode() + ": " + e.getMessage());
        } else {
            Log.e(TAG, "API call failed", e);
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        hideOwnerProgress();
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            ApiException exception = new ApiException(response.code(), readErrorMessage(response));
            if (useDefaultError()) {
                logApiError(exception);
            }
            onError(exception);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        hideOwnerProgress();
        if (call != null && call.isCanceled()) {
            return;
        }
        if (useDefaultError()) {
            logApiError(t);
        }
        onError(t);
    }

    private void hideOwnerProgress() {
        if (owner != null) {
            owner.onHideProgress();
        }
    }

    /**
     * The error body is read as a Status; without a message there, the HTTP reason phrase is used.
     */
    private String readErrorMessage(Response<T> response) {
        try {
            Gson gson = ServiceLocator.getInstance().getService(Gson.class);
            Status status = gson.fromJson(response.errorBody().string(), Status.class);
            if (status != null && StringUtils.isNotEmpty(status.getMessage())) {
                return status.getMessage();
            }
        } catch (Exception e) {
            Log.w(TAG, "Unreadable error body", e);
        }
        return response.message();
    }

    private void showDefaultErrorMessage(Throwable t) {
        if (ownerContext == null) {
            return;
        }
        if (ownerContext instanceof Activity && ((Activity) ownerContext).isFinishing()) {
            return;
        }
        String message = t instanceof ApiException ? t.getMessage() : null;
        if (StringUtils.isEmpty(message)) {
            message = ownerContext.getString(R.string.common_network_error);
        }
        Toast.makeText(ownerContext, message, Toast.LENGTH_SHORT).show();
    }
}
