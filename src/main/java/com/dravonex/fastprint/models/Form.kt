/*
 * Form travels between screens as a Parcelable. writeToParcel writes the four strings in the order
 * id, name, url, imageURL, and CREATOR reads them back in that same order, so the two must change
 * together.
 */
package com.dravonex.fastprint.models

import android.os.Parcel
import android.os.Parcelable

/**
 * One ready-made form of a FormGroup. url is the document to download, imageURL its thumbnail.
 */
data class Form(
        var id: String? = null,
        var name: String? = null,
        var url: String? = null,
        var imageURL: String? = null) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(name)
        writeString(url)
        writeString(imageURL)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<Form> {
            override fun createFromParcel(source: Parcel): Form = source.run {
                // The constructor's arguments are positional, so each read fills the property
                // written at that same place; a null that was written is read back as null.
                Form(readString(), readString(), readString(), readString())
            }
            override fun newArray(size: Int): Array<Form?> = arrayOfNulls(size)
        }
    }
}
