/*
 * Lets the user pick one promotion code and returns it to the calling screen as an activity
 * result. On start it loads the user's own codes, and it also looks up codes by the typed text
 * whenever search is triggered. Both network responses go into separate lists that updateUI
 * merges, with search results first, into a RecyclerView adapter. A row tap passes through the
 * usage-limit check and then toggles selectedPromotionCode. The done button packs that selection
 * into the result intent and finishes.
 */
package com.dravonex.fastprint.promotion

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ActivityPromotionsBinding
import com.dravonex.fastprint.databinding.ViewListPromotionBinding
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.framework.utils.DateFormatUtils
import com.dravonex.fastprint.framework.utils.KeyboardUtils
import com.dravonex.fastprint.models.promotion.PagePromotionCode
import com.dravonex.fastprint.models.promotion.PromotionCode
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import retrofit2.Call

class PromotionsActivity : AbstractProgressActivity() {
    private lateinit var binding: ActivityPromotionsBinding

    companion object {

        private const val EXTRA_PROMOTION_CODE = "EXTRA_PROMOTION_CODE"

        private const val EXTRA_PAY_AMOUNT = "EXTRA_PAY_AMOUNT"

        /**
         * Builds the launch intent. The code and amount are optional, and a null amount is later
         * read back as 0.0.
         */
        fun create(context: Context, promotionCode: PromotionCode?, payAmount:Double?):Intent{

            val intent = Intent(context, PromotionsActivity::class.java)
            intent.putExtra(EXTRA_PROMOTION_CODE, promotionCode)
            intent.putExtra(EXTRA_PAY_AMOUNT, payAmount)
            return intent
        }

        /**
         * Turns a result from this screen into callbacks on the listener. RESULT_OK reads the
         * chosen code, which may be null when the user cleared the selection. Any result code
         * other than OK or CANCELED is ignored.
         */
        fun onAcitivityResult(responseCode:Int, intent: Intent?, onPromotionsActivityResult:OnPromotionsActivityResult){

            when(responseCode){

                Activity.RESULT_OK-> {
                    val promotionCode = intent?.getParcelableExtra<PromotionCode>(EXTRA_PROMOTION_CODE)
                    onPromotionsActivityResult.onSelectPromotion(promotionCode)
                }
                Activity.RESULT_CANCELED-> {
                    onPromotionsActivityResult.onCancel()
                }

            }

        }

    }

    /**
     * Holds the current choice, compared with rows by id. It starts as the code passed in and is
     * what the done button returns.
     */
    private var selectedPromotionCode:PromotionCode? = null

    /**
     * Each call is kept so it can be cancelled before a new request or in onDestroy, so a stale
     * response cannot overwrite newer lists.
     */
    private var callPromotions: Call<PagePromotionCode>? = null

    private var callMyPromotions: Call<PagePromotionCode>? = null

    private val adapter = PromotionCodeAdapter()

    private var myPromotionCodes = ArrayList<PromotionCode>()

    private var queriedPromotionCodes = ArrayList<PromotionCode>()

    private var isLoadedBySearch = false

    private var payAmount: Double? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getDoubleExtra falls back to 0.0, so payAmount is non-null from here on.
        selectedPromotionCode = intent.getParcelableExtra(EXTRA_PROMOTION_CODE)
        payAmount = intent.getDoubleExtra(EXTRA_PAY_AMOUNT, 0.0)

        binding = ActivityPromotionsBinding.inflate(layoutInflater)

        setContentView(binding.root)
        setSupportActionBar(binding.toolbarView)

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        // Rows reach this callback only when their minimum amount is met. A positive limit can
        // block selection with a dialog. For example, limit 3 with 3 uses shows the exceed-limit
        // message, while limit 3 with 2 uses selects the code. A limit of 0 or null always
        // selects.
        adapter.setPromotionCodeSelectCompletion {

            val numberOfUsed = it.numberOfUsed ?: 0
            val promocodeLimit = it.limit ?: 0

            val promocodeMessage: String?

            if (promocodeLimit > 0){
                // With a limit of exactly 1, only numberOfUsed equal to 1 is blocked.
                if (promocodeLimit == 1){
                    if (numberOfUsed == 1){
                        promocodeMessage = getString(R.string.payment_discount_exceed_limit1_number_of_use1)
                    } else {
                        promocodeMessage = null
                    }
                } else {
                    promocodeMessage = if (numberOfUsed >= promocodeLimit) {
                        getString(R.string.payment_discount_exceed_limit)
                    } else {
                        null
                    }
                }

                promocodeMessage?.let {message ->

                    MaterialAlertDialogBuilder(this)
                        .setMessage(message)
                        .setPositiveButton(R.string.button_ok) { dialog, _ ->
                            dialog.dismiss()
                        }.show()

                } ?: run {
                    selectPromoCode(it)
                }


            } else {
                selectPromoCode(it)
            }

        }

