/*
 * Shows one of two WebViews, chosen by the "WHO_AMI_I" extra: an account-opening or report page
 * under a toolbar, or a funds page loaded by POST in its own container. onCreate reads the URL, an
 * optional POST body and listenUrl from the intent extras. UrlWatchWebViewClient then checks each
 * finished page load, and once a URL contains listenUrl it returns that URL to the caller and
 * closes. Back handling uses the same extra: funds mode closes at once, while the other modes step
 * back through WebView history first.
 */
package com.brivibex.bfsltrade

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import java.nio.charset.StandardCharsets

class WebViewActivity : AppCompatActivity()
{

    /**
     * Substring that ends the flow when it appears in a loaded URL. It stays empty, so no URL ever
     * matches, unless the intent supplies LISTEN_URL.
     */
    var listenUrl = ""
        private set

    /**
     * Does not call super, so when WHO_AMI_I is missing or unrecognised, back does nothing. Both
     * toolbar icons also route here.
     */
    override fun onBackPressed() {
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                // equals on a nullable String gives false for an absent extra instead of throwing.
                if (extras.getString("WHO_AMI_I").equals("FUNDS_NAV")) {
                    finish()
                }
                else if (extras.getString("WHO_AMI_I").equals("OPEN_ACC_NAV")){
                    val myWebView: WebView = findViewById(R.id.webContent)
                    // Steps back through page history first and closes only when there is nothing
                    // left to go back to.
                    if(myWebView.canGoBack()){
                        myWebView.goBack()
                    }else{
                        finish()
                    }
                }
                else if (extras.getString("WHO_AMI_I").equals("BO_REPORTS_NAV")){
                    val myWebView: WebView = findViewById(R.id.webContent)
                    if(myWebView.canGoBack()){
                        myWebView.goBack()
                    }else{
                        finish()
                    }
                }
            }
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        val webView = findViewById<WebView>(R.id.webContent)
        // Both views get the same settings, and each gets its own watcher instance reading the
        // shared listenUrl field.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = UrlWatchWebViewClient()

        val fundsUpiWebView = findViewById<WebView>(R.id.webViewFundsUpi)

        fundsUpiWebView.settings.javaScriptEnabled = true
        fundsUpiWebView.settings.domStorageEnabled = true
        fundsUpiWebView.webViewClient = UrlWatchWebViewClient()


        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                // URL is required whenever extras exist; !! throws if it is absent.
                val urlString = extras.getString("URL")!!

                if (extras.getString("WHO_AMI_I").equals("OPEN_ACC_NAV")) {
                    val myToolBarCont = findViewById<RelativeLayout>(R.id.toolbarContainer)
                    myToolBarCont.visibility = View.VISIBLE

                    webView.visibility = View.VISIBLE
                    val myTVTitle = findViewById<AppCompatTextView>(R.id.tvTitle)
                    myTVTitle.setText(R.string.OPEN_ACCOUNT)

                    // Simply call the loadUrl method
                    webView.loadUrl(urlString)
                }else if (extras.getString("WHO_AMI_I").equals("FUNDS_NAV")){
                    val myUpiFundCont = findViewById<RelativeLayout>(R.id.fundsUpiContainer)
                    myUpiFundCont.visibility = View.VISIBLE

                    fundsUpiWebView.visibility = View.VISIBLE

                    // Funds mode needs both DATA and LISTEN_URL, and a missing one throws here.
                    val postData = extras.getString("DATA")!!
                    listenUrl = extras.getString("LISTEN_URL")!!
                    // The body is sent as raw UTF-8 bytes, so "a=1&b=2" becomes a 7-byte POST
                    // body.
                    fundsUpiWebView.postUrl(urlString, postData.toByteArray(StandardCharsets.UTF_8))
                }else if (extras.getString("WHO_AMI_I").equals("BO_REPORTS_NAV")){
                    val myToolBarCont = findViewById<RelativeLayout>(R.id.toolbarContainer)
                    myToolBarCont.visibility = View.VISIBLE

                    webView.visibility = View.VISIBLE
                    val myTVTitle = findViewById<AppCompatTextView>(R.id.tvTitle)
                    myTVTitle.setText(R.string.BO_REPORT)

                    // Reports mode treats LISTEN_URL as optional, leaving listenUrl empty when it
                    // is absent.
                    if (extras.getString("LISTEN_URL") != null) {
                        listenUrl = extras.getString("LISTEN_URL")!!
                    }
                    // The presence of DATA chooses POST; otherwise the page loads with a plain
                    // GET.
                    if (extras.getString("DATA") != null) {
                        val postData = extras.getString("DATA")!!

                        print("POST Request")
                        webView.postUrl(urlString, postData.toByteArray(StandardCharsets.UTF_8))
                    } else {
                        webView.loadUrl(urlString)
                    }

                }
            }
        }

        val myBackButton = findViewById<AppCompatImageView>(R.id.ivBackIcon)
        myBackButton.setOnClickListener {
            onBackPressed()
        }

        val myCloseIcon = findViewById<AppCompatImageView>(R.id.ivClose)
        myCloseIcon.setOnClickListener {
            onBackPressed()
        }
    }
    private inner class UrlWatchWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // The isNotEmpty check is needed because every string contains the empty string, which
            // would otherwise finish on the first page load.
            if (listenUrl.isNotEmpty() && url.contains(listenUrl)) {
                val resultIntent = Intent()
                resultIntent.putExtra("FINISH_URL", url)
                setResult(RESULT_OK, resultIntent)
                finish()
            }
        }
    }


}
