/*
 * Holds a top-up package's id, Thai and English names, price and credit received, and converts it
 * to and from an Android Parcel. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, so the two have to change together.
 */
package com.dravonex.fastprint.models.data.topup

import android.os.Parcel
import android.os.Parcelable

data class TopUpPackage(val id: String?, val nameTH: String?, val nameEN: String?, val price: Float?,
                   val receiveCredit: Float?) : Parcelable {
    /**
     * Each nullable Float is preceded by an int flag. A flag of 0 means null and no float follows,
     * so a null price takes one int, not two.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0)
                null
            else
                parcel.readFloat(),
            if (parcel.readInt() == 0)
                null
            else
                parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(nameTH)
        parcel.writeString(nameEN)
        if (price == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(price)
        }
        if (receiveCredit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(receiveCredit)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TopUpPackage> {
        override fun createFromParcel(parcel: Parcel): TopUpPackage {
            return TopUpPackage(parcel)
        }

        override fun newArray(size: Int): Array<TopUpPackage?> {
            return arrayOfNulls(size)
        }
    }

}