        binding.promotionCodeEditText.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                // Only the keyboard's search action is consumed. Returning false lets other
                // actions keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    getPromotion()

                    return true
                }

                return false

            }
        })

        // While the soft keyboard is shown, the terms area is hidden to leave room for the list.
        KeyboardVisibilityEvent.setEventListener(this){

           if (it) {

               binding.termContainerView.visibility = View.GONE

           } else {

               binding.termContainerView.visibility = View.VISIBLE

           }

        }

        binding.promotionCodeEditText.filters = arrayOf<InputFilter>(
                InputFilter.AllCaps()
        )

        binding.confirmTextView.setOnClickListener {
            getPromotion()
        }

        binding.doneTextView.setOnClickListener {

            confirmSelectPromotionCode()

        }

        // The user's own codes are requested on every creation. A code passed in also triggers a
        // search, so its row can appear checked.
        getMyPromotions()

        selectedPromotionCode?.let {
            val code = it.code
            if (!code.isNullOrEmpty() && code.isNotEmpty()) {
                binding.promotionCodeEditText.setText(code)
                getPromotion()
            }
        }

    }

    /**
     * Tapping the already selected code (same id) clears the selection, and tapping any other code
     * replaces it.
     */
    private fun selectPromoCode(promotionCode: PromotionCode){
        if (selectedPromotionCode?.id == promotionCode.id) {

            selectedPromotionCode = null

        } else {

            selectedPromotionCode = promotionCode

        }

        adapter.updateSelectedPromotionCode(selectedPromotionCode)
    }

    override fun getScreenName(): String {
        return "promotions"
    }

    private fun getMyPromotions(){

        callMyPromotions?.cancel()
        // The new call replaces the field only after the previous one is cancelled.
        callMyPromotions = getApiClient().fetchMyPromotions()

        callMyPromotions?.enqueue(object :ProgressCallback<PagePromotionCode>(context, this){

            override fun onSuccess(responseBody: PagePromotionCode?) {

                // A null body or page keeps the previous list, but the screen is still refreshed.
                responseBody?.page?.let {
                    myPromotionCodes = it
                }

                updateUI()

            }

        })

    }

    private fun getPromotion(){

        // Hides the keyboard before searching, and the search uses whatever text is in the field,
        // even if it is empty.
        KeyboardUtils.hide(context, true)

        callPromotions?.cancel()

        callPromotions = apiClient.getAllPromotionCode(
                binding.promotionCodeEditText.text.toString()
        )

        callPromotions?.enqueue(object :ProgressCallback<PagePromotionCode>(context, this){

            override fun onSuccess(responseBody: PagePromotionCode?) {

                // Search results replace the earlier ones in place, and the user's own codes are
                // left untouched.
                responseBody?.page?.let {
                    isLoadedBySearch = true
                    queriedPromotionCodes.clear()
                    queriedPromotionCodes.addAll(it)
                }

                updateUI()

            }

        })

    }

    /**
     * Rebuilds the list from both sources on each response. Codes present in both lists appear
     * twice.
     */
    private fun updateUI(){

        val promotionCodes = ArrayList<PromotionCode>()

        promotionCodes.addAll(queriedPromotionCodes)
        promotionCodes.addAll(myPromotionCodes)

        //  if my promotion code exists or user have done a searching show promotion subview
        binding.selectPromotionCodeContainer.visibility = if(binding.promotionCodeEditText.text.isNotEmpty() || promotionCodes.size > 0) View.VISIBLE else View.GONE

        // The heading says not found when the merged list is empty. The container still stays
        // visible if text was typed.
        binding.selectPromotionCode.text = getString(if (promotionCodes.size > 0) R.string.please_select_promotion_code else R.string.promotion_not_found)

        // The selection and pay amount are pushed after the items so every row is rebound with
        // current values.
        adapter.addAll(promotionCodes)
        adapter.updateSelectedPromotionCode(selectedPromotionCode)

        adapter.updatePayAmount(payAmount)

    }

    /**
     * Returns RESULT_OK even when nothing is selected, in which case the extra holds null.
     */
    private fun confirmSelectPromotionCode(){

        val intent = Intent()
        intent.putExtra(EXTRA_PROMOTION_CODE, selectedPromotionCode)
        setResult(Activity.RESULT_OK, intent)
        finish()

    }

    override fun onDestroy() {
        callPromotions?.cancel()
        callMyPromotions?.cancel()
        super.onDestroy()
    }

    /**
     * Keeps its own copies of the items, selection, amount and tap callback, and hands them to
     * each holder on bind.
     */
    private class PromotionCodeAdapter : RecyclerView.Adapter<PromotionCodeViewHolder>(){

        private val items = ArrayList<PromotionCode>()

        private var selectedPromotionCode: PromotionCode? = null

        private var promotionCodeSelectCompletion: ((PromotionCode) -> Unit)? = null

        private var payAmount: Double? = null

        fun setPromotionCodeSelectCompletion(promotionCodeSelectCompletion: ((PromotionCode) -> Unit)?){
            this.promotionCodeSelectCompletion = promotionCodeSelectCompletion
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromotionCodeViewHolder {
            val binding = ViewListPromotionBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
            )

            return PromotionCodeViewHolder(
                    binding
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(
                holder: PromotionCodeViewHolder,
                position: Int
        ) {
            holder.bindData(items[position], payAmount, promotionCodeSelectCompletion, selectedPromotionCode)
        }

        /**
         * A null argument keeps the current items but still refreshes every row.
         */
        fun addAll(promotionCodes:ArrayList<PromotionCode>? = null)  {

            promotionCodes?.let {
                items.clear()
                items.addAll(it)
            }

            notifyDataSetChanged()
        }

        fun updateSelectedPromotionCode(selectedPromotionCode:PromotionCode?) {

            this.selectedPromotionCode = selectedPromotionCode
            notifyDataSetChanged()

        }

        fun updatePayAmount(payAmount: Double?) {
            this.payAmount = payAmount
            notifyDataSetChanged()
        }

    }

    /**
     * The click listener is set once, and it reads whichever code was most recently bound, since
     * recycled holders change data.
     */
    private class PromotionCodeViewHolder(private val viewPromotionCode: ViewListPromotionBinding) : RecyclerView.ViewHolder(viewPromotionCode.root) {

        private var promotionCode: PromotionCode? =null

        private var promotionCodeSelectCompletion:((PromotionCode) -> Unit)? = null

        private var payAmount: Double? = null

        init {
            itemView.setOnClickListener {
                promotionCode?.let {
                    openActionWthPromotion(it)
                }
            }
        }

        fun bindData(promotionCode:PromotionCode, payAmount: Double?, promotionCodeSelectCompletion:((PromotionCode) -> Unit)?, selectedPromotionCode:PromotionCode?) {

            this.promotionCode = promotionCode
            this.payAmount = payAmount
            this.promotionCodeSelectCompletion = promotionCodeSelectCompletion

            viewPromotionCode.promotionTitleTextView.text = promotionCode.name

            // The expiry text is reset first because a recycled row may still show a previous
            // item's date.
            viewPromotionCode.expireTexView.visibility = View.GONE

            promotionCode.endDate?.let {
                viewPromotionCode.expireTexView.visibility = View.VISIBLE
                viewPromotionCode.expireTexView.text = itemView.context.getString(R.string.promotion_expired, DateFormatUtils.formatDate(it))

            }

            // The check mark uses INVISIBLE rather than GONE, so the row layout stays the same
            // whether or not it is selected.
            viewPromotionCode.checkMarkImageView.visibility = if(selectedPromotionCode?.id == promotionCode.id) View.VISIBLE else View.INVISIBLE

            Glide.with(itemView.context).load(promotionCode.image).into(viewPromotionCode.promotionImageView)

            // The film overlays rows that cannot be used yet. For example, a minimum of 100 with a
            // pay amount of 80 is covered, and tapping it does nothing.
            viewPromotionCode.filmView.visibility = if(isUseAblePromotionCode()) View.GONE else View.VISIBLE

            val minAmount = this.promotionCode?.minAmount ?: 0.0

            viewPromotionCode.minimumAmountTextView.visibility = if(minAmount > 0) View.VISIBLE else View.GONE

            // The text is set even when the view is hidden, using the minimum amount or 0.0.
            viewPromotionCode.minimumAmountTextView.text = itemView.context.getString(R.string.min_amount_prefix, minAmount)

        }

        /**
         * A minimum of 0 or null is always usable. Otherwise the minimum is compared with
         * payAmount, treating null as 0.0, so 50 against 50 counts as usable.
         */
        private fun isUseAblePromotionCode():Boolean{

            val minAmount = this.promotionCode?.minAmount ?: 0.0

            if(minAmount == 0.0) return true

            return this.promotionCode?.minAmount ?: 0.0 <= this.payAmount ?: 0.0

        }

        private fun openActionWthPromotion(promotionCode:PromotionCode){

            // Unusable rows never reach the completion, so the activity's limit check runs only
            // for codes whose minimum is met.
            if(isUseAblePromotionCode()) promotionCodeSelectCompletion?.invoke(promotionCode)

        }

    }

}
