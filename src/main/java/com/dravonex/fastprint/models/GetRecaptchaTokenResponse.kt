package com.dravonex.fastprint.models

/**
 * Answer of me/recaptcha. token stays null when the server sent none.
 */
data class GetRecaptchaTokenResponse(
        val token: String? = null
)
