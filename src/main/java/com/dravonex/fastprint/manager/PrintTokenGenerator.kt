/*
 * Hands out a short-lived print token, reusing a cached one until it expires and otherwise running
 * a reCAPTCHA print action and exchanging its result with the server. Control runs from the public
 * getRecaptchaToken to initializeRecaptchaClient, then triggerRecaptcha, then the private
 * getRecaptchaToken(String), each step started from the success callback of the one before. Every
 * outcome goes to the one listener field. The token and its expiry are kept both in printToken and
 * in UserPreference, so init picks up the last saved token.
 */
package com.dravonex.fastprint.manager

import android.app.Activity
import android.content.Context
import android.util.Log
import com.dravonex.fastprint.R
import com.dravonex.fastprint.framework.api.ApiClient
import com.dravonex.fastprint.framework.ioc.ServiceLocator
import com.dravonex.fastprint.framework.preference.UserPreference
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.framework.utils.CallUtils
import com.dravonex.fastprint.manager.interfaces.PrintTokenGeneratorListener
import com.dravonex.fastprint.models.GetRecaptchaTokenForm
import com.dravonex.fastprint.models.GetRecaptchaTokenResponse
import com.dravonex.fastprint.models.PrintToken
import com.dravonex.fastprint.models.data.printer.Task
import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaTasksClient
import java.util.Calendar
import java.util.Date
import java.util.Objects
import retrofit2.Call

class PrintTokenGenerator {
    /**
     * Resolved from ServiceLocator when the singleton is first built, so ApiClient must be
     * registered before getInstance is first called.
     */
    private val apiClient: ApiClient = ServiceLocator.getInstance().getService(ApiClient::class.java)

    private lateinit var context: Context
    private var recaptchaTasksClient: RecaptchaTasksClient? = null
    /**
     * The latest server request, kept so that a new exchange can hand it to CallUtils.cancel
     * before replacing it.
     */
    private var getTokenTask: Call<GetRecaptchaTokenResponse>? = null
    /**
     * Replaced on every public getRecaptchaToken call, so callbacks from a request still in flight
     * report to the newest listener, not to the one that started that request.
     */
    private var listener: PrintTokenGeneratorListener? = null
    private lateinit var userPreference: UserPreference

    /**
     * Cached token with its expiry time; loaded in init and overwritten after each successful
     * exchange.
     */
    private var printToken: PrintToken? = null

    /**
     * Must run before getRecaptchaToken, since context and userPreference are lateinit and reading
     * them earlier throws UninitializedPropertyAccessException.
     */
    fun init(context: Context) {
        this.context = context
        userPreference = UserPreference(context)
        printToken = userPreference.printToken
    }

    /** Drops the kept token; the preferences holding it are cleared by the caller (DoubleA.clear). */
    fun clear() {
        printToken = null
    }

    fun getRecaptchaToken(activity: Activity, task: Task, listener: PrintTokenGeneratorListener?) {
        this.listener = listener

        // A cached token is reused only while now is not after its expiry and a listener exists.
        // For example, a token saved at 12:00 expires at 12:09, so a call at 12:05 is answered at
        // once and a call at 12:10 fetches a new one. With a null listener a new token is fetched
        // even while the cached one is still valid.
        if (printToken != null) {
            val date = Date()
            if (date.after(printToken?.date)) {
                this.initializeRecaptchaClient(activity, task)
            } else {
                if (listener != null) {
                    listener.didReceiveToken(printToken!!.token)
                } else {
                    this.initializeRecaptchaClient(activity, task)
                }
            }
        } else {
            this.initializeRecaptchaClient(activity, task)
        }
    }

    private fun initializeRecaptchaClient(activity: Activity, task: Task) {
        // Both listeners are tied to the activity, so the Play services Task drops them when that
        // activity stops and the later steps do not run.
        Recaptcha.getTasksClient(activity.application, context.getString(R.string.recaptcha_key))
            .addOnSuccessListener(
                activity
            ) { client ->
                recaptchaTasksClient = client
                triggerRecaptcha(activity, task)
            }
            .addOnFailureListener(activity) { e ->
                if (listener != null) {
                    listener!!.didReceiveErrorMessage(e.localizedMessage ?: "")
                }
                Log.e("#####", e.localizedMessage ?: "")
            }
    }

    private fun triggerRecaptcha(activity: Activity, task: Task) {
        // Returns without telling the listener, so nothing reports back in this case.
        if (recaptchaTasksClient == null) {
            return
        }

        // The reCAPTCHA token from this action does not go to the listener; it is first exchanged
        // with the server for the print token.
        recaptchaTasksClient!!.executeTask(RecaptchaAction.custom("print"))
            ?.addOnSuccessListener(activity) { token -> getRecaptchaToken(Objects.requireNonNull(token)) }
            ?.addOnFailureListener(activity) { e ->
                if (listener != null) {
                    listener!!.didReceiveErrorMessage(e.localizedMessage ?: "")
                }
                Log.e("#####", e.localizedMessage ?: "")
            }
    }

    private fun getRecaptchaToken(token: String) {
        CallUtils.cancel(getTokenTask)

        // Sends the reCAPTCHA token together with the fixed platform string android.
        val data = GetRecaptchaTokenForm(token, "android")
        getTokenTask = apiClient.postGetRecaptchaToken(data)

        getTokenTask?.enqueue(object : ProgressCallback<GetRecaptchaTokenResponse>(context) {
            override fun onSuccess(response: GetRecaptchaTokenResponse?) {
                // A missing body or token field is reported as an error and leaves the cached
                // token unchanged.
                if (response != null && response.token != null) {
                    if (listener != null) {
                        listener!!.didReceiveToken(response.token!!)
                    }

                    // Expiry is nine minutes after the response arrives, not after the request was
                    // sent. The listener has already been given the token before it is saved.
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.MINUTE, 9)
                    val date = calendar.time

                    val printToken = PrintToken(response.token!!, date)
                    // Saved to preferences as well as to the field so that the token outlives this
                    // process; init reads it back.
                    userPreference.printToken = printToken
                    this@PrintTokenGenerator.printToken = printToken
                } else {
                    if (listener != null) {
                        listener!!.didReceiveErrorMessage("Didn't receive token")
                    }
                }
            }

            override fun onError(e: Throwable?) {
                if (listener != null) {
                    listener!!.didReceiveErrorMessage(e?.localizedMessage ?: "")
                }
            }

            override fun useDefaultError(): Boolean {
                return false
            }
        })
    }

    companion object {
        /**
         * Created lazily on the first getInstance call; init still has to be called on it
         * separately.
         */
        private var instance: PrintTokenGenerator? = null

        fun getInstance(): PrintTokenGenerator {
            if (instance == null) {
                instance = PrintTokenGenerator()
            }
            return instance!!
        }
    }
}
