/*
 * Runs WebViewActivity under Robolectric with string extras that pick a mode, a URL, optional post
 * data and a listen URL. Each test checks which of the two WebViews is shown, what it loaded or
 * posted, and how back, close or a finished page ends the activity. PostRecordingWebView writes
 * every postUrl call into the top-level posted, which is never reset, so each check on it comes
 * right after the start call that posts. finishPage calls the activity's own WebViewClient by
 * hand, because no page really loads.
 */
package com.brivibex.bfsltrade

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * Holds the URL and body of the last postUrl, joined by one space, e.g. "u amt=5".
 */
var posted = ""

// Robolectric drops postUrl: this records it.
@Implements(WebView::class)
class PostRecordingWebView : ShadowWebView() {
    /**
     * Decodes the body with the default charset, so the tests compare plain text.
     */
    @Implementation
    fun postUrl(url: String, data: ByteArray) { posted = url + " " + String(data) }
}

/**
 * Every WebView these tests inflate gets the recording shadow.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostRecordingWebView::class])
class WebViewActivityTest {
    /**
     * Each pair becomes a string extra; setup() runs the activity through its start-up callbacks
     * before the test sees it.
     */
    private fun start(vararg extras: Pair<String, String>): Activity {
        val intent = Intent()
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    private fun Activity.web(id: Int) = findViewById<WebView>(id)

    /**
     * Gets the client the activity set on that WebView and reports the given URL as loaded.
     */
    private fun Activity.finishPage(id: Int, url: String) = shadowOf(web(id)).webViewClient.onPageFinished(web(id), url)

    private fun assertEnded(activity: Activity, url: String) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(url, shadowOf(activity).resultIntent.getStringExtra("FINISH_URL"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun openAccountLoadsUrlAndStepsBack() {
        val activity = start("WHO_AMI_I" to "OPEN_ACC_NAV", "URL" to "u")
        val web = activity.web(R.id.webContent)
        assertEquals("Open Account", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals("u", shadowOf(web).lastLoadedUrl)
        // Two history entries make the WebView able to go back, so the back icon steps back once
        // and leaves the activity open.
        shadowOf(web).pushEntryToHistory("a")
        shadowOf(web).pushEntryToHistory("b")
        activity.findViewById<View>(R.id.ivBackIcon).performClick()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
        // Close finishes even though history remains.
        activity.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fundsUpiPostsAndEndsOnListenUrl() {
        val activity = start("WHO_AMI_I" to "FUNDS_NAV", "URL" to "u", "DATA" to "amt=5", "LISTEN_URL" to "/ok")
        assertEquals(View.VISIBLE, activity.web(R.id.webViewFundsUpi).visibility)
        assertEquals("u amt=5", posted)
        // This URL does not end with "/ok" but still ends the activity, and the whole URL comes
        // back in FINISH_URL.
        activity.finishPage(R.id.webViewFundsUpi, "p/ok?id=7")
        assertEnded(activity, "p/ok?id=7")
    }

    @Test
    fun fundsUpiBackCancels() {
        val activity = start("WHO_AMI_I" to "FUNDS_NAV", "URL" to "u", "DATA" to "", "LISTEN_URL" to "/ok")
        // Back in this mode sets RESULT_CANCELED rather than stepping back.
        activity.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun boReportsGetsWithoutDataAndPostsWithIt() {
        val get = start("WHO_AMI_I" to "BO_REPORTS_NAV", "URL" to "u", "LISTEN_URL" to "/ok")
        assertEquals("BO Report", get.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("u", shadowOf(get.web(R.id.webContent)).lastLoadedUrl)
        // Back alone finishes here; a later finished page on the listen URL still sets RESULT_OK
        // with that URL.
        get.onBackPressed()
        assertTrue(get.isFinishing)
        get.finishPage(R.id.webContent, "p/ok")
        assertEnded(get, "p/ok")
        // With DATA present the same mode posts instead of loading.
        start("WHO_AMI_I" to "BO_REPORTS_NAV", "URL" to "u", "DATA" to "d=1")
        assertEquals("u d=1", posted)
    }

    @Test
    fun noExtrasOrUnknownModeShowsNothingAndIgnoresBack() {
        // With no mode or an unknown one, both WebViews stay GONE and back does nothing.
        for (activity in listOf(start(), start("WHO_AMI_I" to "OTHER", "URL" to "u"))) {
            assertEquals(View.GONE, activity.web(R.id.webContent).visibility)
            assertEquals(View.GONE, activity.web(R.id.webViewFundsUpi).visibility)
            activity.onBackPressed()
            assertFalse(activity.isFinishing)
        }
    }

    @Test
    fun emptyOrUnmatchedListenUrlDoesNotEnd() {
        // An empty listen URL does not match "p", nor does "/ok".
        val empty = start("WHO_AMI_I" to "FUNDS_NAV", "URL" to "u", "DATA" to "", "LISTEN_URL" to "")
        empty.finishPage(R.id.webViewFundsUpi, "p")
        val other = start("WHO_AMI_I" to "FUNDS_NAV", "URL" to "u", "DATA" to "", "LISTEN_URL" to "/ok")
        other.finishPage(R.id.webViewFundsUpi, "p")
        assertFalse(empty.isFinishing || other.isFinishing)
    }
}
