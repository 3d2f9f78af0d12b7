/* Serves openDocument's files in cacheDir/documents read-only as content://<package>.downloads/<name>. */
package com.ciusoft.siteyonetim

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.ParcelFileDescriptor

import java.io.File
import java.net.URLConnection

class DownloadsProvider : ContentProvider() {
    override fun onCreate() = true

    /**
     * Opens the URI's last path segment inside cacheDir/documents, read-only whatever mode asks
     * for; a missing file makes ParcelFileDescriptor.open throw FileNotFoundException.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(
        File(File(context!!.cacheDir, "documents"), uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY
    )

    /**
     * Guessed from the name's extension alone: fatura.pdf gives application/pdf, and an unknown
     * extension gives null.
     */
    override fun getType(uri: Uri): String? = URLConnection.guessContentTypeFromName(uri.lastPathSegment)

    /**
     * The table calls do nothing: null for query and insert, zero rows for update and delete.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
}
