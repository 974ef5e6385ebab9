/*
 * Scans QR codes with the camera and turns a scanned code into a promotion code returned to the
 * calling screen. Decoded text flows from the continuous decode callback through
 * `handleQrCodeIfNeeded` and `performGetPromotion` to the API. `handleGetPromotionResponse` then
 * keeps the codes whose minimum amount the pay amount meets. It either finishes with `RESULT_OK`
 * carrying the first usable code, or shows a dialog. The shared `scanning` flag lets only one
 * request run at a time. Callers start the screen with `create` and hand the result to the
 * companion `onActivityResult`; the `CaptureManager` must receive each lifecycle call.
 */
package com.dravonex.fastprint.promotion

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ActivityScanPromotionBinding
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity
import com.dravonex.fastprint.framework.task.ProgressCallback
import com.dravonex.fastprint.models.promotion.PagePromotionCode
import com.dravonex.fastprint.models.promotion.PromotionCode
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import retrofit2.Call

class ScanPromotionActivity : AbstractProgressActivity() {
    companion object {
        /**
         * The amount is stored under "EXTRA_PAY_AMOUNT", which `onCreate` reads with a 0.0
         * default.
         */
        fun create(context: Context, payAmount: Double?): Intent {
            return Intent(context, ScanPromotionActivity::class.java).apply {
                putExtra("EXTRA_PAY_AMOUNT", payAmount)
            }
        }

        /**
         * Only two cases reach the listener: `RESULT_OK` with a `PromotionCode` extra, and
         * `RESULT_CANCELED`. Any other result code, or `RESULT_OK` without the extra, is ignored
         * silently.
         */
        fun onActivityResult(
            resultCode: Int,
            data: Intent?, onScanPromotionActivityResult: OnScanPromotionActivityResult
        ) {
            when (resultCode) {
                RESULT_OK -> {
                    data?.getParcelableExtra<PromotionCode>("EXTRA_PROMOTION_CODE")?.let {
                        onScanPromotionActivityResult.didReceivePromotionCode(it)
                    }
                }
                RESULT_CANCELED -> {
                    onScanPromotionActivityResult.onCancel()
                }
            }
        }
    }

    override fun getScreenName(): String = "scanPromotionCode"

    private lateinit var binding: ActivityScanPromotionBinding
    private var capture: CaptureManager? = null
    /**
     * When true, new scans are dropped. It is set when a request starts and cleared by an error, a
     * closed dialog or the success path.
     */
    private var scanning: Boolean = false
    /**
     * Kept so the request can be cancelled when replaced and in `onDestroy`.
     */
    private var callPromotions: Call<PagePromotionCode>? = null
    private var payAmount: Double? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScanPromotionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // If the extra is missing, `payAmount` becomes 0.0, so only codes with no minimum amount
        // will count as usable.
        payAmount = intent.getDoubleExtra("EXTRA_PAY_AMOUNT", 0.0)
        setSupportActionBar(binding.toolbarView)
        binding.barcodeScannerView.setStatusText("")
        capture = CaptureManager(this, binding.barcodeScannerView).also {
            it.initializeFromIntent(intent, savedInstanceState)
        }
        // Continuous decoding keeps reporting codes while the camera sees one, so the same QR can
        // arrive many times; the `scanning` flag filters those repeats.
        binding.barcodeScannerView.decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                Log.d("tag", "found barcodeResult")
                handleQrCodeIfNeeded(result?.result?.text.orEmpty())
            }

            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {
                Log.d("tag", "found possibleResultPoints")
            }
        })
        binding.barcodeScannerView.setTorchOff()
    }

    private fun handleQrCodeIfNeeded(result: String) {
        // A null result or a code with no text becomes an empty string and is ignored.
        if (result.isEmpty()) return
        performGetPromotion(result)
    }

    private fun performGetPromotion(result: String) {
        // Later scans are dropped until scanning is cleared by an error, by closing the dialog,
        // or by the finish path.
        if (!scanning) {
            scanning = true
            // This cancels any earlier call before its reference is overwritten, so at most one
            // call is tracked.
            callPromotions?.cancel()
            callPromotions = apiClient.getAllPromotionCode(result)
            callPromotions?.enqueue(object : ProgressCallback<PagePromotionCode>(context, this){
                override fun onSuccess(response: PagePromotionCode) {
                    handleGetPromotionResponse(response)
                }

                override fun onError(t: Throwable?) {
                    super.onError(t)
                    // Clearing the flag lets the next scan try again after a failed request.
                    scanning = false
                }
            })
        }
    }

    private fun handleGetPromotionResponse(response: PagePromotionCode?) {
        // A null response or null page counts as size 0 and leads to the "not found" dialog.
        val size = response?.page?.size ?: 0
        if (size > 0) {
            // Example with `payAmount` 100 and codes with `minAmount` 150, 0 and 80: the 0 and 80
            // codes pass, and the 0 code is returned because it comes first in list order.
            val useablePromotion = response?.page?.filter { isUseAblePromotionCode(it) }
            if ((useablePromotion?.size ?: 0) > 0) {
                val data = Intent()
                data.putExtra("EXTRA_PROMOTION_CODE", useablePromotion?.first())
                setResult(RESULT_OK, data)
                // The result is set before `finish`, so the caller's `onActivityResult` receives
                // `RESULT_OK` with the code.
                finish()
                scanning = false

            } else {
                showMessageDialog(getString(R.string.promo_code_min_amount_invalid)) {
                    scanning = false
                }
            }
        } else {
            showMessageDialog(getString(R.string.promotion_not_found)) {
                scanning = false
            }
        }
    }

    // A code without a minimum amount applies to any payment.
    private fun isUseAblePromotionCode(promotionCode: PromotionCode?): Boolean {
        // A null or zero minimum counts as no minimum, so the code passes whatever the amount.
        if ((promotionCode?.minAmount ?: 0.0) == 0.0) return true
        // The check is inclusive: `minAmount` 100 with `payAmount` 100 passes, while 100.01 fails.
        return (promotionCode?.minAmount ?: 0.0) <= (payAmount ?: 0.0)
    }

    /**
     * completion runs when the dialog is closed: by OK, by back or by a tap outside it.
     */
    private fun showMessageDialog(message: String, completion: (() -> Unit)?) {
        MaterialAlertDialogBuilder(this).apply {
            setMessage(message)
            setPositiveButton(R.string.common_ok) { dialog, _->
                completion?.invoke()
                dialog.dismiss()
            }
            setOnCancelListener { completion?.invoke() }
        }.show()
    }

    override fun onResume() {
        super.onResume()
        capture?.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture?.onPause()
    }

    override fun onDestroy() {
        // The pending request is cancelled first, so its callbacks do not run against a destroyed
        // screen.
        callPromotions?.cancel()
        super.onDestroy()
        capture?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture?.onSaveInstanceState(outState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The scanner view gets each key press first, and only presses it does not consume fall
        // through to the default handling.
        return binding.barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }
}
