package com.dravonex.fastprint.models

import com.dravonex.fastprint.framework.utils.DateFormatUtils
import com.dravonex.fastprint.framework.utils.DocumentUtils
import com.google.gson.JsonObject
import org.apache.commons.io.FilenameUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

data class OneDriveMetaFile(private val obj: JsonObject) : MetaFile {
    override fun getTitle(): String {
        return obj.get("name")?.asString ?: ""
    }

    override fun getUniqeFileName(): String {
        // A new value on every call, a random UUID, the current millis, a dot and the extension of
        // the title, so callers that need one stable name must keep the first result.
        return "${UUID.randomUUID()}${System.currentTimeMillis()}.${FilenameUtils.getExtension(title)}"
    }

    override fun getUpdateDate(): String {
        // Prefer the last modification time, fall back to the creation time.
        val madeAt = obj.get("lastModifiedDateTime")?.asString
            ?: obj.get("createdDateTime")?.asString

        // When neither timestamp field is present, the current time is shown instead.
        val ms = if (madeAt != null) {
            parseIsoToMillis(madeAt)
        } else {
            System.currentTimeMillis()
        }
        return DateFormatUtils.format(Date(ms))
    }

    override fun getFileType(): Int {
        return DocumentUtils.getFileType(title)
    }

    override fun isFolder(): Boolean {
        // Counts as a folder only when the "folder" key exists and is not JSON null; its contents
        // are not inspected.
        return obj.get("folder") != null && !obj.get("folder").isJsonNull
    }

    override fun getEditLink(): String? {
        return obj.get("webUrl")?.asString
    }

    override fun getObject(): Any = obj

    private fun parseIsoToMillis(iso: String): Long {
        // ISO-8601 timestamps, with or without milliseconds, read as UTC.
        val patterns = arrayOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss'Z'"
        )
        // Patterns are tried in order and the first one that parses wins. Each failure is
        // swallowed and the next pattern is tried.
        for (p in patterns) {
            try {
                // A new formatter is made on each attempt, so no SimpleDateFormat instance is
                // shared between calls or threads.
                val fmt = SimpleDateFormat(p, Locale.US)
                fmt.timeZone = TimeZone.getTimeZone("UTC")
                val parsed = fmt.parse(iso)
                if (parsed != null) return parsed.time
            } catch (_: Exception) {
            }
        }
        // Fallback: use now
        return System.currentTimeMillis()
    }
}
