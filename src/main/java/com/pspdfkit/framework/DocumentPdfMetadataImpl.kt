/*
 * Reads and writes a document's PDF info-dictionary metadata. Reads of arbitrary keys go straight
 * to the native metadata through MetadataConverters, while the named getters read strings from
 * metadataMap, a cache that set keeps in step for the keys listed in infoKeys. Every write funnels
 * through set, which rejects writes when not writable, then writes the native value, updates the
 * cache and flags unsaved changes under the instance lock. Dates are stored as strings via
 * NativeDateUtilities and keywords as one comma-joined string.
 */
package com.pspdfkit.framework

import android.text.TextUtils
import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentPdfMetadata
import com.pspdfkit.framework.jni.NativeDateUtilities
import java.util.Date
import java.util.HashMap

internal class DocumentPdfMetadataImpl(
    document: InternalPdfDocument, isReadOnly: Boolean
) : DocumentMetadataHolder(document, isReadOnly), DocumentPdfMetadata {

    /**
     * Reads the native metadata rather than metadataMap, so keys outside infoKeys are reachable
     * too.
     */
    override fun get(key: String): PdfValue? {
        val nativeValue = metadata.getFromPDF(key, 0)
        return MetadataConverters.nativeToPdfValue(nativeValue)
    }

    override fun set(key: String, value: PdfValue?) {
        // Checked before taking the lock, so a read-only holder throws without touching the native
        // data or the cache.
        if (!isWritable) {
            throw UnsupportedOperationException("Document metadata are read-only!")
        }

        synchronized(this) {
            metadata.setInPDF(key, MetadataConverters.pdfValueToNative(value), 0)
            // Only keys in infoKeys are mirrored into metadataMap, which the named getters read; a
            // null value removes the entry so those getters then return null.
            if (key in infoKeys) {
                if (value == null) {
                    metadataMap.remove(key)
                } else {
                    val stringValue = value.string
                    metadataMap[key] = stringValue
                }
            }
            // Set on every successful write, even if the value is unchanged.
            unsavedChanges = true
        }
    }

    override fun getTitle(): String? {
        return metadataMap["Title"]
    }

    /**
     * A null title becomes a null PdfValue, which set treats as removing the entry.
     */
    override fun setTitle(title: String?) {
        set("Title", title?.let { PdfValue(it) })
    }

    override fun getAuthor(): String? {
        return metadataMap["Author"]
    }

    override fun setAuthor(author: String?) {
        set("Author", author?.let { PdfValue(it) })
    }

    override fun getSubject(): String? {
        return metadataMap["Subject"]
    }

    override fun setSubject(subject: String?) {
        set("Subject", subject?.let { PdfValue(it) })
    }

    override fun getKeywords(): List<String>? {
        val keywordValue = metadataMap["Keywords"] ?: return null
        var keywords = mutableListOf<String>()
        // Trailing empty entries are dropped before filtering the remaining ones.
        for (keyword in keywordValue.split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
            // For "a , b,,c, " the split gives [a, b, "", c, ""]; the trailing "" is dropped and
            // the middle "" is skipped here, giving [a, b, c].
            if (!TextUtils.isEmpty(keyword)) {
                keywords.add(keyword)
            }
        }
        // An empty stored string yields null, while a string of only commas such as ",," yields an
        // empty list.
        return if (keywordValue.count() == 0) null else keywords
    }

    override fun setKeywords(keywords: List<String?>?) {
        // A null or empty list clears the Keywords entry instead of storing an empty string.
        if (keywords == null || keywords.isNullOrEmpty()) {
            set("Keywords", null)
            return
        }
        val sb = StringBuilder()
        for (i in 0 until keywords.size) {
            // Null or empty entries are skipped; a comma follows each kept entry except the one at
            // the last index, so ["a", "b"] becomes "a,b".
            if (!TextUtils.isEmpty(keywords[i])) {
                sb.append(keywords[i])
                if (i < keywords.size - 1) {
                    sb.append(",")
                }
            }
        }

        set("Keywords", PdfValue(sb.toString()))
    }

    override fun getCreator(): String? {
        return metadataMap["Creator"]
    }

    override fun setCreator(creator: String?) {
        set("Creator", creator?.let { PdfValue(it) })
    }

    override fun getProducer(): String? {
        return metadataMap["Producer"]
    }

    override fun setProducer(producer: String?) {
        set("Producer", producer?.let { PdfValue(it) })
    }

    override fun getCreationDate(): Date? {
        val creationDateString = metadataMap["CreationDate"] ?: return null
        // The stored string is parsed back into a Date by NativeDateUtilities.
        return NativeDateUtilities.stringToPdfDate(creationDateString)
    }

    override fun setCreationDate(creationDate: Date?) {
        // Null clears the entry; otherwise the Date is formatted into the string form that
        // getCreationDate parses back.
        if (creationDate == null) {
            set("CreationDate", null)
            return
        }

        set("CreationDate", PdfValue(NativeDateUtilities.pdfDateToString(creationDate)))
    }

    override fun getModificationDate(): Date? {
        val modificationDateString = metadataMap["ModDate"] ?: return null
        return NativeDateUtilities.stringToPdfDate(modificationDateString)
    }

    override fun setModificationDate(modificationDate: Date?) {
        if (modificationDate == null) {
            set("ModDate", null)
            return
        }

        set("ModDate", PdfValue(NativeDateUtilities.pdfDateToString(modificationDate)))
    }

    override fun getMetadata(): MutableMap<String, PdfValue> {
        val result = HashMap<String, PdfValue>()
        // Keys and values are read under the lock so a concurrent set cannot interleave; keys
        // whose value converts to null are left out, and the returned map is a new HashMap, so
        // edits to it do not reach the document.
        synchronized(this) {
            val keys = metadata.getTopLevelKeysFromPDF(0)
            for (key in keys) {
                val nativeValue = metadata.getFromPDF(key, 0)
                val convertedValue = MetadataConverters.nativeToPdfValue(nativeValue) ?: continue
                result[key] = convertedValue
            }
            return result
        }
    }

    companion object {

        // Info dictionary keys whose values are mirrored in metadataMap.
        private val infoKeys = listOf("Title", "Author", "Subject", "Keywords",
                "Creator", "Producer", "CreationDate", "ModDate")
    }
}
