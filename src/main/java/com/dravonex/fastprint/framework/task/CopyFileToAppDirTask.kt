/*
 * Copies the file behind a Uri into a CertCache folder under the app's external files directory
 * and shows a progress dialog while the copy runs. As an AsyncTask, it shows the dialog in
 * onPreExecute, copies the first Uri in doInBackground and, in onPostExecute, dismisses the dialog
 * and hands the new File to completionBlock. When the copy fails for any reason, the callback is
 * not called at all. The target name is reduced to its last path component and must resolve inside
 * the cache folder, and the reported size is checked against free space first.
 */
package com.dravonex.fastprint.framework.task

import android.app.ProgressDialog
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.os.StatFs
import android.provider.OpenableColumns
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal class CopyFileToAppDirTask constructor(
    private val context: Context,
    private val completionBlock: ((file: File?) -> Unit)
) : AsyncTask<Uri, Void, String?>() {

    private var mProgressDialog : ProgressDialog? = ProgressDialog(context)

    override fun onPreExecute() {
        super.onPreExecute()
        mProgressDialog?.setMessage("Please Wait..")
        mProgressDialog?.show()
    }

    override fun doInBackground(vararg uri: Uri): String? {
        return try {
            // Only the first Uri is copied. An IOException is logged and becomes null, while other
            // exceptions are not caught here.
            writeFileContent(uri[0])
        } catch (e: IOException) {
            Log.d("##", "Failed to copy file {}" + e.localizedMessage)
            null
        }
    }

    override fun onPostExecute(filePath: String?) {
        mProgressDialog?.dismiss()
        // A null path means the copy failed, and in that case completionBlock is skipped even
        // though its parameter type allows null.
        if (filePath != null){
            val file = File(filePath)
            completionBlock(file)
        }
    }

    @Throws(IOException::class)
    private fun writeFileContent(uri: Uri): String? {
        // If the provider gives no stream, nothing is created and the task ends with null.
        val source =  context.contentResolver.openInputStream(uri) ?: return null
        val appDir = File(context.getExternalFilesDir(null), "CertCache")
        // The folder must exist or be created. If both fail, the source is closed and null is
        // returned.
        if (appDir.exists() || appDir.mkdirs()) {
            val fileName = getFileName(uri)
            // Only the last name component is kept, e.g. "a/b/c.pdf" becomes "c.pdf"; a null name
            // becomes the text "null".
            val outFile = File(appDir, File(fileName.toString()).name)
            // This rejects names that resolve elsewhere: "..", for example, canonicalises to the
            // folder's parent, whose parent is not the folder.
            if (outFile.canonicalFile.parentFile != appDir.canonicalFile) {
                source.close()
                throw IOException("Invalid file name")
            }
            val outFilePath = outFile.absolutePath
            // Free space is measured on the data directory. An unknown size reads as 0 and always
            // passes this check.
            val fileSize = getSize(context, uri)
            val bytesAvailable = StatFs(Environment.getDataDirectory().path).availableBytes
            if (fileSize > bytesAvailable) {
                source.close()
                throw IOException("device have no enough storage")
            }
            // A fixed buffer, so a large file is copied a piece at a time.
            val buf = ByteArray(8192)
            var len: Int
            try {
                // Nesting the use blocks closes both streams whether the loop ends normally or
                // throws.
                source.use {
                    FileOutputStream(outFilePath).use { outputStream ->
                        while (source.read(buf).also { len = it } > 0) {
                            outputStream.write(buf, 0, len)
                        }
                    }
                }
            } catch (e: IOException) {
                // A failed copy leaves no partial file behind.
                outFile.delete()
                throw e
            }
            return outFilePath

        }
        source.close()
        return null
    }

    /**
     * Returns 0 when the provider gives no row or a null size.
     */
    fun getSize(context: Context, uri: Uri): Int {
        var result = 0
        context.contentResolver.query(uri, null, null, null, null, null).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (!cursor.isNull(sizeIndex)) {
                    // The size is read as a string and parsed as an Int.
                    result = cursor.getString(sizeIndex).toInt()
                }
            }
        }
        return result
    }

    fun getFileName(uri : Uri): String? {
        var result: String? = null
        // Only content URIs are queried for a display name. Other schemes, or a missing row, fall
        // back to the URI path.
        if (uri.scheme == "content") {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            cursor.use { cursor ->
                if (cursor != null && cursor.moveToFirst()) {
                    result =
                        cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            }
        }
        if (result == null) {
            // The fallback takes the last path segment, e.g. "/docs/report.pdf" gives
            // "report.pdf". A URI with no path throws here.
            result = uri.path!!
            val cut = result.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        return result
    }
}
