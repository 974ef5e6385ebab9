/*
 * Routes a Retrofit response after hiding the progress indicator. A successful body goes to
 * onSuccess. Otherwise the error body is parsed as a Status: tmnErrorCode 1 and 2 trigger the two
 * abstract alerts, and any other code, or an unparseable body, becomes an ApiException passed to
 * onError. The exception is logged first when useDefaultError is true.
 */
package com.dravonex.fastprint.framework.task

import android.content.Context

import com.dravonex.fastprint.framework.exception.ApiException
import com.dravonex.fastprint.framework.ioc.ServiceLocator
import com.dravonex.fastprint.models.data.Status
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Response

abstract class TaskProgressCallback<T>(
    private val context: Context,
    private val progressbarOwn: ProgressbarOwn?
) : ProgressCallback<T>(context, progressbarOwn)
{


    override fun onResponse(call: Call<T>, response: Response<T>) {

        progressbarOwn?.onHideProgress()
        if (response.isSuccessful) {
            // The body can be null even on success, for example on a reply with no content.
            onSuccess(response.body())
        }else{
            val apiErrorMessage = getErrorMessage(response)
            // When the error body cannot be parsed, the exception carries an empty message.
            var apiException =  ApiException(response.code(), apiErrorMessage?.message ?: "")

            // Codes 1 and 2 go only to their alerts and never reach onError.
            when (apiErrorMessage?.tmnErrorCode) {
                1 -> { showBalanceIsNotEnough() }
                2 -> { trueMoneyNotSupportThisTransaction() }
                else -> {
                    if (useDefaultError()) {
                        logApiError(apiException)
                    }
                    onError(apiException)
                }
            }
        }
    }

    private fun getErrorMessage(response: Response<*>): Status? {
       return try {
           // A missing error body and malformed JSON both throw and are turned into null. string()
           // consumes the body, so it can be read only once.
           ServiceLocator.getInstance().getService(Gson::class.java).fromJson(response.errorBody()!!.string(), Status::class.java)
       }catch (e : Exception){
           null
       }
    }

    /**
     * alert user that balance is not enough
     */
    abstract fun showBalanceIsNotEnough()

    /**
     * alert user that true money does not support for this transaction
     */
    abstract fun trueMoneyNotSupportThisTransaction()

}
