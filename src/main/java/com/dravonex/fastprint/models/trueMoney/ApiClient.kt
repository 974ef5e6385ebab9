/*
 * Declares Retrofit endpoints for a phone-number sign-in and payment-code flow, each returning a
 * Call the caller must enqueue or execute.
 */
package com.dravonex.fastprint.models.trueMoney

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiClient {
    @POST("oauth2/auth-apply")
    fun authApply(@Body form: AuthForm): Call<AuthResponse>

    @POST("oauth2/tokens")
    fun authVerify(@Body form: AuthVerifyForm?): Call<VerifyResponse>

    @GET("payment/codes")
    fun getPaymentCode(@Query("type") codeType: String? = "online-merchant"): Call<GetPaymentCodeResponse>
}
