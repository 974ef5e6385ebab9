/*
 * Lets the user choose one top-up package and one payment method, then passes both to
 * TopUpSummaryActivity, along with any Bitazza coin. onCreate fills the method list from the fixed
 * METHODS, and fetchPackages loads the packages and the terms in one request. Taps on either list
 * go through the adapters' callbacks to selectPackage or selectMethod. These store the choice in
 * the activity and tell the adapter to redraw its highlight. Choosing Bitazza first opens
 * BitazzaPaymentTypesActivity, and the selection is made later in onActivityResult. next checks
 * both choices before moving on.
 */
package com.dravonex.fastprint.topup

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.R
import com.dravonex.fastprint.bitazza.BitazzaPaymentTypesActivity
import com.dravonex.fastprint.bitazza.interfaces.OnBitazzaPaymentTypesActivityResult
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.framework.utils.CallUtils
import com.dravonex.fastprint.guest.TopUpTermActivity
import com.dravonex.fastprint.models.BitazzaPaymentType
import com.dravonex.fastprint.models.PaymentMethodItem
import com.dravonex.fastprint.models.data.TopUpTerm
import com.dravonex.fastprint.models.data.topup.TopUpPackage
import com.dravonex.fastprint.models.data.topup.TopUpPackages
import retrofit2.Call

/**
 * Lists the top-up packages and the payment methods. The user picks one of each (for Bitazza also
 * the coin) and goes on to TopUpSummaryActivity, which pays. The terms and the past top-ups open
 * from here too.
 */
class TopupActivity : AbstractProgressActivity() {

    companion object {
        /**
         * Identifies the Bitazza coin result in onActivityResult.
         */
        private const val REQUEST_BITAZZA_PAYMENT_TYPE = 771

        /**
         * The gateways TopUpSummaryActivity knows how to pay with, in the order shown.
         */
        private val METHODS = listOf(
            PaymentMethodItem.METHOD_LINE_PAY,
            PaymentMethodItem.METHOD_TRUEMONEY,
            PaymentMethodItem.METHOD_2C2P,
            PaymentMethodItem.METHOD_KPLUS,
            PaymentMethodItem.METHOD_PROMPTPAY,
            PaymentMethodItem.METHOD_SHOPEE_PAY,
            PaymentMethodItem.METHOD_BITAZZA
        )
    }

    private lateinit var packageRecyclerView: RecyclerView
    private lateinit var paymentMethodRecyclerView: RecyclerView
    private lateinit var termTextView: TextView

    /**
     * Both adapters are built with the activity, and a tap on a row reaches selectPackage or
     * selectMethod through these lambdas.
     */
    private val packageAdapter = PackageAdapter { selectPackage(it) }
    private val methodAdapter = MethodAdapter { selectMethod(it) }

    private var packagesCall: Call<TopUpPackages>? = null
    private var term: TopUpTerm? = null
    /**
     * next needs both selectedPackage and selectedMethod.
     */
    private var selectedPackage: TopUpPackage? = null
    private var selectedMethod: String? = null
    /**
     * Set only together with METHOD_BITAZZA and cleared when any other method is chosen, so a coin
     * never travels with a different gateway.
     */
    private var bitazzaPaymentType: BitazzaPaymentType? = null

