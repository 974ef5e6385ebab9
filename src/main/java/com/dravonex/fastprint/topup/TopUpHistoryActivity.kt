/*
 * Lists the user's wallet top-ups page by page in a RecyclerView. fetchHistory(null) starts from
 * an empty list; later pages are requested through RecyclerPageView's next-page callback, which
 * passes the id of the last loaded row as the cursor. The hasNext and loading flags, set around
 * each request, gate hasNext(position) so that only the last row can trigger a load, and only
 * while no request is running. Each row shows the package name for the current locale, the date,
 * the credit and a payment icon.
 */
package com.dravonex.fastprint.topup

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ActivityTopupHistoryBinding
import com.dravonex.fastprint.databinding.ListItemTopUpHistoryBinding
import com.dravonex.fastprint.framework.activity.AbstractActivity
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.framework.utils.CallUtils
import com.dravonex.fastprint.framework.utils.DateFormatUtils
import com.dravonex.fastprint.framework.widget.RecyclerPageView
import com.dravonex.fastprint.models.PaymentMethodItem
import com.dravonex.fastprint.models.UserWalletPackage
import com.dravonex.fastprint.models.UserWalletPackages
import retrofit2.Call

class TopUpHistoryActivity : AbstractActivity(), RecyclerPageView.OnNextPageListener {

    private lateinit var binding: ActivityTopupHistoryBinding

    private val adapter = TopUpHistoryAdapter()

    /**
     * Set after each page arrives; false until the first page comes back.
     */
    private var hasNext = false
    private var loadTask: Call<UserWalletPackages>? = null
    private var loading = false

    override fun getScreenName(): String {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTopupHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarView)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setOnNextPageListener(this)
        fetchHistory(null)
    }

    private fun fetchHistory(ref: String?) {
        // A null cursor means a fresh load, so old rows are dropped first; later pages are
        // appended.
        if (ref == null) {
            adapter.clear()
        }
        loading = true
        // Only one page request is held at a time; a newer fetch replaces the older one.
        CallUtils.cancel(loadTask)
        loadTask = apiClient.getWallets(ref).also {
            it?.enqueue(object : ProgressCallback<UserWalletPackages>(context) {
                override fun onSuccess(item: UserWalletPackages?) {
                    item?.page?.let { page -> adapter.addAll(page.map { wallet -> wallet!! }) }
                    // A full page of 20 means more may follow
                    hasNext = (item?.page?.size ?: 0) >= 20
                    loading = false
                }

                // Clears loading so the last row can trigger another attempt, while hasNext keeps
                // its previous value.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    loading = false
                }
            })
        }
    }

    override fun onNext() {
        // With no rows there is no cursor to page from, so nothing is requested.
        if (adapter.itemCount > 0) {
            fetchHistory(adapter.getItem(adapter.itemCount - 1).id)
        }
    }

    override fun hasNext(position: Int): Boolean {
        // Example: with 20 rows, a full last page and no request running, only position 19 returns
        // true.
        return hasNext && position == adapter.itemCount - 1 && !loading
    }

    private class TopUpHistoryViewHolder(private val binding: ListItemTopUpHistoryBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private var item: UserWalletPackage? = null

        fun bindData(wallet: UserWalletPackage) {
            binding.refTextView.setText("Ref: ${wallet.id}")
            when (DoubleA.getInstance().locale) {
                "th" -> binding.nameTextView.text = wallet.walletPackage?.nameTH
                else -> binding.nameTextView.text = wallet.walletPackage?.nameEN
            }
            binding.dateTextView.text = DateFormatUtils.format(wallet.updatedAt)
            binding.paymentImageView.setImageBitmap(getPaymentIcon(wallet.paymentGateway))
            binding.creditTextView.text =
                itemView.context.getString(R.string.top_up_credit_label, wallet.walletCredit)
            item = wallet
        }

        /**
         * The icon lookup is handed to a PaymentMethodItem built from the gateway value, which may
         * be null.
         */
        fun getPaymentIcon(paymentGateway: String?): Bitmap? {
            return PaymentMethodItem(paymentGateway).getIcon(itemView.context)
        }

    }

    private class TopUpHistoryAdapter : RecyclerView.Adapter<TopUpHistoryViewHolder>() {

        /**
         * Grows by whole pages in arrival order; clear empties it before a fresh load.
         */
        private val items = ArrayList<UserWalletPackage>()

        fun clear() {
            items.clear()
            notifyDataSetChanged()
        }

        fun addAll(items: List<UserWalletPackage>) {
            this.items.addAll(items)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopUpHistoryViewHolder {
            val binding = ListItemTopUpHistoryBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return TopUpHistoryViewHolder(binding)
        }

        override fun onBindViewHolder(holder: TopUpHistoryViewHolder, position: Int) {
            holder.bindData(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Used by onNext to read the cursor from the last row; an index outside the list throws.
         */
        fun getItem(position: Int): UserWalletPackage {
            return items[position]
        }
    }
}
