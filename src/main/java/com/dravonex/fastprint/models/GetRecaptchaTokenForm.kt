package com.dravonex.fastprint.models

/**
 * Holds a token string together with a mutable platform string.
 */
data class GetRecaptchaTokenForm(
        val token: String,
        var platform: String
)
