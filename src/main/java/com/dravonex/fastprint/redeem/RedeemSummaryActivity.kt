/*
 * Shows what a chosen point amount is worth, asks for confirmation, and posts the redeem through
 * apiClient. The amounts on screen are capped at the user's rounded balance, with credit worked as
 * half of that, while the request itself sends the uncapped value from the intent extra. After a
 * successful call it refreshes the cached user in DoubleA in the background and, once the result
 * dialog is dismissed, returns RESULT_OK so that RedeemActivity closes too.
 */
package com.dravonex.fastprint.redeem

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ActivityRedeemSummaryBinding
import com.dravonex.fastprint.framework.activity.AbstractActivity
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.models.data.Status
import com.dravonex.fastprint.models.data.user.User
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.math.min
import kotlin.math.roundToInt
import retrofit2.Call

class RedeemSummaryActivity : AbstractActivity() {

    private lateinit var binding: ActivityRedeemSummaryBinding

    private var point = 0

    private var redeemCall: Call<Status>? = null

    override fun getScreenName(): String {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRedeemSummaryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarView)
        binding.redeemNowButton.setOnClickListener {
            confirmRedeem()
        }
        // Falls back to 0 when the extra is missing, which shows zero points and zero credit.
        point = intent?.getIntExtra(EXTRA_POINT, 0) ?: 0
        updateUI()
    }

    private fun updateUI() {
        val userPoint = DoubleA.getInstance().user.point.roundToInt()
        binding.pointToRedeemTextView.text = getString(R.string.redeem_points, min(point, userPoint))
        // Credit is half the capped amount with integer division: 14 points with a balance of 100
        // shows 14 points, 7 credit and 86 remaining, while 14 with a balance of 9 shows 9 points,
        // 4 credit and 0 remaining.
        binding.earnCreditTextView.text = getString(R.string.redeem_credit, min(point, userPoint) / 2)
        binding.remainingPointTextView.text =
            getString(R.string.redeem_points, userPoint - min(point, userPoint))
    }

    private fun confirmRedeem() {
        MaterialAlertDialogBuilder(this)
            .setMessage("Do you want to redeem $point Points?")
            .setPositiveButton(R.string.common_yes) { dialog, _ ->
                dialog.dismiss()
                redeem()
            }
            .setNegativeButton(R.string.common_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun redeem() {
        // Read before the call, so the credit in the success dialog is worked from the balance as
        // it stood before redeeming.
        val userPoint = DoubleA.getInstance().user.point.roundToInt()
        // Any earlier request still held in this field is cancelled before a new one replaces it.
        redeemCall?.cancel()
        redeemCall = apiClient.redeem(point).also {
            it?.enqueue(object : ProgressCallback<Status>(this) {
                override fun onSuccess(status: Status) {
                    // The stored user still holds the points from before the redeem.
                    refreshUser()
                    MaterialAlertDialogBuilder(this@RedeemSummaryActivity)
                        .setMessage(
                            getString(
                                R.string.redeem_confirm,
                                point,
                                min(point, userPoint) / 2
                            )
                        )
                        .setPositiveButton(R.string.button_ok) { dialog, _ ->
                            dialog.dismiss()
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                        .show()
                }
            })
        }
    }

    private fun refreshUser() {
        // Nothing waits on this request, and a null user leaves the cached one as it was.
        apiClient.me?.enqueue(object : ProgressCallback<User>(this) {
            override fun onSuccess(user: User?) {
                user?.let { DoubleA.getInstance().user = it }
            }
        })
    }

    companion object {
        private const val EXTRA_POINT = "extra-point"

        /**
         * Builds the launch intent; the point value travels under EXTRA_POINT and is read back in
         * onCreate.
         */
        fun create(context: Context, point: Int): Intent {
            val intent = Intent(context, RedeemSummaryActivity::class.java)
            intent.putExtra(EXTRA_POINT, point)
            return intent
        }
    }
}
