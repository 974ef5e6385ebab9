/*
 * Carries an action, a debug string and a string map of parameters through an Android Parcel, and
 * getURLEndPoint reads one entry from that map. The map is written as a presence flag, a count and
 * key/value string pairs, and CREATOR rebuilds it in that same order.
 */
package com.dravonex.fastprint.models

import android.os.Parcel
import android.os.Parcelable

data class KBankInformation(val action: String?,
                            val debug: String?,
                            val parameters: HashMap<String, String>?) : Parcelable {

    /**
     * Returns null when the map is null or has no URL2 key.
     */
    fun getURLEndPoint(): String? = parameters?.get("URL2")

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(action)
        dest.writeString(debug)
        val parameters = parameters
        if (parameters == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // For a map of "a" to "b" this writes 1, 1, "a", "b"; a null map writes just 0.
            dest.writeInt(parameters.size)
            for ((key, value) in parameters) {
                dest.writeString(key)
                dest.writeString(value)
            }
        }
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<KBankInformation> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): KBankInformation {
                return KBankInformation(
                        source.readString(),
                        source.readString(),
                        if (source.readInt() == 0) null else
                            source.readInt().let { size ->
                                HashMap<String?, String?>(size).apply {
                                    for (o in 0.until(size))
                                        put(source.readString(), source.readString())
                                } as HashMap<String, String>
                            }

                )
            }

            override fun newArray(size: Int): Array<KBankInformation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
