/*
 * Handles Retrofit responses for requests whose failures carry an ErrorResponse body. It hides the
 * progress indicator and passes successful bodies to onSuccess. On failure it builds an
 * ApiException, then either calls onInvalidAccount for invalid accounts or logs the error when
 * default errors are on, and finally calls onError.
 */
package com.dravonex.fastprint.models.trueMoney

import android.content.Context

import com.dravonex.fastprint.framework.exception.ApiException
import com.dravonex.fastprint.framework.ioc.ServiceLocator
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.framework.task.ProgressbarOwn
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Response

abstract class TrueProgressCallback<T>(
    val context: Context,
    val progressbarOwn: ProgressbarOwn? = null
) : ProgressCallback<T>(context, progressbarOwn) {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        progressbarOwn?.onHideProgress()
        // isSuccessful covers 2xx codes, and the body passed on may still be null.
        if (response.isSuccessful) {
            onSuccess(response.body())
        } else {
            val errorMessage = getErrorMessage(response)
            // If the error body cannot be read, the message is empty but the HTTP code is kept.
            val e = ApiException(
                response.code(),
                if (errorMessage != null) errorMessage.getLocalizedMessage(context) else ""
            )
            // The invalid-account hook replaces logging, but onError runs in every failure case.
            if (errorMessage?.status?.code=="invalid_account") {
                onInvalidAccount()
            } else if (useDefaultError()) {
                logApiError(e)
            }
            onError(e)
        }
    }

    // Parses the error body; returns null when it is missing or unreadable.
    private fun getErrorMessage(response: Response<*>): ErrorResponse? {
        return try {
            val gson: Gson =
                ServiceLocator.getInstance().getService(Gson::class.java)
            gson.fromJson(
                response.errorBody()!!.string(),
                ErrorResponse::class.java
            )
        } catch (e: Exception) {
            null
        }
    }

    open fun onInvalidAccount() {}

}
