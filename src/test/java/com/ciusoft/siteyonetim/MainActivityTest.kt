/*
 * Tests MainActivity by sending method calls straight to its handler, as the Flutter engine would,
 * and checking the answers recorded by Reply. They cover the notification channel and
 * notifications, the prompt flag and encrypted session token in the "secure" preferences, document
 * picking and sharing through DownloadsProvider, URL opening and failure answers. AndroidKeyStore
 * is registered first because the token's key comes from that provider.
 */
package com.ciusoft.siteyonetim

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import app.bridge.NativeTask
import h1.h_2
import h1.j_2
import keystore.AndroidKeyStore
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.Security

/**
 * Records each answer in order, so a test can check both what was answered and how many times.
 */
class Reply : h_2 {
    val got = ArrayList<Any?>()
    override fun a() { got += "not implemented" }
    override fun b(code: String, message: String?, details: Any?) { got += "error $code" }
    override fun c(value: Any?) { got += value }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    lateinit var activity: MainActivity

    @Before fun start() {
        // addProvider does nothing when the provider is already installed, so repeated tests don't
        // stack it.
        Security.addProvider(AndroidKeyStore())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun send(method: String, args: Any? = null) = Reply().also { reply -> activity.handler.g(j_2(method, args), reply) }

    fun call(method: String, args: Any? = null) = send(method, args).got

    val prefs get() = activity.getSharedPreferences("secure", Context.MODE_PRIVATE)

    @Test fun startCreatesChannelAndHandler() {
        // The handler keeps the NotificationManager as its payload, so tests read posted
        // notifications through it.
        assertNotNull((activity.handler.payload as NotificationManager).getNotificationChannel("ciusoft_aidat"))
        assertEquals(NativeTask::class.java, activity.handler.javaClass)
    }

    @Test fun promptSeenOnceMarked() {
        assertEquals(listOf(false), call("notificationPromptSeen"))
        assertEquals(listOf(null), call("markNotificationPromptSeen"))
        assertEquals(listOf(true), call("notificationPromptSeen"))
    }

    @Test fun notifyPostsOnlyWithGrantAndReplacesBySameId() {
        val posted = shadowOf(activity.handler.payload as NotificationManager)
        val args = mapOf("title" to "Aidat", "body" to "Ödeme günü", "id" to "a")
        assertEquals(listOf(null), call("notify", args))
        // Without POST_NOTIFICATIONS, notify still answers null but posts nothing.
        assertEquals(0, posted.size())
        shadowOf(activity).grantPermissions(POST_NOTIFICATIONS)
        call("notify", args)
        call("notify", args)
        // The same id twice leaves one notification, because the second replaces the first.
        val notification = posted.allNotifications.single()
        assertEquals("ciusoft_aidat", notification.channelId)
        assertEquals("Aidat", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Ödeme günü", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("ic_notification", activity.resources.getResourceEntryName(notification.smallIcon.resId))
        call("notify", args + ("id" to "b"))
        assertEquals(2, posted.size())
    }

    @Test fun tokenIsStoredEncryptedAndRemovedByNull() {
        assertEquals(listOf(null), call("writeToken", "gizli-oturum"))
        val stored = prefs.getString("session", null)!!
        // The stored value must have two colon-separated parts and must not hold the token in
        // plain text.
        assertEquals(2, stored.split(":").size)
        assertFalse(stored.contains("gizli"))
        assertEquals(listOf("gizli-oturum"), call("readToken"))
        call("writeToken", null)
        assertEquals(listOf(null), call("readToken"))
    }

    @Test fun corruptTokenClearsSecurePreferences() {
        call("markNotificationPromptSeen")
        prefs.edit().putString("session", "bozuk").commit()
        assertEquals(listOf(null), call("readToken"))
        // A value that can't be read gives null and clears the whole secure preferences, including
        // the prompt flag set at the start.
        assertTrue(prefs.all.isEmpty())
    }

    @Test fun pickDocumentAnswersTheWaitingCallerOnce() {
        val first = send("pickDocument")
        val screen = shadowOf(activity)
        // A second call while one waits answers busy at once.
        assertEquals(listOf("error busy"), call("pickDocument"))
        val request = screen.nextStartedActivityForResult
        // 51 is the request code that onActivityResult accepts.
        assertEquals(51, request.requestCode)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        assertEquals(listOf("image/jpeg", "image/png", "application/pdf"), request.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        // The file is written where DownloadsProvider looks, so the picked URI can be opened.
        File(activity.cacheDir, "documents").apply { mkdirs() }.resolve("fatura.pdf").writeBytes(byteArrayOf(1, 2, 3))
        val picked = Intent().setData(Uri.parse("content://com.ciusoft.siteyonetim.downloads/fatura.pdf"))
        screen.receiveResult(request.intent, Activity.RESULT_OK, picked)
        screen.receiveResult(request.intent, Activity.RESULT_OK, picked)
        // The duplicate result is ignored because pendingResult was already cleared; bytes 1, 2, 3
        // encode as "AQID".
        assertEquals(listOf(mapOf("mime" to "application/pdf", "base64" to "AQID")), first.got)

        val cancelled = send("pickDocument")
        screen.receiveResult(screen.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(null), cancelled.got)
        shadowOf(activity.application).checkActivities(true)
        // With checkActivities on, no picker can start, so each call answers native_error; the
        // second is not busy, so no caller is left waiting.
        repeat(2) { assertEquals(listOf("error native_error"), call("pickDocument")) }
    }

    @Test fun openDocumentSharesItThroughTheProvider() {
        val bytes = byteArrayOf(37, 80, 68, 70)
        assertEquals(listOf(null), call("openDocument", mapOf("mime" to "application/pdf", "base64" to Base64.encodeToString(bytes, Base64.NO_WRAP))))
        // The started activity carries the share intent in EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertTrue(uri.toString().matches(Regex("content://com\\.ciusoft\\.siteyonetim\\.downloads/acme-dekont-\\d+\\.pdf")))
        // Reading the URI back through the provider must give the same bytes and the PDF type.
        assertArrayEquals(bytes, activity.contentResolver.openInputStream(uri)!!.use { stream -> stream.readBytes() })
        assertEquals("application/pdf", activity.contentResolver.getType(uri))
    }

    @Test fun openUrlOpensOnlyHttpsMailtoAndTel() {
        for (url in listOf("https://acme.example", "mailto:yonetim@acme.example", "tel:+905550000000")) {
            assertEquals(listOf(null), call("openUrl", url))
            val view = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to url, view.action to view.dataString)
        }
        assertEquals(listOf(null), call("openUrl", "http://acme.example"))
        // An http URL is refused quietly: null answer and no activity started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test fun unknownMethodAndBadArgument() {
        assertEquals(listOf("not implemented"), call("deleteAccount"))
        // A wrong argument type is answered as native_error, not thrown.
        assertEquals(listOf("error native_error"), call("notify", "not a map"))
    }
}
