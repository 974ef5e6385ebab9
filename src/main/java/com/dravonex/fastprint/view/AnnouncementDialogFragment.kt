/*
 * Shows an announcement image in a dialog and, when a link is given, opens that link in an
 * external app when the image is tapped. newInstance stores the image URL and link in the
 * arguments, and onCreate reads them back into fields. onViewCreated binds the inflated layout and
 * starts a Glide load. When the bitmap arrives, the load sizes the image view to fit the screen
 * while keeping the image's proportions and reveals the close button. The binding is dropped in
 * onDestroyView, so later callbacks reach views only through null-safe calls.
 */
package com.dravonex.fastprint.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dravonex.fastprint.R
import com.dravonex.fastprint.analytic.GoogleTracker
import com.dravonex.fastprint.databinding.LayoutDialogBinding
import com.dravonex.fastprint.framework.ioc.ServiceLocator

class AnnouncementDialogFragment: DialogFragment() {
    /**
     * Nulled in onDestroyView, so a bitmap that arrives after the view is gone finds no close
     * button to change.
     */
    internal var binding: LayoutDialogBinding? = null
    private var url: String? = null
    private var link: String? = null

    private val spaceNormal by lazy { requireContext().resources.getDimensionPixelOffset(R.dimen.spaceNormal) }
    /**
     * Falls back to 0F when display metrics are missing; the height counterpart below does the
     * same.
     */
    internal val screenWidth by lazy {resources.displayMetrics?.widthPixels?.toFloat() ?: 0F}
    internal val screenHeight by lazy {resources.displayMetrics?.heightPixels?.toFloat() ?: 0F}
    /**
     * Looked up lazily, so the service locator is only queried on the first close click.
     */
    private val googleTracker by lazy { ServiceLocator.getInstance().getService(GoogleTracker::class.java) }

    companion object {
        private const val EXTRA_IMAGE_URL = "extra-url"
        private const val EXTRA_LINK_URL = "extra-link"
        fun newInstance(url: String?, link: String?) : AnnouncementDialogFragment {
            val fragment = AnnouncementDialogFragment()
            fragment.arguments = bundleOf(
                EXTRA_IMAGE_URL to url,
                EXTRA_LINK_URL to link
            )
            return fragment
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_dialog, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the no-title style and theme to
        // apply.
        setStyle(STYLE_NO_TITLE, R.style.DialogFragmentTheme)
        arguments?.let {
            // A missing key yields null for either field; a null link later leaves the image
            // without a click listener.
            url = it.getString(EXTRA_IMAGE_URL, null)
            link = it.getString(EXTRA_LINK_URL, null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = LayoutDialogBinding.bind(view)
        initUI()
        binding?.closeButton?.setOnClickListener {
            googleTracker.trackEvent("ui_action", "click", "close_announcement_button")
            dismiss()
        }
    }

    private fun initUI() {
        binding?.imageView?.let { imageView ->
            Glide.with(imageView)
                .asBitmap()
                .load(url)
                .apply(RequestOptions()
                    .transform(CenterCrop(), RoundedCorners(spaceNormal)))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                        // nothing
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        imageView.requestLayout()
                        // The close button is revealed only in this success callback, once a
                        // bitmap has arrived.
                        binding?.closeButton?.visibility = View.VISIBLE
                        // Height over width, so a portrait image has a ratio above 1.
                        val ratioImage = resource.height / resource.width.toFloat()
                        val ratioScreen = screenHeight / screenWidth
                        // Reserves 20% of each screen dimension; on 1080x1920 that is 216
                        // horizontally and 384 vertically.
                        val paddingHorizontal : Int = (screenWidth * 0.2).toInt()
                        val paddingVertical : Int = (screenHeight * 0.2).toInt()
                        val setWidth: Int
                        val setHeight: Int
                        // On a 1080x1920 screen (ratio 1.78) a square image (ratio 1.0) takes this
                        // branch: 864 wide and, keeping the image's ratio, 864 high.
                        if (ratioScreen > ratioImage) {
                            setWidth = (screenWidth - paddingHorizontal).toInt()
                            setHeight = (setWidth * ratioImage).toInt()
                        } else {
                            // Used when the image is relatively taller than the screen: a
                            // 1000x2000 image (ratio 2.0) on 1080x1920 gets an 864x1536 box, and
                            // FIT_CENTER then scales the bitmap inside it, leaving side margins.
                            setWidth = (screenWidth - paddingHorizontal).toInt()
                            setHeight = (screenHeight - paddingVertical).toInt()
                        }

                        val params = CoordinatorLayout.LayoutParams(setWidth, setHeight)
                        // Centres the sized image view within its parent.
                        params.gravity = Gravity.CENTER
                        imageView.layoutParams = params
                        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                        imageView.setImageBitmap(resource)
                    }
                })
        }

        // The tap listener is attached only when the link has non-whitespace text, so a blank link
        // leaves the image inert.
        if (!link.isNullOrBlank()) {
            binding?.imageView?.setOnClickListener {
                val uri = Uri.parse(link)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                requireContext().startActivity(intent)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the fragment holds no views after they are destroyed.
        binding = null
    }
}
