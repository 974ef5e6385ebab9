/*
 * Holds a promotion's Thai and English titles and content, an image, an active flag and four
 * dates, all nullable and defaulting to null. It converts the promotion to and from an Android
 * Parcel. The Parcel constructor must read in the same order writeToParcel writes: six strings,
 * then the active flag, then updatedAt, createdAt, startDate and endDate.
 */
package com.dravonex.fastprint.models.promotion

import android.os.Parcel
import android.os.Parcelable

import java.util.Date

data class HomePromotionItem(var id: String? = null,
                             var titleTH: String? = null,
                             var titleEN: String? = null,
                             var contentTH: String? = null,
                             var contentEN: String? = null,
                             var image: String? = null,
                             var active: Boolean? = null,
                             var updatedAt: Date? = null,
                             var createdAt: Date? = null,
                             var startDate: Date? = null,
                             var endDate: Date? = null
) : Parcelable {
    /**
     * Reading active takes one int for presence. Only when that int is non-zero is a second int
     * read, and any non-zero value there means true, so a null active uses one int and a set one
     * uses two.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0)
                null
            else
                parcel.readInt() != 0,
            parcel.readSerializable() as Date?,
            parcel.readSerializable() as Date?,
            parcel.readSerializable() as Date?,
            parcel.readSerializable() as Date?
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(titleTH)
        parcel.writeString(titleEN)
        parcel.writeString(contentTH)
        parcel.writeString(contentEN)
        parcel.writeString(image)
        // presence flag, then the value itself when present
        if (active == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (active == true) 1 else 0)
        }
        // Dates go through Java serialization. A null Date is written as null and comes back as
        // null through the cast to Date?.
        parcel.writeSerializable(updatedAt)
        parcel.writeSerializable(createdAt)
        parcel.writeSerializable(startDate)
        parcel.writeSerializable(endDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomePromotionItem> {
        override fun createFromParcel(parcel: Parcel): HomePromotionItem {
            return HomePromotionItem(parcel)
        }

        override fun newArray(size: Int): Array<HomePromotionItem?> {
            return arrayOfNulls(size)
        }
    }

}
