package com.ciusoft.siteyonetim

import android.app.NotificationManager
import app.bridge.NativeTask
import h1.h_2
import h1.j_2
import keystore.AndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.security.Security

/** Records each reply as the engine would see it. */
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
        Security.addProvider(AndroidKeyStore())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun call(method: String, args: Any? = null) = Reply().also { reply -> activity.handler.g(j_2(method, args), reply) }.got

    @Test fun startCreatesChannelAndHandler() {
        assertNotNull((activity.handler.payload as NotificationManager).getNotificationChannel("ciusoft_aidat"))
        assertEquals(NativeTask::class.java, activity.handler.javaClass)
    }

    @Test fun tokenRoundTrip() {
        assertEquals(listOf(null), call("writeToken", "abc"))
        assertEquals(listOf("abc"), call("readToken"))
    }
}
