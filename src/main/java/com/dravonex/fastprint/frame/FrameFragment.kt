/*
 * Loads the frame list from ApiClient and shows it in a two-column grid, where each group header
 * fills a whole row and frame images sit two per row. onAttach sets the listener before
 * onCreateView hands it to FrameGroupAdapter, so a tapped image reaches either the host or a
 * fallback that returns it as the activity result. fetchFrames keeps at most one pending request
 * in callFrame, and onDestroy cancels it.
 */
package com.dravonex.fastprint.frame

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravonex.fastprint.R
import com.dravonex.fastprint.framework.api.ApiClient
import com.dravonex.fastprint.framework.ioc.ServiceLocator
import com.dravonex.fastprint.framework.task.BackgroundCallback
import com.dravonex.fastprint.framework.utils.CallUtils
import com.dravonex.fastprint.framework.widget.GridSpacingItemDecoration
import melvonor.imagepdfcreator.model.Frames
import retrofit2.Call
import retrofit2.Response

/**
 * A fragment showing the available frames grouped by frame set.
 * A picked frame goes to the attached [OnListFragmentInteractionListener] if the context
 * implements it; otherwise it is returned as the activity result.
 */
class FrameFragment : Fragment() {

    /**
     * Read once, in onCreateView, when the adapter is built, so the adapter keeps whichever
     * listener onAttach chose.
     */
    private var mListener: OnListFragmentInteractionListener? = null

    /**
     * Assigned in onCreateView before the span lookup or fetchFrames can touch it.
     */
    private lateinit var frameGroupAdapter: FrameGroupAdapter

    /**
     * Resolved on the first fetchFrames call, not at construction.
     */
    private val apiClient by lazy {
        ServiceLocator.getInstance().getService(ApiClient::class.java)
    }
    private var progressView: View? = null

    /**
     * Kept so that a new fetch or onDestroy can cancel the request still in flight.
     */
    private var callFrame: Call<Frames>? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_frame_list, container, false)

        progressView = view.findViewById(R.id.progressView)
        val recyclerView = view.findViewById<RecyclerView>(R.id.list)
        frameGroupAdapter = FrameGroupAdapter(mListener)

        // The span count of 2 must match the largest value getSpanSize returns, or header rows
        // would not fill a row.
        val layoutManager = GridLayoutManager(context, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            // Group headers take the full row, frame items share it two by two
            override fun getSpanSize(position: Int): Int {
                val type = frameGroupAdapter.getItemViewType(position)

                return if (type == FrameGroupAdapter.VIEW_TYPE_GROUP)
                    2
                else
                    1
            }

        }

        recyclerView.addItemDecoration(
                GridSpacingItemDecoration(1, resources.getDimensionPixelOffset(R.dimen.spaceNormal), false))
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = frameGroupAdapter

        // Runs on every view creation, filling the adapter that was just built.
        fetchFrames()
        return view
    }

    private fun fetchFrames() {
        // Cancels an earlier pending call first, so two responses never append to the adapter.
        callFrame?.run { CallUtils.cancel(this) }
        callFrame = apiClient.frame
        callFrame?.run {
            enqueue(object : BackgroundCallback<Frames>() {

                override fun onResponse(call: Call<Frames>, response: Response<Frames>) {
                    val frames = response.body()
                    // Retrofit gives a null body for error responses, and a missing page leaves
                    // the list unchanged.
                    if (frames != null && frames.page != null) {
                        // addAll appends, so rows already present stay above the new ones.
                        frameGroupAdapter.addAll(frames.page!!)
                    }
                }

            })
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListFragmentInteractionListener) {
            mListener = context
        } else {
            // Used when the host context does not implement the interface.
            mListener = object : OnListFragmentInteractionListener {
                override fun onListFragmentInteraction(image: String?) {
                    val returnIntent = Intent()
                    // The image may be null if a holder was tapped before it was bound.
                    returnIntent.putExtra(FramesActivity.FRAME, image)
                    // Throws if the fragment is no longer attached to an activity.
                    activity!!.setResult(Activity.RESULT_OK, returnIntent)
                    activity!!.finish()
                }
            }
        }
    }

    override fun onDestroy() {
        callFrame?.run { CallUtils.cancel(this) }
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Receives the image of the frame the user picked in this fragment.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(image: String?)
    }
}
