/*
 * Holds a group of forms with timestamps, text fields and an image URL, and flattens it into an
 * Android Parcel and back. writeToParcel and the CREATOR's createFromParcel must agree on field
 * order and on how the optional list is encoded.
 */
package com.dravonex.fastprint.models

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class FormGroup(
        var id: String? = null,
        var createdAt: Date? = null,
        var updatedAt: Date? = null,
        var title: String? = null,
        var description: String? = null,
        var imageURL: String? = null,
        var forms: List<Form>? = null): Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeSerializable(createdAt)
        writeSerializable(updatedAt)
        writeString(title)
        writeString(description)
        writeString(imageURL)
        // forms is a var, so a local copy is taken to allow the smart cast below.
        val formList = forms
        // The list is written as a presence flag, a size and then each Form. Two forms write 1, 2
        // and two parcelables, and null writes only 0. An empty list writes 1, 0 and reads back as
        // an empty list, not null.
        writeInt(if (forms == null) 0 else 1)
        if (formList != null) {
            writeInt(formList.size)
            for (form in formList) {
                writeParcelable(form, flags)
            }
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<FormGroup> {
            override fun createFromParcel(source: Parcel): FormGroup = source.run {
                // Dates go through Serializable and may be null. List elements are never null.
                FormGroup(readString(), readSerializable() as Date?, readSerializable() as Date?,
                        readString(), readString(), readString(),
                        if (readInt() == 0) null else ArrayList<Form>().apply { repeat(readInt()) {  add(source.readParcelable<Form>(FormGroup::class.java.classLoader)!!) } } )
            }
            override fun newArray(size: Int): Array<FormGroup?> = arrayOfNulls(size)
        }
    }
}
