/*
 * Holds one print task's progress, with fields bound to JSON keys by Gson and able to be flattened
 * into a Parcel. Fields stay private and nullable: plain getters return them raw, while the
 * NonNull helpers substitute defaults. writeToParcel and Creator.createFromParcel must agree on
 * field order and on the presence flag before each nullable Int, or values shift into the wrong
 * fields.
 */
package com.dravonex.fastprint.models

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.Timestamp
import com.google.gson.annotations.SerializedName

data class TaskStatus(
    @SerializedName("numberOfPagePrinted") private val numberOfPagePrinted: Int? = null,
    @SerializedName("printerID") private val printerId: String? = null,
    @SerializedName("queue") private val queue: Int? = null,
    @SerializedName("status") private val status: String? = null,
    @SerializedName("taskID") private val taskId: String? = null,
    @SerializedName("totalPages") private val totalPages: Int? = null,
    @SerializedName("updatedAt") private val updatedAt: Timestamp? = null
) : Parcelable {
    fun getNumberOfPagePrinted() = numberOfPagePrinted

    fun getPrinterId() = printerId

    fun getQueue() = queue

    fun getStatus() = status

    fun getTaskId() = taskId

    fun getTotalPages() = totalPages

    fun getUpdatedAt() = updatedAt

    /**
     * Defaults a missing count to 1 and clamps negatives to 0, so null gives 1, -3 gives 0 and 5
     * stays 5; nothing caps it at the total pages.
     */
    fun getNonNullNumberOfPagePrinted(): Int {
        var currentPage = numberOfPagePrinted ?: 1
        if (currentPage < 0) {
            currentPage = 0
        }
        return currentPage
    }

    /**
     * Falls back to 1 only when totalPages is null; zero or negative values pass through
     * unchanged.
     */
    fun getNonNullTotalPages() = totalPages ?: 1

    /**
     * Only the exact string "queue" is invalid; null and any other value, including different
     * casing, count as valid.
     */
    fun isValid(): Boolean {
        return status != "queue"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // Each nullable Int is preceded by 1 when present or 0 when null, so the reader knows
            // whether a value follows.
            if (numberOfPagePrinted == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(numberOfPagePrinted)
            }
            writeString(printerId)
            if (queue == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(queue)
            }
            writeString(status)
            writeString(taskId)
            if (totalPages == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(totalPages)
            }
            writeParcelable(updatedAt, flags)
        }
    }

    class Creator : Parcelable.Creator<TaskStatus> {
        override fun createFromParcel(parcel: Parcel): TaskStatus {
            // Arguments are evaluated in parameter order, matching the write order; each flag read
            // decides whether the next Int is consumed.
            return TaskStatus(
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                },
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                },
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                },
                parcel.readParcelable(TaskStatus::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<TaskStatus?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField makes CREATOR a plain static field, which is where Android's Parcel looks up
         * the creator for this class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TaskStatus> = Creator()
    }
}
