package com.dravonex.fastprint.models.trueMoney

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.dravonex.fastprint.R

data class ErrorResponse(
    val status: SimpleResponse?,
    val j: String?,
) : Parcelable {
    /**
     * Reads status before j, the same order writeToParcel uses.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<SimpleResponse>(SimpleResponse::class.java.classLoader),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(status, flags)
        parcel.writeString(j)
    }

    override fun describeContents(): Int = 0

    /**
     * Maps status.code to a localized message. Codes match exactly and case-sensitively, including
     * the space-separated phrases. An unmapped code falls back to the server's status message, and
     * a null status yields null.
     */
    fun getLocalizedMessage(context: Context): String?{
        return when (status?.code) {
            "insufficient fund" ->
                //In case user has insufficient fund to make the payment
                context.getString(R.string.true_money_insuffient_fund)
            "invalid_otp" ->
                //When the OTP entered by user is invalid
                context.getString(R.string.true_money_otp_invalid)
            "invalid_KYC_level" ->
                //When the TrueMoney account is in Invalid KYC state
                context.getString(R.string.true_money_kyc_invalid)
            "user_status_abnormal" ->
                //When the user account status is abnormal
                context.getString(R.string.true_money_user_status_abnormal)
            "invalid_mobile" ->
                //When the mobile number entered by user is invalid
                context.getString(R.string.true_money_phone_num_invalid)
            "User status does not active" ->
                //When the user account is not ACTIVE
                context.getString(R.string.true_money_user_not_active)
            "invalid_account" ->
                // when phone number is not true money
                context.getString(R.string.true_money_account_invalid)
            "TMN account does not exist" ->
                context.getString(R.string.true_money_account_not_exsit)
            "processing_error"->
                context.getString(R.string.true_money_processing_error)
            else ->
                status?.message
        }
    }

    companion object CREATOR : Parcelable.Creator<ErrorResponse> {
        override fun createFromParcel(parcel: Parcel): ErrorResponse = ErrorResponse(parcel)

        override fun newArray(size: Int): Array<ErrorResponse?> = arrayOfNulls(size)
    }
}
