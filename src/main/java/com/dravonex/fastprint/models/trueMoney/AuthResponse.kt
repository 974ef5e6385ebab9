/*
 * Holds a status and an OTPRef, and nests each as its own Parcelable, read with that class's class
 * loader.
 */
package com.dravonex.fastprint.models.trueMoney

import android.os.Parcel
import android.os.Parcelable

data class AuthResponse(
    val status: SimpleResponse?,
    val data: OTPRef?,
    ) : Parcelable {
    /**
     * Reads status before data, matching the order writeToParcel writes them; swapping either side
     * would hand each field the other's bytes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<SimpleResponse>(SimpleResponse::class.java.classLoader),
        parcel.readParcelable<OTPRef>(OTPRef::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null field is written as a null marker, and readParcelable returns null for it.
        parcel.writeParcelable(status, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AuthResponse> {
        override fun createFromParcel(parcel: Parcel): AuthResponse = AuthResponse(parcel)

        override fun newArray(size: Int): Array<AuthResponse?> = arrayOfNulls(size)
    }
}
