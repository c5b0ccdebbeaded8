/*
 * Web view fragment that watches each loaded page for a JSON answer. The url comes from the
 * arguments that instance writes. onCreateView enables JavaScript, registers PageBridge as
 * AppBridge and, after every finished load, runs a script that sends the body text back through
 * it. PageBridge keeps only text that parses as a JSON object and posts it to the main thread. A
 * load error of the main frame goes straight to the callback's error method.
 */
package prilatia.net.optixapp.widgets

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import org.json.JSONObject

/**
 * Shows a web page. After each page has loaded, injected script hands the page's text to the app;
 * a page whose whole text is a JSON object is the flow's answer and goes to the callback.
 */
class OptixWebViewFragment : Fragment() {

    interface JavascriptFuncCallback {
        fun onJavascriptFuncInvocationError()
        fun onJavascriptFuncInvoked(json: String)
    }

    companion object {
        @JvmStatic
        fun instance(url: String): OptixWebViewFragment {
            val fragment = OptixWebViewFragment()
            fragment.arguments = Bundle().apply { putString("url", url) }
            return fragment
        }
    }

    /**
     * Nullable, so pages that finish before setCallback, or after the callback is cleared, are
     * dropped silently.
     */
    private var jsCallback: JavascriptFuncCallback? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setCallback(callback: JavascriptFuncCallback?) {
        jsCallback = callback
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(PageBridge(), "AppBridge")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // A page with no body sends an empty string, which then fails to parse and is
                // ignored.
                view.evaluateJavascript("AppBridge.onPageText(document.body ? document.body.innerText : '')", null)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Failures of subresources such as images are ignored; only the page itself
                // reports an error.
                if (request.isForMainFrame) jsCallback?.onJavascriptFuncInvocationError()
            }
        }
        webView.loadUrl(requireArguments().getString("url", ""))
        return webView
    }

    private inner class PageBridge {
        /** Called by the page's script on a background thread. */
        @JavascriptInterface
        fun onPageText(text: String) {
            // Trimming lets surrounding whitespace pass: "  {"a":1}" followed by a newline becomes
            // a valid object, while "[1]" or plain text is rejected by the JSONObject constructor.
            val json = text.trim()
            try {
                JSONObject(json)
            } catch (e: Exception) {
                return
            }
            mainHandler.post { jsCallback?.onJavascriptFuncInvoked(json) }
        }
    }
}
