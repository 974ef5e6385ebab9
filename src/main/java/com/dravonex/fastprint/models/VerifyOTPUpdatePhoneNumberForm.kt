/*
 * Holds the OTP entered to confirm a phone number update, which may be null.
 */
package com.dravonex.fastprint.models

data class VerifyOTPUpdatePhoneNumberForm(
    val otp: String?
)
