/*
 * Holds the payment code and status returned by ApiClient.getPaymentCode, and nests both as
 * Parcelable objects in a Parcel.
 */
package com.dravonex.fastprint.models.trueMoney

import android.os.Parcel
import android.os.Parcelable

data class GetPaymentCodeResponse(
    val data: PaymentCode?,
    val status: SimpleResponse?
    ) : Parcelable {
    /**
     * Reads data first and status second, the reverse of AuthResponse's field order but matching
     * this class's writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<PaymentCode>(PaymentCode::class.java.classLoader),
        parcel.readParcelable<SimpleResponse>(SimpleResponse::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(data, flags)
        parcel.writeParcelable(status, flags)
    }

    override fun describeContents(): Int = 0

    /**
     * Android looks up the companion named CREATOR as a static field to rebuild this class from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<GetPaymentCodeResponse> {
        override fun createFromParcel(parcel: Parcel): GetPaymentCodeResponse = GetPaymentCodeResponse(parcel)

        override fun newArray(size: Int): Array<GetPaymentCodeResponse?> = arrayOfNulls(size)
    }
}
