/*
 * Holds a token with a Date and makes the pair Parcelable. The token is written first and the Date
 * second as a Serializable, and createFromParcel reads them back in that same order.
 */
package com.dravonex.fastprint.models

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class PrintToken(val token: String, val date: Date) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeSerializable(date)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrintToken> {
        /**
         * !! throws if the token read back is null.
         */
        override fun createFromParcel(parcel: Parcel): PrintToken {
            return PrintToken(
                parcel.readString()!!,
                parcel.readSerializable() as Date
            )
        }

        override fun newArray(size: Int): Array<PrintToken?> {
            return arrayOfNulls(size)
        }
    }
}
