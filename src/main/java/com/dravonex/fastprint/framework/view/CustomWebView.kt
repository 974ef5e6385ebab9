/*
 * WebView subclass that layouts can inflate through the generated overloaded constructors; it
 * offers a scroll-to-bottom listener property, and its onScrollChanged override passes every
 * scroll change straight on to WebView.
 */
package com.dravonex.fastprint.framework.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class CustomWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WebView(context, attrs, defStyleAttr) {
    var onScrollToBottomListener: OnScrollToBottomListener?
        get() = null
        set(value) {}

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
    }

    interface OnScrollToBottomListener
}
