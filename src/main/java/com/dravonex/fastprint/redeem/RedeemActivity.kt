/*
 * Collects a point amount to redeem, checks it against a minimum of 10 and against the signed-in
 * user's balance held by DoubleA, and hands an even amount to RedeemSummaryActivity. This screen
 * closes itself only when the summary screen reports RESULT_OK, so backing out of the summary
 * returns here with the typed amount still in place. The balance and the redeem terms, chosen by
 * locale, are filled in once from onCreate.
 */
package com.dravonex.fastprint.redeem

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ActivityRedeemBinding
import com.dravonex.fastprint.framework.activity.AbstractActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.math.roundToInt

class RedeemActivity : AbstractActivity() {

    private lateinit var binding: ActivityRedeemBinding

    override fun getScreenName(): String {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRedeemBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarView)
        binding.pointRedeemButton.setOnClickListener {
            openRedeem()
        }
        updateUI()

    }
    private fun openRedeem() {
        // Blank or non-numeric input becomes 0, so it falls into the under-10 branch instead of
        // throwing.
        val point = binding.pointEditText.text.toString().toIntOrNull() ?: 0
        if (point < 10) {
            MaterialAlertDialogBuilder(this)
                .setMessage(R.string.redeem_amount_point)
                .setPositiveButton(R.string.button_ok) { dialog, _ -> dialog.dismiss() }
                .show()
        } else if (point > DoubleA.getInstance().user.point){
            MaterialAlertDialogBuilder(this)
                .setMessage(R.string.redeem_point_error)
                .setPositiveButton(R.string.button_ok) { dialog, _ -> dialog.dismiss() }
                .show()
        } else {
            // Example: 15 entered with a balance of 20 is sent on as 14.
            val point = binding.pointEditText.text.toString().toInt()
            // Only even amounts are redeemable, so an odd amount is rounded down
            startActivityForResult(
                RedeemSummaryActivity.create(this, if (point % 2 == 1) point - 1 else point), REQUEST_REDEEM_SUMMARY_ACTIVITY)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code keeps results from any other launch from closing this screen.
        if (requestCode == REQUEST_REDEEM_SUMMARY_ACTIVITY && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    private fun updateUI() {
        binding.pointTextView.text = getString(
            R.string.redeem_your_current_label,
            DoubleA.getInstance().user.point.roundToInt()
        )
        if (DoubleA.getInstance().locale == "th"){
            binding.termRedeemTextView.text = DoubleA.getInstance().user.redeemTermTH
        } else {
            binding.termRedeemTextView.text = DoubleA.getInstance().user.redeemTermEN
        }
    }

    companion object {
        private const val REQUEST_REDEEM_SUMMARY_ACTIVITY = 134
    }
}
