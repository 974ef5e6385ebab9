/*
 * Shows promotion banners in a ViewPager2 and, while MainBus enables it, turns the pages on a
 * timer. Arguments from newInstance fill the adapter once in onCreateView in full-screen mode,
 * with no tap action. Otherwise fetchHomeBanners or fetchPrintBanners load banners from apiClient
 * into the same adapter and hand them to an OnBannersListener. A tap calls openFullScreen with the
 * adapter's items and the tapped position. The fragment registers on MainBus in onCreate; in
 * onDestroy it unregisters, stops the timer and cancels the banner request.
 */
package com.dravonex.fastprint.promotion

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.dravonex.fastprint.R
import com.dravonex.fastprint.dashboard.FullScreenActivity
import com.dravonex.fastprint.framework.fragment.AbstractFragment
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.framework.utils.CallUtils
import com.dravonex.fastprint.models.data.promotion.Promotion
import com.dravonex.fastprint.models.data.promotion.Promotions
import com.dravonex.fastprint.printer.bus.PromoLoopEnable
import com.squareup.otto.Subscribe
import melvonor.imagepdfcreator.manager.MainBus
import retrofit2.Call

/**
 * A pager of promotion banners. Created by newInstance it shows the given promotions full size
 * (FullScreenActivity); placed in a layout it loads the home or print banners on request, and a
 * tap on a banner opens them full screen. While MainBus says PromoLoopEnable(true) the pages turn
 * by themselves.
 */
class PromotionPagerFragment : AbstractFragment() {

    companion object {
        private const val ARG_PROMOTIONS = "arg-promotions"
        private const val ARG_POSITION = "arg-position"
        /**
         * Milliseconds between automatic page turns, and also the wait before the first turn after
         * PromoLoopEnable(true).
         */
        private const val LOOP_DELAY = 5000L

        @JvmStatic
        fun newInstance(promotions: ArrayList<Promotion>?, position: Int): PromotionPagerFragment {
            return PromotionPagerFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(ARG_PROMOTIONS, promotions)
                    putInt(ARG_POSITION, position)
                }
            }
        }
    }

    /**
     * Receives the banner list after each successful fetch; the list is empty when the response or
     * its page is null.
     */
    fun interface OnBannersListener {
        fun onBanners(banners: List<Promotion>)
    }

    private var viewPager: ViewPager2? = null
    private val adapter = BannerAdapter { position -> openFullScreen(position) }
    private var bannersCall: Call<Promotions>? = null
    private val loopHandler = Handler(Looper.getMainLooper())

    /**
     * Each run advances one page and then schedules itself again, so one post keeps the loop going
     * until removeCallbacks. With 3 banners on page 2, (2 + 1) % 3 gives 0, which wraps to the
     * first page. With 0 or 1 banner, or with no view, it only reschedules.
     */
    private val loop = object : Runnable {
        override fun run() {
            viewPager?.let {
                if (adapter.itemCount > 1) {
                    it.currentItem = (it.currentItem + 1) % adapter.itemCount
                }
            }
            loopHandler.postDelayed(this, LOOP_DELAY)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MainBus.getInstance().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_promotion_pager, container, false)
        viewPager = view.findViewById<ViewPager2>(R.id.viewPager).also { it.adapter = adapter }
        arguments?.let { args ->
            // Given promotions are shown as they are, with no tap action: this is the full screen.
            adapter.fullScreen = true
            adapter.setItems(args.getParcelableArrayList<Promotion>(ARG_PROMOTIONS).orEmpty())
            val position = args.getInt(ARG_POSITION, 0)
            // An out-of-range position, such as 7 with 5 banners, is ignored and the pager stays
            // on page 0.
            if (position in 0 until adapter.itemCount) {
                viewPager?.setCurrentItem(position, false)
            }
        }
        return view
    }

    /**
     * Returns 0 when there is no view.
     */
    fun getCurrentPosition(): Int = viewPager?.currentItem ?: 0

    fun fetchHomeBanners(listener: OnBannersListener) {
        fetchBanners(apiClient.homeBanners, listener)
    }

    fun fetchPrintBanners(state: String?, listener: OnBannersListener) {
        fetchBanners(apiClient.getPrintBanners(state), listener)
    }

    private fun fetchBanners(call: Call<Promotions>?, listener: OnBannersListener) {
        // The previous banner request goes to CallUtils.cancel, and bannersCall then holds only
        // the newest one. If apiClient gives a null call, bannersCall becomes null, nothing is
        // sent and the listener is never called.
        CallUtils.cancel(bannersCall)
        bannersCall = call?.also {
            it.enqueue(object : ProgressCallback<Promotions>(context) {
                override fun onSuccess(result: Promotions?) {
                    val banners = result?.page.orEmpty()
                    adapter.setItems(banners)
                    listener.onBanners(banners)
                }

                override fun useDefaultError(): Boolean = false
            })
        }
    }

    private fun openFullScreen(position: Int) {
        // The items are copied into a new list for the intent, together with the tapped position.
        startActivity(FullScreenActivity.create(requireContext(), ArrayList(adapter.items), position))
    }

    @Subscribe
    fun onPromoLoopEnable(event: PromoLoopEnable) {
        // Removing first keeps at most one pending loop. A repeated PromoLoopEnable(true)
        // therefore restarts the 5 second wait instead of adding a second loop.
        loopHandler.removeCallbacks(loop)
        if (event.isEnable) {
            loopHandler.postDelayed(loop, LOOP_DELAY)
        }
    }

    override fun onDestroyView() {
        // The loop keeps running until onDestroy, but it skips the page turn while viewPager is
        // null.
        viewPager = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        loopHandler.removeCallbacks(loop)
        CallUtils.cancel(bannersCall)
        MainBus.getInstance().unregister(this)
        super.onDestroy()
    }

    private class BannerAdapter(
        private val onClick: (Int) -> Unit
    ) : RecyclerView.Adapter<BannerViewHolder>() {
        val items = ArrayList<Promotion>()
        var fullScreen = false

        fun setItems(list: List<Promotion>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_promotion_banner, parent, false)
            // fullScreen is read only when a holder is created, and in full-screen mode holders
            // get no click handler.
            return BannerViewHolder(view, if (fullScreen) null else onClick)
        }

        override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
            holder.bindData(items[position])
        }

        override fun getItemCount(): Int = items.size
    }

    private class BannerViewHolder(
        itemView: View,
        onClick: ((Int) -> Unit)?
    ) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView = itemView.findViewById(R.id.imageView)

        init {
            // bindingAdapterPosition is read at tap time, so a recycled holder reports the banner
            // it currently shows.
            onClick?.let { click -> itemView.setOnClickListener { click(bindingAdapterPosition) } }
        }

        fun bindData(promotion: Promotion) {
            // The grey4 colour fills the image until Glide has loaded promotion.image.
            Glide.with(itemView.context)
                .load(promotion.image)
                .placeholder(R.color.grey4)
                .into(imageView)
        }
    }
}
