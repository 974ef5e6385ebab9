/*
 * Lists home promotions fetched from the API. onCreate wires the adapter and starts the first
 * fetch, and pull-to-refresh clears the list and fetches again. Each fetch first cancels the
 * previous call, so only the newest request's result reaches the adapter, and onDestroy cancels
 * whatever is still pending. The refresh spinner is turned on when a fetch starts and turned off
 * in onResponse or onError. Tapping a row opens the detail screen for that promotion.
 */
package com.dravonex.fastprint.promotion

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dravonex.fastprint.databinding.ActivityPromotionListBinding
import com.dravonex.fastprint.framework.activity.AbstractActivity
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.framework.utils.CallUtils
import com.dravonex.fastprint.models.promotion.HomePromotionItem
import com.dravonex.fastprint.models.promotion.PageHomePromotion
import retrofit2.Call
import retrofit2.Response

class PromotionListActivity : AbstractActivity() {

    override fun getScreenName(): String {
        return "PromotionList"
    }

    private lateinit var binding: ActivityPromotionListBinding
    private lateinit var promotionAdapter: PromotionAdapter
    /**
     * The request in flight, kept only so it can be cancelled by the next fetch or on destroy.
     */
    private var promotionsTask: Call<PageHomePromotion>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPromotionListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarView)
        // The home button behaves like the system back action.
        binding.homeButton.setOnClickListener { onBackPressed() }
        promotionAdapter = PromotionAdapter(OnPromotionClickListener())
        binding.recyclerView.run {
            layoutManager = LinearLayoutManager(this@PromotionListActivity)
            adapter = promotionAdapter
        }

        fetchPromotions()

        binding.swipeRefreshLayout.setOnRefreshListener {
            // The list is emptied before the new request, so a failed refresh leaves it blank.
            promotionAdapter.clear()
            fetchPromotions()
        }

    }

    override fun onDestroy() {
        CallUtils.cancel(promotionsTask)
        super.onDestroy()
    }

    private fun fetchPromotions() {
        CallUtils.cancel(promotionsTask)
        binding.swipeRefreshLayout.isRefreshing = true
        // If homePromotions is null, apply is skipped, nothing is enqueued and promotionsTask
        // becomes null.
        promotionsTask = apiClient.homePromotions?.apply {
            enqueue(object : ProgressCallback<PageHomePromotion>(this@PromotionListActivity) {
                override fun onSuccess(data: PageHomePromotion?) {
                    // The list lives in the page field, and a null body gives null, which
                    // handlePromotions ignores.
                    handlePromotions(data?.page)
                }

                override fun onResponse(call: Call<PageHomePromotion>, response: Response<PageHomePromotion>) {
                    // Retrofit calls onResponse for any HTTP reply, error codes included, so the
                    // spinner stops after super's handling in every answered case.
                    super.onResponse(call, response)
                    binding.swipeRefreshLayout.isRefreshing = false
                }

                override fun onError(t: Throwable?) {
                    // Also turns it off when the request failed without a response.
                    super.onError(t)
                    binding.swipeRefreshLayout.isRefreshing = false
                }
            })
        }
    }

    private fun handlePromotions(promotions: List<HomePromotionItem>?) {
        // A null or empty page leaves the list as it was. The !! is needed because the null check
        // is wrapped in not(), so Kotlin cannot infer that the value is non-null.
        if (promotions.isNullOrEmpty().not()) {
            promotionAdapter.addAll(promotions!!)
        }
    }

    private inner class OnPromotionClickListener : PromotionItemViewHolder.OnPromotionClickListener {
        override fun onPromotionClick(promotion: HomePromotionItem) {
            // PromotionsContentActivity.create builds the intent for the tapped promotion.
            startActivity(PromotionsContentActivity.create(context, promotion))
        }
    }
}
