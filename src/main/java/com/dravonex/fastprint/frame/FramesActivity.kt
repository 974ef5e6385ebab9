package com.dravonex.fastprint.frame

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.dravonex.fastprint.R
import com.dravonex.fastprint.framework.activity.AbstractActivity

/**
 * Lists the frames in a [FrameFragment]. The picked frame's image URL is returned with RESULT_OK
 * under [FRAME].
 */
class FramesActivity : AbstractActivity() {

    override fun getScreenName(): String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frames)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.frameContainer, FrameFragment())
                    .commit()
        }
    }

    companion object {
        const val FRAME = "frame"
    }
}
