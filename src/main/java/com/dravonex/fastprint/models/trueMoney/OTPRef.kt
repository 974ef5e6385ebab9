/*
 * Holds four optional strings that Gson fills from the JSON keys named in each SerializedName, and
 * carries them between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the fields in the same order.
 */
package com.dravonex.fastprint.models.trueMoney

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OTPRef(
    @SerializedName("otp_ref")
    val otpRef: String?,
    @SerializedName("linking_agreement")
    val linkingAgreement: String?,
    @SerializedName("agreement_id")
    val agreementId: String?,
    @SerializedName("auth_code")
    val authCode: String?
) : Parcelable {
    /**
     * Reads the fields in the exact order writeToParcel wrote them; swapping either side would put
     * values into the wrong properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(otpRef)
        parcel.writeString(linkingAgreement)
        parcel.writeString(agreementId)
        parcel.writeString(authCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OTPRef> {
        override fun createFromParcel(parcel: Parcel): OTPRef {
            return OTPRef(parcel)
        }

        override fun newArray(size: Int): Array<OTPRef?> {
            return arrayOfNulls(size)
        }
    }

}
