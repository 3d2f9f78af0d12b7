/* The app's only screen: the Flutter engine draws it and sends its calls to [handler]. */
package com.ciusoft.siteyonetim

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import app.bridge.NativeTask

import h1.h_2

import java.security.KeyStore

import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

class MainActivity : Activity() {
    lateinit var handler: NativeTask

    /** The caller of pickDocument that waits for the picker's result. */
    var pendingResult: h_2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(
            NotificationChannel("ciusoft_aidat", getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT)
        )
        handler = NativeTask(0, this, manager)
    }

    /** Answers the waiting pickDocument caller once: null when cancelled, else the file's mime and Base64. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val result = pendingResult
        if (requestCode != 51 || result == null) return
        pendingResult = null
        val uri = data?.data
        if (resultCode != RESULT_OK || uri == null) return result.c(null)
        val bytes = contentResolver.openInputStream(uri)!!.use { stream -> stream.readBytes() }
        result.c(mapOf("mime" to contentResolver.getType(uri), "base64" to Base64.encodeToString(bytes, Base64.NO_WRAP)))
    }

    companion object {
        /** The AES key of the session token, created in the Android key store on first use. */
        fun sessionKey(): SecretKey {
            val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            (store.getKey("session", null) as SecretKey?)?.let { key -> return key }
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            generator.init(
                KeyGenParameterSpec.Builder("session", KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build()
            )
            return generator.generateKey()
        }
    }
}
