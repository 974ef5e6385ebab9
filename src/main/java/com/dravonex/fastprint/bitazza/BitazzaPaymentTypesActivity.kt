/*
 * Shows a fixed list of three payment types in a list and returns the one the user taps to the
 * calling screen. Once onCreate sets up the list, a tap on a row goes from the row holder's click
 * listener to the adapter's callback and then to didSelectPaymentType. That method stores the
 * chosen type under EXTRA_TYPE in the result intent and closes the screen. The calling screen
 * passes its result code and intent to the companion onActivityResult, which reads the type back
 * and hands it to a listener.
 */
package com.dravonex.fastprint.bitazza

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravonex.fastprint.R
import com.dravonex.fastprint.bitazza.interfaces.OnBitazzaPaymentTypesActivityResult
import com.dravonex.fastprint.databinding.ActivityBitazzaPaymentTypesBinding
import com.dravonex.fastprint.databinding.ViewListBitazzaPaymentTypeBinding
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity
import com.dravonex.fastprint.models.BitazzaPaymentType

class BitazzaPaymentTypesActivity : AbstractProgressActivity() {
    companion object {
        const val EXTRA_TYPE = "EXTRA_TYPE"

        /**
         * Only RESULT_OK with a non-null type under EXTRA_TYPE reaches the listener. A cancelled
         * screen, a missing extra or a null listener does nothing.
         */
        fun onActivityResult(
            resultCode: Int,
            intent: Intent?,
            result: OnBitazzaPaymentTypesActivityResult?
        ) {
            if (resultCode == Activity.RESULT_OK) {
                val paymentType = intent?.getParcelableExtra<BitazzaPaymentType>(EXTRA_TYPE)
                paymentType?.let {
                    result?.onSelectBitazzaPaymentType(it)
                }
            }
        }
    }

    /**
     * Every row shares this callback, so any tap ends the screen with that row's type as the
     * result.
     */
    private val adapter = PaymentTypeAdapter {
        didSelectPaymentType(it)
    }
    /**
     * This fixed list is handed to the adapter in onCreate, and the adapter copies its items into
     * its own list.
     */
    private val methods = arrayListOf(
        BitazzaPaymentType(1),
        BitazzaPaymentType(2),
        BitazzaPaymentType(3)
    )
    private lateinit var binding: ActivityBitazzaPaymentTypesBinding
    override fun getScreenName(): String = "bitazza_payment_types"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBitazzaPaymentTypesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarView)
        supportActionBar?.title = this.getString(R.string.bitazza_payment_type)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        adapter.addAll(methods)
    }

    /**
     * The extra key must match the one onActivityResult reads, or the caller receives nothing.
     */
    private fun didSelectPaymentType(paymentType: BitazzaPaymentType) {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(EXTRA_TYPE, paymentType)
        })
        finish()
    }

    private class BitazzaPaymentTypeViewHolder(
        private val binding: ViewListBitazzaPaymentTypeBinding,
        private val completionBlock: ((BitazzaPaymentType) -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The click listener is set once in init, but holders are reused across rows. Keeping the
         * last bound item here makes a tap send that row's type. A holder that was never bound
         * ignores clicks.
         */
        private var paymentType: BitazzaPaymentType? = null

        init {
            binding.root.setOnClickListener {
                paymentType?.let {
                    completionBlock?.invoke(it)
                }
            }
        }

        fun bindData(item: BitazzaPaymentType) {
            paymentType = item
            binding.iconImageView.setImageBitmap(item.getIcon(itemView.context))
            binding.nameTextView.text = item.getName(itemView.context)
        }
    }

    private class PaymentTypeAdapter(
        private val completionBlock: (BitazzaPaymentType) -> Unit
    ) : RecyclerView.Adapter<BitazzaPaymentTypeViewHolder>() {
        private val items = ArrayList<BitazzaPaymentType>()


        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BitazzaPaymentTypeViewHolder {
            return BitazzaPaymentTypeViewHolder(
                ViewListBitazzaPaymentTypeBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                ),
                completionBlock
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: BitazzaPaymentTypeViewHolder, position: Int) {
            holder.bindData(items[position])
        }

        /**
         * A null list leaves the current items unchanged, but notifyDataSetChanged still runs. A
         * non-null list replaces the whole contents, so calling this twice does not add
         * duplicates.
         */
        fun addAll(list: ArrayList<BitazzaPaymentType>?) {
            list?.let {
                items.clear()
                items.addAll(it)
            }
            notifyDataSetChanged()
        }
    }
}
