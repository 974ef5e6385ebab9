/*
 * Pairs a nullable FileProvider with a nullable error message and makes them Parcelable. The
 * FileProvider goes through writeSerializable and comes back through an as? cast, so it must be
 * Serializable. A value read back as some other type becomes null.
 */
package com.dravonex.fastprint.models

import android.os.Parcel
import android.os.Parcelable

data class CreateFileProviderResult(val fileProvider: FileProvider?, val errorMessage: String?) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readSerializable() as? FileProvider,
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(fileProvider)
        parcel.writeString(errorMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreateFileProviderResult> {
        override fun createFromParcel(parcel: Parcel): CreateFileProviderResult {
            return CreateFileProviderResult(parcel)
        }

        override fun newArray(size: Int): Array<CreateFileProviderResult?> {
            return arrayOfNulls(size)
        }
    }
}
