/*
 * Compound LinearLayout that inflates the sign-in contact layout into itself and wires two
 * actions. One view opens the dialer with the call-center number from resources. The other opens a
 * messaging deep link, but only when the app with the checked package is installed; otherwise the
 * tap does nothing.
 */
package com.dravonex.fastprint.guest.view

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.AttributeSet
import android.widget.LinearLayout

import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ViewSignInInfoBinding

class SignInInfoView@JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttrs) {

    private val binding: ViewSignInInfoBinding

    /**
     * inflate attaches the layout to this view, so bind(this) can find the children; binding must
     * be assigned before initUI uses it.
     */
    init {
        inflate(context, R.layout.view_sign_in_info, this)
        binding = ViewSignInInfoBinding.bind(this)
        initUI()
    }

    private fun initUI() {
        binding.callView.setOnClickListener {
            // ACTION_DIAL only shows the number in the dialer and places no call.
            val callIntent = Intent(
                    Intent.ACTION_DIAL, Uri.parse("tel:${context.getString(R.string.call_center_phone_number)}")
            )
            context.startActivity(callIntent)
        }

        binding.lineView.setOnClickListener {
            if (isLineAppInstalled(context)) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("line://oaMessage/@exampleaccount/"))
                context.startActivity(intent)
            }
        }
    }


    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is mapped to false.
     */
    private fun isLineAppInstalled(context: Context): Boolean {
        val packageManager = context.packageManager

        try {
            packageManager.getPackageInfo("jp.naver.line.android", 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

        return true
    }
}
