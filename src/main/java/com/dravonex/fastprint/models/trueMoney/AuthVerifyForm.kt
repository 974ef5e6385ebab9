/*
 * Bundles the OTP reference, OTP code, phone number and auth code that ApiClient.authVerify posts,
 * and saves and restores them as a Parcelable.
 */
package com.dravonex.fastprint.models.trueMoney

import android.os.Parcel
import android.os.Parcelable

data class AuthVerifyForm(
    val otpRef: String?,
    val otpCode: String?,
    val phoneNumber: String?,
    val authCode: String?
    ) : Parcelable {
    /**
     * Reads the four strings in writeToParcel's order, so a new field must be added at the same
     * position on both sides.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(otpRef)
        parcel.writeString(otpCode)
        parcel.writeString(phoneNumber)
        parcel.writeString(authCode)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AuthVerifyForm> {
        override fun createFromParcel(parcel: Parcel): AuthVerifyForm = AuthVerifyForm(parcel)

        override fun newArray(size: Int): Array<AuthVerifyForm?> = arrayOfNulls(size)
    }
}
