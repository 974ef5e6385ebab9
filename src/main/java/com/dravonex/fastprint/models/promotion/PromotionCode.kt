/*
 * Holds a promotion code's details as nullable fields and lets Android pass it between components
 * inside a Parcel. writeToParcel writes the fields in a fixed sequence, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same sequence. Adding, removing or
 * reordering a field therefore means changing both places together.
 */
package com.dravonex.fastprint.models.promotion

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class PromotionCode(

    val id: String?,
    val type: Int?,
    val name: String?,
    @JvmField val code: String?,
    val image: String?,
    val limit: Int?,
    val numberOfUsed: Int?,
    @JvmField val discountCredit: Double?,
    val maxAmount: Double?,
    @JvmField val percentage: Double?,
    val endDate: Date?,
    val updatedAt: Date?,
    val createdAt: Date?,
    val minAmount: Double?,
    val remainAmount: Double?
) : Parcelable {
    /**
     * Reads must match the write order exactly. readValue returns a null that was written as null,
     * and each as? cast also yields null if the stored value has another type.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readString(),
        type = parcel.readValue(Int::class.java.classLoader) as? Int,
        name = parcel.readString(),
        code = parcel.readString(),
        image = parcel.readString(),
        limit = parcel.readValue(Int::class.java.classLoader) as? Int,
        numberOfUsed = parcel.readValue(Int::class.java.classLoader) as? Int,
        discountCredit = parcel.readValue(Double::class.java.classLoader) as? Double,
        maxAmount = parcel.readValue(Double::class.java.classLoader) as? Double,
        percentage = parcel.readValue(Double::class.java.classLoader) as? Double,
        endDate = parcel.readSerializable() as? Date,
        updatedAt = parcel.readSerializable() as? Date,
        createdAt = parcel.readSerializable() as? Date,
        minAmount = parcel.readValue(Double::class.java.classLoader) as? Double,
        remainAmount = parcel.readValue(Double::class.java.classLoader) as? Double,
    ) {
    }

    /**
     * The framework looks up this object by the name CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PromotionCode> {
        override fun createFromParcel(parcel: Parcel): PromotionCode {
            return PromotionCode(parcel)
        }

        override fun newArray(size: Int): Array<PromotionCode?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // writeValue is used instead of writeInt so that a null type survives the round trip.
        parcel.writeValue(type)
        parcel.writeString(name)
        parcel.writeString(code)
        parcel.writeString(image)
        parcel.writeValue(limit)
        parcel.writeValue(numberOfUsed)
        parcel.writeValue(discountCredit)
        parcel.writeValue(maxAmount)
        parcel.writeValue(percentage)
        // A null Date is written as a null marker, which readSerializable returns as null.
        parcel.writeSerializable(endDate)
        parcel.writeSerializable(updatedAt)
        parcel.writeSerializable(createdAt)
        parcel.writeValue(minAmount)
        parcel.writeValue(remainAmount)

    }

    /**
     * Returning 0 means the flattened contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
