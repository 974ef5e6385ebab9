/*
 * Wraps an integer payment type code and maps each of the three known codes to a currency code, an
 * icon bitmap and a localized name. Any other code gives null from all three. Only the type is
 * written to a Parcel, so these values are recomputed after unparcelling. Parcel support comes
 * from the nested Creator class, which is exposed as the static CREATOR field.
 */
package com.dravonex.fastprint.models

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcel
import android.os.Parcelable
import com.dravonex.fastprint.R

data class BitazzaPaymentType(val type: Int)  : Parcelable {

    /**
     * Computed on each read from type; for example, type 2 gives ETH and type 0 gives null.
     */
    val value: String?
        get() {
            when (type) {
                TYPE_BTC -> {
                    return "BTC"
                }
                TYPE_ETH -> {
                    return "ETH"
                }
                TYPE_USDT -> {
                    return "USDT"
                }
            }

            return null
        }

    /**
     * Decodes a new Bitmap from resources on every call; nothing is cached.
     */
    fun getIcon(context: Context): Bitmap? {
        when (type) {
            TYPE_BTC -> {
                return BitmapFactory.decodeResource(context.resources, R.drawable.payment_bitazza_btc)
            }
            TYPE_ETH -> {
                return BitmapFactory.decodeResource(context.resources, R.drawable.payment_bitazza_eth)
            }
            TYPE_USDT -> {
                return BitmapFactory.decodeResource(context.resources, R.drawable.payment_bitazza_usdt)
            }
        }

        return null
    }

    /**
     * Reads the name from string resources, so it follows the context's locale.
     */
    fun getName(context: Context): String? {
        when (type) {
            TYPE_BTC -> {
                return context.getString(R.string.bitazza_payment_type_BTC)
            }
            TYPE_ETH -> {
                return context.getString(R.string.bitazza_payment_type_ETH)
            }
            TYPE_USDT -> {
                return context.getString(R.string.bitazza_payment_type_USDT)
            }
        }

        return null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
    }

    class Creator : Parcelable.Creator<BitazzaPaymentType> {
        override fun createFromParcel(parcel: Parcel): BitazzaPaymentType {
            return BitazzaPaymentType(parcel.readInt())
        }

        override fun newArray(size: Int): Array<BitazzaPaymentType?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        const val TYPE_BTC = 1
        const val TYPE_ETH = 2
        const val TYPE_USDT = 3

        @JvmField
        val CREATOR: Parcelable.Creator<BitazzaPaymentType> = Creator()
    }
}
