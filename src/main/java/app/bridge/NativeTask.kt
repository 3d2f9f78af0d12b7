/*
 * Bundles several unrelated callbacks into one class, where the kind, target and payload given at
 * construction decide what each interface method does. a deletes or flags stored events through
 * the store reached from a j_2, and b builds a value from a device fact or runs a component
 * factory inside a trace section. c and d forward to or edit shared objects. g answers named calls
 * from the main activity: notification settings, posting notifications, an encrypted session
 * token, picking and sharing documents, and opening links. Most branches of g reply at once, while
 * pickDocument leaves its result on the activity.
 */
package app.bridge

import A0.f_2
import A0.u_2
import A0.z_2

import V.j_2

import W.i_2

import X.b_2

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Trace
import android.util.Base64

import com.ciusoft.siteyonetim.MainActivity
import com.ciusoft.siteyonetim.R
import com.google.firebase.FirebaseCommonRegistrar

import i1.k_2

import java.io.File
import java.io.FileOutputStream

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec

import w0.a_2
import w0.c_2
import w0.h_2

/**
 * Shared callback implementation; [kind] selects which behaviour runs and how
 * [target] and [payload] are interpreted.
 */
class NativeTask(val kind: Int, val target: Any?, val payload: Any?) : k_2, c_2, a_2, f_2, b_2 {
    /**
     * Kind 4 reads payload as a list of event ids and deletes those rows in one statement. Every
     * other kind reads payload as a map and records each entry through e on the store, widening
     * the Int value to Long.
     */
    override fun a(): Any? = when (kind) {
        4 -> (target as j_2).let { dbOperator ->
            val events = payload as ArrayList<String>
            val store = dbOperator.c
            // An empty id list skips compiling and running the delete entirely.
            if (events.iterator().hasNext()) {
                // i_2.g renders the id list, and that text is joined straight into the SQL string.
                val statement = "DELETE FROM events WHERE _id in " + i_2.g(events)
                store.a().compileStatement(statement).execute()
            }
            // Both branches return null, so the caller gets no data back.
            null
        }
        else -> (target as j_2).let { dbOperator -> (payload as HashMap<String, Int>).forEach { entry ->
            dbOperator.i.e(entry.value.toLong(), S.c_2.INVALID_PAYLOD, entry.key)
        }
            null
        }
    }

    override fun b(container: z_2): Any? = when (kind) {
        3 -> (target as String).let { organizationId ->
                val request = payload as u_2
                val context = container.a(Context::class.java) as Context
                // request.e picks the fact: 20 gives a form-factor label, 19 the minSdk, 18 the
                // targetSdk, and any other value the installer package.
                val value = when (request.e) {
                    20 -> when {
                        // Features are tested in order, so a device reporting both television and
                        // watch is labelled tv. A device with no matching feature gets an empty
                        // string.
                        context.packageManager.hasSystemFeature("android.hardware.type.television") -> "tv"
                        context.packageManager.hasSystemFeature("android.hardware.type.watch") -> "watch"
                        context.packageManager.hasSystemFeature("android.hardware.type.automotive") -> "auto"
                        context.packageManager.hasSystemFeature("android.hardware.type.embedded") -> "embedded"
                        else -> ""
                    }

                    // If application info is null, orEmpty turns the result into an empty string
                    // instead of the text "null".
                    19 -> context.applicationInfo?.minSdkVersion?.toString().orEmpty()
                    18 -> context.applicationInfo?.targetSdkVersion?.toString().orEmpty()
                    else -> {
                        // A null installer name gives an empty string. Otherwise the name passes
                        // through FirebaseCommonRegistrar.a first.
                        val installer = context.packageManager.getInstallerPackageName(context.packageName)
                        if (installer != null) FirebaseCommonRegistrar.a(installer) else ""
                    }
                }
                // The chosen value is paired with the id held in target.
                U0.a_2(organizationId, value)
            }

        else -> (target as String).let { sectionName -> val component = payload as A0.c_2
            // endSection sits in finally, so the section opened here is closed even if the factory
            // throws.
            try { Trace.beginSection(sectionName); component.f.b(container) } finally { Trace.endSection() } }
    }

    override fun c(task: h_2) {
        (target as S0.h_2).a(payload as Intent)
    }

    override fun d(task: h_2): Any? = (target as S0.k_2).let { map ->
        val requestId = payload as String
        // Removal runs under the map's lock so it cannot interleave with other code synchronized
        // on it. The task argument is returned unchanged.
        synchronized(map) { map.b.remove(requestId); task }
    }

