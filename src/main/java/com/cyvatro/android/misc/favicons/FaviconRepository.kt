/*
 * Persists Favicon records as JSON strings in a SharedPreferences file keyed by page URL, plus a
 * second file that maps icon URL to page URL, so a record can be found by either key. Raw bytes
 * are stored as Base64 and time as a decimal string. Each lookup and delete, and each save with a
 * non-empty page URL, calls checkDb first. If its marker file in the cache directory is missing,
 * checkDb clears both files, so clearing the app cache also drops stored favicons. Expired records
 * are removed when read.
 */
package com.cyvatro.android.misc.favicons

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.cyvatro.android.logging.SpLog
import com.cyvatro.android.misc.JsonHelper
import com.cyvatro.android.misc.storage.SharedPreferencesProvider
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

@Singleton
class FaviconRepository @Inject constructor(
        private val context: Application
) {
    /**
     * The !! makes construction throw if the provider returns null.
     */
    private val faviconPreferences = SharedPreferencesProvider.getCustomSharedPreferences(context,"favicons_cache", Context.MODE_PRIVATE)!!
    private val faviconLinkedPreferences = SharedPreferencesProvider.getCustomSharedPreferences(context, "favicons_cache_linked", Context.MODE_PRIVATE)!!


    internal fun getByUrl(url: String?): Favicon? {
        SpLog.logError("Favicon.getByUrl: $url")
        try {
            checkDb()
            if (TextUtils.isEmpty(url) || !faviconPreferences.contains(url)) {
                SpLog.log("Favicon.getByUrl: not found record $url")
                return null
            }

            val json = faviconPreferences.getString(url, null)
            if (TextUtils.isEmpty(json)) {
                SpLog.log("Favicon.getByUrl: not found record $url")
                return null
            }

            val jo = JSONObject(json)
            val newFavicon = Favicon()
            newFavicon.url = JsonHelper.getString(jo, "url")
            newFavicon.iconUrl = JsonHelper.getString(jo, "iconUrl")

            // time is parsed with toLong, and a malformed value is caught below and reads as a
            // miss.
            val time = JsonHelper.getString(jo, "time")
            if (!TextUtils.isEmpty(time)) {
                newFavicon.time = time!!.toLong()
            }

            val base64 = JsonHelper.getString(jo, "rawData")
            if (!TextUtils.isEmpty(base64)) {
                newFavicon.rawData = Base64.decode(base64, Base64.DEFAULT)
            }
            // Only the main entry is deleted here. The icon-URL link remains until getByIconUrl
            // finds it dangling.
            if (newFavicon.isExpired()) {
                // delete
                deleteByUrl(url)
                return null
            }

            return newFavicon

        } catch (e: Throwable) {
            SpLog.logException(e)
            return null
        }

    }

    internal fun getByIconUrl(iconUrl: String): Favicon? {
        SpLog.logError("Favicon.getByIconUrl: $iconUrl")
        checkDb()
        // With no link, url is null. getByUrl then returns null and the link cleanup below finds
        // nothing to remove.
        val url = faviconLinkedPreferences.getString(iconUrl, null)
        val result = getByUrl(url)
        // A link whose target is missing or expired is removed together with whatever it points
        // to.
        if (result == null) {
            deleteByIconUrl(iconUrl)
        }
        return result
    }

    internal fun saveAsJson(favicon: Favicon) {
        SpLog.logError("Favicon.saveAsJson: ${favicon.url}")
        try {
            // A record without a page URL has no key, so it is dropped.
            if (TextUtils.isEmpty(favicon.url)) {
                SpLog.log("Favicon.saveAsJson: not saved, url is NULL")
                return
            }

            checkDb()

            val jo = JSONObject()
            jo.put("url", favicon.url)
            jo.put("iconUrl", favicon.iconUrl)
            jo.put("time", favicon.time.toString())

            val rawData = favicon.rawData
            // Null or empty raw data is omitted, which is how miss records are stored. Reading one
            // back leaves rawData unset.
            if (rawData != null && rawData.isNotEmpty()) {
                jo.put("rawData", Base64.encodeToString(rawData, Base64.DEFAULT))
            }

            SpLog.logError("Favicon.save: " + favicon.url + ": " + jo.toString())
            // Both writes use apply, which commits asynchronously, and they are two separate edits
            // across the two files.
            faviconPreferences.edit().putString(favicon.url, jo.toString()).apply()
            faviconLinkedPreferences.edit().putString(favicon.iconUrl, favicon.url).apply()

        } catch (e: Throwable) {
            SpLog.logException(e)
        }

    }

    internal fun deleteByUrl(url: String?) {
        SpLog.logError("Favicon.deleteByUrl: ${url}")
        checkDb()
        try {
            if (TextUtils.isEmpty(url) || !faviconPreferences.contains(url)) {
                return
            }
            faviconPreferences.edit().remove(url).apply()

        } catch (e: Throwable) {
            SpLog.logException(e)
        }

    }

    /**
     * Removes the link first, then the page record it pointed to.
     */
    fun deleteByIconUrl(iconUrl: String?) {
        SpLog.logError("Favicon.deleteByIconUrl: $iconUrl")
        checkDb()
        try {
            if (TextUtils.isEmpty(iconUrl) || !faviconLinkedPreferences.contains(iconUrl)) {
                SpLog.logError("Favicon.deleteByIconUrl: not found record")
                return
            }

            val url = faviconLinkedPreferences.getString(iconUrl, null)
            faviconLinkedPreferences.edit().remove(iconUrl).apply()

            deleteByUrl(url)

        } catch (e: Throwable) {
            SpLog.logException(e)
        }

    }

    fun checkDb() {
        val db = File(context.cacheDir, "favicons_cache.db")
        if (!db.exists()) {
            try {
                SpLog.logError("Favicon.clear")
                faviconPreferences.edit().clear().apply()
                faviconLinkedPreferences.edit().clear().apply()
                // A failure here is ignored, so the marker stays absent and the next call clears
                // both files again.
                db.createNewFile()
            } catch (ignore: Exception) {
            }

        }
    }
}