    override fun getScreenName(): String = "Topup"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarView))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        packageRecyclerView = findViewById(R.id.packageRecyclerView)
        packageRecyclerView.layoutManager = LinearLayoutManager(this)
        packageRecyclerView.adapter = packageAdapter
        paymentMethodRecyclerView = findViewById(R.id.paymentMethodRecyclerView)
        paymentMethodRecyclerView.layoutManager = LinearLayoutManager(this)
        paymentMethodRecyclerView.adapter = methodAdapter
        // The method list is fixed and shown at once; only the packages wait for the network.
        methodAdapter.setItems(METHODS)

        termTextView = findViewById(R.id.termTextView)
        termTextView.setOnClickListener { openTerm() }
        findViewById<View>(R.id.historyTextView).setOnClickListener {
            startActivity(Intent(this, TopUpHistoryActivity::class.java))
        }
        findViewById<View>(R.id.nextButton).setOnClickListener { next() }

        fetchPackages()
    }

    private fun fetchPackages() {
        // Any earlier package request goes to CallUtils.cancel first. If apiClient gives no call,
        // nothing is sent and the package list stays empty.
        CallUtils.cancel(packagesCall)
        packagesCall = apiClient.topUpPackages?.also {
            it.enqueue(object : ProgressCallback<TopUpPackages>(context, this@TopupActivity) {
                override fun onSuccess(result: TopUpPackages?) {
                    // term is rebuilt on every successful response, even a null one, with the Thai
                    // terms in value and the English terms in valueEN. A null result gives a term
                    // whose texts are null.
                    term = TopUpTerm().apply {
                        value = result?.termsTH
                        valueEN = result?.termsEN
                    }
                    // A null result or a null page clears the list to empty.
                    packageAdapter.setItems(result?.page.orEmpty())
                }
            })
        }
    }

    private fun selectPackage(aPackage: TopUpPackage) {
        selectedPackage = aPackage
        // Setting selected redraws every row, which moves the highlight.
        packageAdapter.selected = aPackage
    }

    private fun selectMethod(method: String) {
        if (method == PaymentMethodItem.METHOD_BITAZZA) {
            // Bitazza needs a coin first; the method is taken only once one comes back.
            startActivityForResult(
                Intent(this, BitazzaPaymentTypesActivity::class.java),
                REQUEST_BITAZZA_PAYMENT_TYPE
            )
            // The earlier method stays selected while the coin list is open.
            return
        }
        selectedMethod = method
        bitazzaPaymentType = null
        methodAdapter.select(method, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only onSelectBitazzaPaymentType changes the selection, so if it is not called, the
        // previous method and coin stay as they were.
        if (requestCode == REQUEST_BITAZZA_PAYMENT_TYPE) {
            BitazzaPaymentTypesActivity.onActivityResult(resultCode, data, object : OnBitazzaPaymentTypesActivityResult {
                override fun onSelectBitazzaPaymentType(paymentType: BitazzaPaymentType) {
                    selectedMethod = PaymentMethodItem.METHOD_BITAZZA
                    bitazzaPaymentType = paymentType
                    methodAdapter.select(PaymentMethodItem.METHOD_BITAZZA, paymentType)
                }
            })
        }
    }

    private fun openTerm() {
        // The terms come with the packages, so there is nothing to show before they arrive.
        term?.let { startActivity(TopUpTermActivity.create(this, it)) }
    }

    private fun next() {
        // Copied to a local so that the null check makes it non-null for the call below.
        val aPackage = selectedPackage
        // The package is checked before the method, so with neither chosen only the package
        // message appears.
        if (aPackage == null) {
            showMessage(getString(R.string.top_up_select_package_validate))
            return
        }
        if (selectedMethod == null) {
            showMessage(getString(R.string.top_up_select_payment_method_validate))
            return
        }
        // bitazzaPaymentType is null unless Bitazza is the selected method.
        startActivity(TopUpSummaryActivity.create(this, aPackage, selectedMethod, bitazzaPaymentType))
    }

    override fun onDestroy() {
        // Any pending package request goes to CallUtils.cancel when the screen goes away.
        CallUtils.cancel(packagesCall)
        super.onDestroy()
    }

    private class PackageAdapter(
        private val onClick: (TopUpPackage) -> Unit
    ) : RecyclerView.Adapter<PackageViewHolder>() {
        private val items = ArrayList<TopUpPackage>()

        /**
         * Compared with == in onBindViewHolder, which calls equals. The setter redraws all rows,
         * so the old highlight clears.
         */
        var selected: TopUpPackage? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        fun setItems(list: List<TopUpPackage>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_list_top_up_package, parent, false)
            return PackageViewHolder(view, onClick)
        }

        override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
            // Exactly the rows equal to selected are drawn as selected; when selected is null,
            // none are.
            holder.bindData(items[position], items[position] == selected)
        }

        override fun getItemCount(): Int = items.size
    }

    private class PackageViewHolder(
        itemView: View,
        onClick: (TopUpPackage) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        private val nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        private val priceTextView: TextView = itemView.findViewById(R.id.priceTextView)
        private val creditTextView: TextView = itemView.findViewById(R.id.creditTextView)
        /**
         * Set on bind, so a tap reports the package the recycled row shows now; a row that has not
         * been bound yet ignores taps.
         */
        private var item: TopUpPackage? = null

        init {
            itemView.setOnClickListener { item?.let(onClick) }
        }

        fun bindData(aPackage: TopUpPackage, isSelected: Boolean) {
            item = aPackage
            val context = itemView.context
            // The Thai name is used only when the app locale is exactly "th"; any other locale
            // shows nameEN.
            nameTextView.text = if (DoubleA.getInstance().locale == "th") aPackage.nameTH else aPackage.nameEN
            priceTextView.text = context.getString(R.string.bath_format, aPackage.price)
            creditTextView.text = context.getString(R.string.credit_format, aPackage.receiveCredit)
            // The chosen package is marked through the view's selected state.
            itemView.isSelected = isSelected
        }
    }

    private class MethodAdapter(
        private val onClick: (String) -> Unit
    ) : RecyclerView.Adapter<MethodViewHolder>() {
        private val items = ArrayList<String>()
        /**
         * selected and bitazzaPaymentType mirror the activity's fields and change only through
         * select.
         */
        private var selected: String? = null
        private var bitazzaPaymentType: BitazzaPaymentType? = null

        fun setItems(list: List<String>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        /**
         * Redraws every row, so the previous method loses its selected state and the Bitazza row
         * updates its label and icon.
         */
        fun select(method: String, paymentType: BitazzaPaymentType?) {
            selected = method
            bitazzaPaymentType = paymentType
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MethodViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_list_top_up_payment_method, parent, false)
            return MethodViewHolder(view, onClick)
        }

        override fun onBindViewHolder(holder: MethodViewHolder, position: Int) {
            val method = items[position]
            // The coin is passed to each row, but only the Bitazza row uses it.
            holder.bindData(method, method == selected, bitazzaPaymentType)
        }

        override fun getItemCount(): Int = items.size
    }

    private class MethodViewHolder(
        itemView: View,
        onClick: (String) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        private val iconImageView: ImageView = itemView.findViewById(R.id.iconImageView)
        private val nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        /**
         * Like PackageViewHolder.item, this is set on bind so a tap reports the method the row
         * shows now.
         */
        private var method: String? = null

        init {
            itemView.setOnClickListener { method?.let(onClick) }
        }

        fun bindData(method: String, isSelected: Boolean, paymentType: BitazzaPaymentType?) {
            this.method = method
            val context = itemView.context
            if (method == PaymentMethodItem.METHOD_BITAZZA) {
                // PaymentMethodItem has no icon for Bitazza; the chosen coin stands in.
                val coin = if (isSelected) paymentType else null
                // With a coin, the label puts the coin's getName into top_up_bitazza_coin_label.
                // When the Bitazza row is not selected, it shows the plain top_up_bitazza_label.
                nameTextView.text = if (coin != null) {
                    context.getString(R.string.top_up_bitazza_coin_label, coin.getName(context))
                } else {
                    context.getString(R.string.top_up_bitazza_label)
                }
                // A null coin sets a null bitmap, which leaves the icon empty.
                iconImageView.setImageBitmap(coin?.getIcon(context))
            } else {
                // Every other method takes its title and icon from a PaymentMethodItem built from
                // the method string.
                val item = PaymentMethodItem(method)
                nameTextView.text = item.getTitle(context, 0.0, 0.0)
                iconImageView.setImageBitmap(item.getIcon(context))
            }
            itemView.isSelected = isSelected
        }
    }
}
