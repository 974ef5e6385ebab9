/*
 * Holds fourteen nullable strings and makes them Parcelable. writeToParcel writes the fields in
 * constructor order, and CREATOR.createFromParcel reads them back by position in that same order,
 * so both lists must change together.
 */
package com.dravonex.fastprint.models

import android.os.Parcel
import android.os.Parcelable

data class KBankParameters(
    val amount2: String?,
    val detail2: String?,
    val info1: String?,
    val info2: String?,
    val invMerchant: String?,
    val ipCust2: String?,
    val merchant2: String?,
    val ref1: String?,
    val ref2: String?,
    val resPURL: String?,
    val shopId: String?,
    val timeOut: String?,
    val url2: String?,
    val checkSum: String?
) : Parcelable {

    /**
     * Strings go in with no keys or tags, so their order alone tells the fields apart; a null
     * field is written as null and read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(amount2)
        parcel.writeString(detail2)
        parcel.writeString(info1)
        parcel.writeString(info2)
        parcel.writeString(invMerchant)
        parcel.writeString(ipCust2)
        parcel.writeString(merchant2)
        parcel.writeString(ref1)
        parcel.writeString(ref2)
        parcel.writeString(resPURL)
        parcel.writeString(shopId)
        parcel.writeString(timeOut)
        parcel.writeString(url2)
        parcel.writeString(checkSum)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<KBankParameters> {
        /**
         * Reads by position in the constructor's parameter order, so swapping two lines here would
         * put, for example, ref1's value into merchant2.
         */
        override fun createFromParcel(parcel: Parcel): KBankParameters {
            return KBankParameters(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<KBankParameters?> {
            return arrayOfNulls(size)
        }
    }
}
