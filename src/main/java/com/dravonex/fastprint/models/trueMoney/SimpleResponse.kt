/*
 * Carries a code and message pair, parcelled in code-then-message order, with isSuccess as its
 * only derived check.
 */
package com.dravonex.fastprint.models.trueMoney

import android.os.Parcel
import android.os.Parcelable

data class SimpleResponse(
    val code: String?,
    val message: String?
) : Parcelable {
    /**
     * Reads code first and then message, matching writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Exact, case-sensitive match, so a null code or "SUCCESS" gives false.
     */
    val isSuccess: Boolean
        get() = this.code == "success"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SimpleResponse> {
        override fun createFromParcel(parcel: Parcel): SimpleResponse {
            return SimpleResponse(parcel)
        }

        override fun newArray(size: Int): Array<SimpleResponse?> {
            return arrayOfNulls(size)
        }
    }

}
