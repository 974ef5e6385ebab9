/*
 * On a 401 from a path outside /guest/ for a verified user, this authenticator gets new
 * credentials from the API on the calling thread, stores them through DoubleA.login and returns
 * the failed request rebuilt with a Bearer header so OkHttp retries it. When no access token is
 * held, it exchanges the stored token for one; otherwise it posts the refresh token. A null result
 * at any step tells OkHttp to stop and hand the 401 to the caller. Gson and OkHttpClient are
 * fetched from ServiceLocator on each use, so both must be registered before the first 401
 * arrives.
 */
package com.dravonex.fastprint.framework.http

import android.content.Context
import android.util.Log

import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.R
import com.dravonex.fastprint.framework.ioc.ServiceLocator
import com.dravonex.fastprint.models.data.common.SignInResponse
import com.dravonex.fastprint.models.forms.ExchangeTokenForm
import com.dravonex.fastprint.models.forms.RefreshTokenForm
import com.google.gson.Gson

import java.io.Reader

import okhttp3.Authenticator
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route

/**
 * The context is used only to read the base URL and API version string resources that build the
 * renewal URLs.
 */
class TokenAuthenticator(private val context: Context) : Authenticator {

    companion object {
        /**
         * Content type for both renewal bodies; toMediaTypeOrNull yields null instead of throwing
         * if the string cannot be parsed.
         */
        private val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
    }

    override fun authenticate(route: Route?, response: Response): Request? {

        Log.d("TAG", "authenticate: ${response.code}")

        // Only a 401 starts a token renewal. Every other code, or a user who is absent or
        // unverified, gives up at once.
        // A refused renewal (guest/refreshToken, guest/exchangeToken) goes through this client too
        // and must not start another renewal, or the calls recurse without end.
        if (response.code == 401 && !response.request.url.encodedPath.contains("/guest/")) {
            val user = DoubleA.getInstance().getUser()
            if (user != null && user.isVerified()) {
                // With no access token yet, the stored token is exchanged for one; once an access
                // token exists, the refresh token renews it instead.
                return if (DoubleA.getInstance().getAccessToken() == null) {
                    performExchangeToken(response)
                } else {
                    performRefreshToken(response)
                }
            }
        }
        return null
    }

    /**
     * Gives up with null when no refresh token is stored, when the reply is not exactly 200, or
     * when the body parses to null.
     */
    private fun performRefreshToken(response: Response): Request? {
        val refreshToken = DoubleA.getInstance().getRefreshToken()
        if (refreshToken != null) {
            val request = refreshAccessTokenRequest(refreshToken)
            // This runs synchronously on the thread that received the 401, so the original call
            // waits until the refresh finishes. The response is closed once read.
            getOkhttp().newCall(request).execute().use { refreshAccessTokenResponse ->
                if (refreshAccessTokenResponse.code == 200) {
                    val signInResponse = parseSignInResponse(refreshAccessTokenResponse.body?.charStream())
                    if (signInResponse != null) {
                        // The new tokens are stored before the retry is returned, so later
                        // requests and any later 401 read them from DoubleA.
                        DoubleA.getInstance().login(signInResponse)

                        // header() replaces any Authorization header on the copy of the failed
                        // request, so the retry carries only the new token.
                        return response.request.newBuilder()
                            .header("Authorization", "Bearer " + signInResponse.accessToken)
                            .build()
                    }
                }
            }
        }
        return null
    }

    /**
     * Same flow as the refresh path, but it posts the value from getToken to guest/exchangeToken
     * and requires no refresh token.
     */
    private fun performExchangeToken(response: Response): Request? {
        val dglToken = DoubleA.getInstance().getToken()
        if (dglToken != null) {
            val request = exchangeTokenRequest(dglToken)
            getOkhttp().newCall(request).execute().use { exchangeTokenResponse ->
                Log.d("#####", exchangeTokenResponse.toString())
                Log.d("#####", exchangeTokenResponse.body.toString())

                if (exchangeTokenResponse.code == 200) {
                    val signInResponse = parseSignInResponse(exchangeTokenResponse.body?.charStream())
                    if (signInResponse != null) {
                        DoubleA.getInstance().login(signInResponse)
                        return response.request.newBuilder()
                            .header("Authorization", "Bearer " + signInResponse.accessToken)
                            .build()
                    }
                }
            }
        }
        return null
    }

    private fun genURL(path: String) : String {
        val baseUrl  = context.getString(R.string.baseUrl)
        val apiVersion = context.getString(R.string.apiVersion)
        // The parts are joined with no separator, so the slashes between base URL, version and
        // path must already be in the string resources.
        return baseUrl + apiVersion + path
    }

    private fun refreshAccessTokenRequest(refreshToken: String): Request {
        val body = getGson().toJson(RefreshTokenForm(refreshToken)).toRequestBody(JSON)
        val request: Request = Request.Builder()
            .url(this.genURL("guest/refreshToken"))
            .post(body)
            .build()

        return request
    }

    private fun exchangeTokenRequest(dglToken: String): Request {
        val body = getGson().toJson(ExchangeTokenForm(dglToken)).toRequestBody(JSON)
        val request: Request = Request.Builder()
            .url(this.genURL("guest/exchangeToken"))
            .post(body)
            .build()

        return request
    }

    private fun parseSignInResponse(reader: Reader?): SignInResponse? {
        // Gson returns null for an empty body, and both callers treat that null as a failed
        // renewal.
        return getGson().fromJson(reader, SignInResponse::class.java)
    }


    private fun getGson() : Gson {
        return ServiceLocator.getInstance().getService(Gson::class.java)
    }

    private fun getOkhttp() : OkHttpClient {
        return ServiceLocator.getInstance().getService(OkHttpClient::class.java)
    }
}
