/*
 * Wraps a single phone number as a Parcelable request body, writing and reading that one nullable
 * string through a Parcel.
 */
package com.dravonex.fastprint.models.trueMoney

import android.os.Parcel
import android.os.Parcelable

data class AuthForm(
    val phoneNumber: String?,
) : Parcelable {
    /**
     * Reads back the one string that writeToParcel writes, so a null phone number comes back as
     * null.
     */
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(phoneNumber)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AuthForm> {
        override fun createFromParcel(parcel: Parcel): AuthForm = AuthForm(parcel)

        override fun newArray(size: Int): Array<AuthForm?> = arrayOfNulls(size)
    }
}
