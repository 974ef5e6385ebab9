/*
 * Shows a dialog where the user picks portrait or landscape, then passes that choice, along with
 * an Intent and request code, back to the parent fragment. newInstance stores the Intent and code
 * in the arguments, onCreate reads them back, and onViewCreated wires the buttons to the listener.
 * Each choice button and the close button dismisses the dialog afterwards.
 */
package com.dravonex.fastprint.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ViewCreatePdfSelectOrientationBinding

class SelectOrientationDialogFragment : DialogFragment() {
    private var binding: ViewCreatePdfSelectOrientationBinding? = null
    private var intent: Intent? = null
    private var req = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_create_pdf_select_orientation, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogFragmentTheme)

        // Without arguments, as when the dialog is built without newInstance, intent stays null
        // and req stays 0, and those are what the listener receives.
        val bundle = arguments
        if (bundle != null) {
            intent = bundle.getParcelable(
                EXTRA_INTENT
            )
            req = bundle.getInt(EXTRA_REQ)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = ViewCreatePdfSelectOrientationBinding.bind(view)

        binding!!.closeButton.setOnClickListener { dismiss() }
        // 0 = portrait, 1 = landscape
        binding!!.portraitLayout.setOnClickListener {
            fragmentDialogListener?.onSelectOrientation(0,
                intent,
                req)
            dismiss()
        }
        binding!!.landscapeLayout.setOnClickListener {
            fragmentDialogListener?.onSelectOrientation(1,
                intent,
                req)
            dismiss()
        }
    }

    /**
     * Looked up on each click by casting the parent fragment; if the dialog is not a child of a
     * fragment implementing the interface, the choice is dropped but the dialog still dismisses.
     */
    private val fragmentDialogListener: SelectOrientationListener?
        get() = parentFragment as? SelectOrientationListener

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared because the fragment can outlive its view, so the old view hierarchy is not
        // kept.
        binding = null
    }

    interface SelectOrientationListener {
        fun onSelectOrientation(orientation: Int, intent: Intent?, req: Int)
    }

    companion object {
        private const val EXTRA_INTENT = "extra-intent"
        private const val EXTRA_REQ = "extra-req"

        fun newInstance(intent: Intent, req: Int): SelectOrientationDialogFragment {
            val dialog = SelectOrientationDialogFragment()
            dialog.arguments = bundleOf(EXTRA_INTENT to intent, EXTRA_REQ to req)
            return dialog
        }
    }
}
