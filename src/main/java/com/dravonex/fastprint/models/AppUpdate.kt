/*
 * Carries a force flag, a message, a version string and a build number across a Parcel, and every
 * one of them may be null.
 */
package com.dravonex.fastprint.models

import android.os.Parcel
import android.os.Parcelable

data class AppUpdate(val force: Boolean?, val message: String?, val version: String?, val buildNumber: Int?) : Parcelable {
    /**
     * The nullable Boolean and Int go through readValue and writeValue, which store a type tag so
     * that null survives the round trip. The as? casts turn an unexpected value into null. The
     * read order must match the write order in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(force)
        parcel.writeString(message)
        parcel.writeString(version)
        parcel.writeValue(buildNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppUpdate> {
        override fun createFromParcel(parcel: Parcel): AppUpdate {
            return AppUpdate(parcel)
        }

        override fun newArray(size: Int): Array<AppUpdate?> {
            return arrayOfNulls(size)
        }
    }
}
