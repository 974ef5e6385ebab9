/*
 * Pairs verification data with a SimpleResponse status and parcels both as nested Parcelables, so
 * AuthVerify must itself implement Parcelable.
 */
package com.dravonex.fastprint.models.trueMoney

import android.os.Parcel
import android.os.Parcelable

data class VerifyResponse(
    val data: AuthVerify?,
    val status: SimpleResponse?,
) : Parcelable {
    /**
     * Each nested object is read with its own class loader, data first and then status, matching
     * writeToParcel; a null written by writeParcelable comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<AuthVerify>(AuthVerify::class.java.classLoader),
        parcel.readParcelable<SimpleResponse>(SimpleResponse::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(data, flags)
        parcel.writeParcelable(status, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VerifyResponse> {
        override fun createFromParcel(parcel: Parcel): VerifyResponse {
            return VerifyResponse(parcel)
        }

        override fun newArray(size: Int): Array<VerifyResponse?> {
            return arrayOfNulls(size)
        }
    }

}
