/*
 * Maps a payment gateway key to its icons and display title. All three methods compare
 * paymentGateWay against the companion constants. The match is exact and case-sensitive, so
 * "TrueMoney" does not match "trueMoney". A null or unknown key makes every method return null.
 */
package com.dravonex.fastprint.models

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dravonex.fastprint.R
import java.util.Locale

data class PaymentMethodItem(
    val paymentGateWay: String?
) {

    /**
     * Each call decodes a new Bitmap from resources, with no caching. bitazza has no branch here
     * or in getSmallIcon, so both return null for it.
     */
    fun getIcon(context: Context): Bitmap? = when (paymentGateWay) {
        METHOD_KPLUS -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_k_bank)
        METHOD_PROMPTPAY -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_prompt_pay)
        METHOD_TRUEMONEY -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_true_money)
        METHOD_LINE_PAY -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_line_pay)
        METHOD_SHOPEE_PAY -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_shopee_pay)
        METHOD_2C2P -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_omise_logo)
        METHOD_CREDIT -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_pay_credit_used)
        METHOD_TOPUP_CREDIT -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_payment_topup_credit)
        else -> null
    }

    /**
     * Uses the same keys as getIcon. For shopeepay it decodes the same ic_shopee_pay drawable that
     * getIcon uses.
     */
    fun getSmallIcon(context: Context): Bitmap? = when (paymentGateWay) {
        METHOD_KPLUS -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_small_k_plus)
        METHOD_PROMPTPAY -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_small_prompt_pay)
        METHOD_TRUEMONEY -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_small_true_money)
        METHOD_LINE_PAY -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_small_line)
        METHOD_SHOPEE_PAY -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_shopee_pay)
        METHOD_2C2P -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_small_omise)
        METHOD_CREDIT -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_small_pay_credit_used)
        METHOD_TOPUP_CREDIT -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_small_topup_credit)
        else -> null
    }

    /**
     * priceDocument is read only for credit, and topupCredit only for walletCredit. Every other
     * key ignores both.
     */
    fun getTitle(context: Context, priceDocument: Double, topupCredit: Double): String? = when (paymentGateWay) {
        METHOD_KPLUS -> context.getString(R.string.payment_k_bank_label)
        METHOD_PROMPTPAY -> context.getString(R.string.payment_prompt_pay_label)
        METHOD_TRUEMONEY -> context.getString(R.string.payment_true_money_label)
        METHOD_LINE_PAY -> context.getString(R.string.payment_line_pay_label)
        METHOD_SHOPEE_PAY -> context.getString(R.string.payment_shopee_pay_label)
        METHOD_2C2P -> context.getString(R.string.payment_omise_label)
        METHOD_BITAZZA -> context.getString(R.string.payment_bitazza_label)
        // Formats with two decimals in the device locale. For example, 12.5 becomes "12.50", or
        // "12,50" in a locale that uses a decimal comma.
        METHOD_CREDIT -> context.getString(R.string.payment_used_credit_label, String.format(Locale.getDefault(), "%.2f", priceDocument))
        METHOD_TOPUP_CREDIT -> context.getString(R.string.payment_topup_credit_label, String.format(Locale.getDefault(), "%.2f", topupCredit))
        else -> null
    }

    /**
     * These are the exact strings compared against paymentGateWay.
     */
    companion object {
        const val METHOD_BITAZZA = "bitazza"
        const val METHOD_2C2P = "2c2p"
        const val METHOD_TRUEMONEY = "trueMoney"
        const val METHOD_SHOPEE_PAY = "shopeepay"
        const val METHOD_CREDIT = "credit"
        const val METHOD_PROMPTPAY = "promptpay"
        const val METHOD_LINE_PAY = "line"
        const val METHOD_TOPUP_CREDIT = "walletCredit"
        const val METHOD_KPLUS = "kbank"
    }
}
