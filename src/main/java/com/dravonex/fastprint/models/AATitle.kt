/*
 * Holds two nullable strings, en and th, and makes them Parcelable. writeToParcel writes en and
 * then th, and the Parcel constructor reads them back in that same order. The two orders must stay
 * in step, or the values come back swapped.
 */
package com.dravonex.fastprint.models

import android.os.Parcel
import android.os.Parcelable

data class AATitle(val en: String?, val th: String?) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(en)
        parcel.writeString(th)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AATitle> {
        override fun createFromParcel(parcel: Parcel): AATitle {
            return AATitle(parcel)
        }

        override fun newArray(size: Int): Array<AATitle?> {
            return arrayOfNulls(size)
        }
    }
}