    override fun g(call: h1.j_2, result: h1.h_2) {
        val activity = target as MainActivity
        val manager = payload as NotificationManager
        try {
            when (call.f) {
                "notificationPromptSeen" -> {
                    val prefs = activity.getSharedPreferences("secure", Context.MODE_PRIVATE)
                    // A missing flag reads as false, so the prompt counts as unseen until
                    // markNotificationPromptSeen runs.
                    return result.c(prefs.getBoolean("notificationPromptSeen", false))
                }
                "markNotificationPromptSeen" -> {
                    activity.getSharedPreferences("secure", Context.MODE_PRIVATE).edit()
                        .putBoolean("notificationPromptSeen", true).apply()
                    return result.c(null)
                }
                "notify" -> {
                    val args = call.g as Map<*, *>
                    // Tapping the notification relaunches MainActivity. FLAG_IMMUTABLE is required
                    // for PendingIntents from API 31 on.
                    val intent = PendingIntent.getActivity(
                        activity,
                        0,
                        Intent(activity, MainActivity::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    // A missing or non-string title or body falls back to fixed default text.
                    val notification = Notification.Builder(activity, "ciusoft_aidat").setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(args["title"] as? String ?: "Acme Site Yönetim")
                        .setContentText(args["body"] as? String ?: "Yeni bildiriminiz var.")
                        .setVisibility(Notification.VISIBILITY_PRIVATE).setAutoCancel(true)
                        .setContentIntent(intent).build()
                    // Below API 33 posting needs no runtime permission. From 33 on, the
                    // notification is dropped without notice when POST_NOTIFICATIONS is not
                    // granted, yet the call still reports success.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                        // The id string's hash becomes the notification id. The same id, or no id
                        // at all, therefore replaces the earlier notification instead of adding
                        // another.
                        manager.notify((args["id"] as? String ?: "aidat").hashCode(), notification)
                    }
                    return result.c(null)
                }
                "readToken" -> {
                    val stored = activity.getSharedPreferences("secure", Context.MODE_PRIVATE).getString("session", null)
                        ?: return result.c(null)
                    return try {
                        // Stored as "<iv>:<ciphertext>", both Base64 encoded.
                        val segments = stored.split(":")
                        // Decryption needs the key from sessionKey and the IV that writeToken
                        // stored. 128 is the GCM tag length in bits.
                        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                        cipher.init(Cipher.DECRYPT_MODE, MainActivity.sessionKey(), GCMParameterSpec(128, Base64.decode(segments[0], Base64.NO_WRAP)))
                        result.c(String(cipher.doFinal(Base64.decode(segments[1], Base64.NO_WRAP)), Charsets.UTF_8))
                    } catch (e: Exception) {
                        // Any failure, such as a missing separator, bad Base64 or a tag mismatch,
                        // clears the whole secure preferences file, notificationPromptSeen
                        // included, and replies null.
                        activity.getSharedPreferences("secure", Context.MODE_PRIVATE).edit().clear().apply()
                        result.c(null)
                    }
                }
                "writeToken" -> {
                    val token = call.g as String?
                    val edit = activity.getSharedPreferences("secure", Context.MODE_PRIVATE).edit()
                    // A null token removes the session. Otherwise the cipher picks a fresh IV,
                    // which is stored in front of the ciphertext.
                    if (token == null) edit.remove("session") else {
                        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                        cipher.init(Cipher.ENCRYPT_MODE, MainActivity.sessionKey())
                        val iv = Base64.encodeToString(cipher.iv, Base64.NO_WRAP)
                        val ciphertext = Base64.encodeToString(cipher.doFinal(token.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
                        edit.putString("session", "$iv:$ciphertext")
                    }
                    edit.apply()
                    return result.c(null)
                }
                "pickDocument" -> {
                    // Only one picker may be open at a time, so a second call while a result is
                    // pending fails with busy.
                    if (activity.pendingResult != null) return result.b("busy", "Dosya seçici zaten açık.", null)
                    // The result is kept on the activity and is not answered in this branch.
                    activity.pendingResult = result
                    val picker = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png", "application/pdf"))
                    // g ends here without calling result.
                    return try { activity.startActivityForResult(picker, 51) } catch (e: Exception) { activity.pendingResult = null; throw e }
                }
                "openDocument" -> {
                    val args = call.g as Map<*, *>
                    val mime = args["mime"] as String
                    // Any mime other than pdf or png gets a jpg extension, but the share intent
                    // still carries the given mime.
                    val extension = when (mime) { "application/pdf" -> "pdf"; "image/png" -> "png"; else -> "jpg" }
                    val folder = File(activity.cacheDir, "documents").apply { mkdirs() }
                    // The millisecond timestamp keeps file names distinct between calls.
                    val file = File(folder, "acme-dekont-${System.currentTimeMillis()}.$extension")
                    val bytes = Base64.decode(args["base64"] as String, Base64.NO_WRAP)
                    FileOutputStream(file).use { stream -> stream.write(bytes) }
                    // The content Uri uses the package name plus .downloads as authority and the
                    // file name as its only path segment. The read-grant flag lets the chosen app
                    // open it.
                    val uri = Uri.Builder().scheme("content").authority("${activity.packageName}.downloads").appendPath(file.name).build()
                    val share = Intent(Intent.ACTION_SEND).setType(mime).putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    activity.startActivity(Intent.createChooser(share, "Dekontu aç veya kaydet"))
                    return result.c(null)
                }
                "openUrl" -> {
                    val uri = Uri.parse(call.g as String)
                    // Only https, mailto and tel are opened. Any other scheme, http and a null
                    // scheme included, is ignored but still reported as success.
                    if (uri.scheme in listOf("https", "mailto", "tel")) activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    return result.c(null)
                }
                else -> return result.a()
            }
        } catch (e: Exception) {
            // Failed casts, missing arguments and platform exceptions all map to the same
            // native_error reply.
            result.b("native_error", "İşlem tamamlanamadı.", null)
        }
    }
}
