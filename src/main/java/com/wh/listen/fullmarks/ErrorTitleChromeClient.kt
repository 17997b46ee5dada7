/*
 * Sets the shared flag it was built with when the WebView reports a non-empty title containing
 * "error" in any letter case, and never clears it.
 */
package com.wh.listen.fullmarks

import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebView
import kotlin.jvm.internal.Ref

public class ErrorTitleChromeClient(val errorFlag:Ref.BooleanRef) : WebChromeClient() {
    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        if (!TextUtils.isEmpty(title)) {
            if (title!!.lowercase().contains("error")) {
                errorFlag.element = true
            }
        }
    }
}
