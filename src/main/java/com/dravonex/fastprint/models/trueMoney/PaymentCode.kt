/*
 * Wraps one nullable payment code, mapped from the JSON key payment_code, so Gson can parse it and
 * it can travel in a Parcel.
 */
package com.dravonex.fastprint.models.trueMoney

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PaymentCode(
    @SerializedName("payment_code")
    val paymentCode : String?
) : Parcelable {
    /**
     * Mirrors writeToParcel, so a null code is written and read back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(paymentCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentCode> {
        override fun createFromParcel(parcel: Parcel): PaymentCode {
            return PaymentCode(parcel)
        }

        override fun newArray(size: Int): Array<PaymentCode?> {
            return arrayOfNulls(size)
        }
    }
}
