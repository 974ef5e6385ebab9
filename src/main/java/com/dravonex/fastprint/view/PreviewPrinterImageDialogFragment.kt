/*
 * Shows a list of image URLs as swipeable pages in a dialog, with a page indicator and left/right
 * buttons. The URLs travel from newInstance through the arguments bundle into mData in onCreate.
 * onViewCreated then binds the view, builds the adapter, wires the controls and finally fills the
 * adapter. The binding is held only between onViewCreated and onDestroyView.
 */
package com.dravonex.fastprint.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.LayoutPreviewPrinterImageDialogBinding

class PreviewPrinterImageDialogFragment : DialogFragment() {

    /**
     * Set in onViewCreated and cleared in onDestroyView, so the fragment does not keep the view
     * after its view is destroyed.
     */
    private var binding: LayoutPreviewPrinterImageDialogBinding? = null

    /**
     * Created in onViewCreated; fillUI relies on it already being assigned, or the lateinit read
     * would throw.
     */
    private lateinit var mAdapter: ImagePagerAdapter

    /**
     * Null when no arguments or no list were supplied; fillUI and the indicator count treat that
     * the same as an empty list.
     */
    private var mData: List<String>? = null

    companion object {
        fun newInstance(imageUrls: List<String>?): PreviewPrinterImageDialogFragment {
            return PreviewPrinterImageDialogFragment().apply {
                // The key must match the one read back in onCreate.
                arguments = bundleOf("extra-data" to imageUrls)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.layout_preview_printer_image_dialog, container, false)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate so the style is in place before the dialog itself is built.
        setStyle(
            DialogFragment.STYLE_NO_TITLE,
            R.style.DialogFragmentTheme
        )

        arguments?.let {
            mData = it.getStringArrayList("extra-data")
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewBinding = LayoutPreviewPrinterImageDialogBinding.bind(view)
        binding = viewBinding
        with(viewBinding) {
            closeButton.setOnClickListener {
                dismiss()
            }

            actionRight.setOnClickListener {
                // A missing adapter counts as zero pages, so the guard below blocks any move.
                val count = viewPager.adapter?.itemCount ?: 0
                if (viewPager.currentItem < count) {
                    viewPager.currentItem = viewPager.currentItem + 1
                }

            }

            actionLeft.setOnClickListener {
                if (viewPager.currentItem > 0) {
                    viewPager.currentItem = viewPager.currentItem - 1
                }
            }
            mAdapter = ImagePagerAdapter()
            viewPager.adapter = mAdapter

            // Forwards every ViewPager2 scroll event to the indicator so its dot follows the
            // current page.
            viewPager.registerOnPageChangeCallback(
                object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        pageIndicatorView.onPageSelected(position)
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                        pageIndicatorView.onPageScrollStateChanged(state)
                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                        pageIndicatorView.onPageScrolled(
                            position,
                            positionOffset,
                            positionOffsetPixels
                        )
                    }
                }
            )
            // The dot count comes from the URL list, not the adapter; for 3 URLs it shows 3 dots.
            pageIndicatorView.setCount(mData?.size ?: 0)
        }


        // Called last, once mAdapter exists; an empty or null list leaves the adapter untouched.
        fillUI()

    }

    private fun fillUI() {
        mData?.let {
            if (it.isNotEmpty()) {
                mAdapter.addAll(it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
