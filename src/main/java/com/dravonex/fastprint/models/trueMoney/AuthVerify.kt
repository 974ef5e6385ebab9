/*
 * Carries five nullable strings (two tokens, scope, token type and expiry) and saves and restores
 * them through a Parcel.
 */
package com.dravonex.fastprint.models.trueMoney

import android.os.Parcel
import android.os.Parcelable

data class AuthVerify(
    val accessToken: String?,
    val refreshToken: String?,
    val scope: String?,
    val tokenType: String?,
    val expiresIn: String?,
    ) : Parcelable {
    /**
     * A Parcel has no field names, so these reads must follow writeToParcel's exact order:
     * accessToken, refreshToken, scope, tokenType, expiresIn.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeString(refreshToken)
        parcel.writeString(scope)
        parcel.writeString(tokenType)
        // expiresIn is kept as a string, so any numeric use must parse it first.
        parcel.writeString(expiresIn)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AuthVerify> {
        override fun createFromParcel(parcel: Parcel): AuthVerify = AuthVerify(parcel)

        override fun newArray(size: Int): Array<AuthVerify?> = arrayOfNulls(size)
    }
}
