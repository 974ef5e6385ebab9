/*
 * Holds one wallet top-up record, filled from JSON through the Gson field names and passed between
 * Android components as a Parcelable. writeToParcel and createFromParcel must handle the fields in
 * exactly the same order, because a Parcel stores no names. A field added to one needs the
 * matching step at the same place in the other.
 */
package com.dravonex.fastprint.models

import android.os.Parcel
import android.os.Parcelable
import com.dravonex.fastprint.models.data.printer.PaymentUrl
import com.dravonex.fastprint.models.data.topup.TopUpPackage
import com.google.gson.annotations.SerializedName
import java.util.Date

data class UserWalletPackage(
    @SerializedName("id")
    val id: String,
    @SerializedName("userId")
    val userId: String,
    @SerializedName("displayName")
    val displayName: String,
    @SerializedName("walletPackage")
    val walletPackage: TopUpPackage?,
    @SerializedName("paymentGateway")
    val paymentGateway: String,
    @SerializedName("walletCredit")
    val walletCredit: Float,
    @SerializedName("approved")
    val approved: Boolean,
    @SerializedName("updatedAt")
    val updatedAt: Date,
    @SerializedName("createdAt")
    val createdAt: Date,
    @SerializedName("kbankInformation")
    val kbankInformation: KBankInformation?,
    @SerializedName("paymentUrl")
    var paymentUrl: PaymentUrl? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(userId)
        parcel.writeString(displayName)
        // A 0 or 1 marker comes before the nested package so the reader knows whether its fields
        // follow. On 0 the reader passes null and reads nothing more for it.
        if (walletPackage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            walletPackage.writeToParcel(parcel, flags)
        }
        parcel.writeString(paymentGateway)
        parcel.writeFloat(walletCredit)
        parcel.writeInt(if (approved) 1 else 0)
        parcel.writeSerializable(updatedAt)
        parcel.writeSerializable(createdAt)
        if (kbankInformation == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            kbankInformation.writeToParcel(parcel, flags)
        }
        // writeParcelable records null by itself, so no marker is needed here. It is read back
        // with this class's class loader.
        parcel.writeParcelable(paymentUrl, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework finds it as the factory when it rebuilds the object.
     */
    companion object CREATOR : Parcelable.Creator<UserWalletPackage> {

        override fun createFromParcel(parcel: Parcel): UserWalletPackage {
            return UserWalletPackage(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else TopUpPackage.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readInt() != 0,
                parcel.readSerializable() as Date,
                parcel.readSerializable() as Date,
                if (parcel.readInt() == 0) null else KBankInformation.CREATOR.createFromParcel(parcel),
                parcel.readParcelable(UserWalletPackage::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<UserWalletPackage?> {
            return arrayOfNulls(size)
        }
    }

}
