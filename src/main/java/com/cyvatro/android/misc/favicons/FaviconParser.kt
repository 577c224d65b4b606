/*
 * Finds and saves a favicon for a page URL. It fetches the page, scans its link tags for icon
 * entries, and tries each candidate in order of closeness to a requested size, then falls back to
 * favicon.ico. If nothing works on that page, it climbs to the parent path, and then to the parent
 * domain, and repeats until an icon is saved or no shorter URL remains. All network access,
 * saving, logging and final result reporting go through the FaviconParserCallback supplied at
 * construction. targetUrl stays fixed for the whole search and is the key passed to the save and
 * finish callbacks.
 */
package com.cyvatro.android.misc.favicons

import android.text.TextUtils
import android.util.Base64
import com.selvalix.spdb.iface.constants.LinkCompare
import com.cyvatro.android.logging.SpLog
import com.cyvatro.android.misc.CustomStringSplitter
import com.cyvatro.android.misc.UrlUtils
import java.util.regex.Pattern

/**
 * One instance serves one search: targetUrl is the page whose icon is wanted, even while the
 * search is fetching parent URLs.
 */
internal class FaviconParser(
    val targetUrl: String,
    val callback: FaviconParserCallback
) {

    /**
     * Returns the first successful parse; otherwise returns whatever callback.onFinishResult
     * produces for the failure code.
     */
    fun startFaviconSearch(requestedSize:Int): ParserResult {
        callback.logging("Try find icon for: $targetUrl")
        val faviconParams = callback.httpGet(targetUrl);

        // data and resultIconUrl carry the page to parse into the next loop pass; resultIconUrl is
        // the URL reported by the fetch, not necessarily the one requested.
        var data = faviconParams?.data
        var resultIconUrl = faviconParams?.url

        if (data == null || data.isEmpty()) {
            return callback.onFinishResult(targetUrl, RESULT_URL_NOT_EXIST)
        }

        callback.logging("Original URL: ${resultIconUrl!!}")

        // Holds every parent URL already fetched, so revisiting one skips the network call and
        // moves further up.
        val alreadyProcessedUrls = HashSet<String>()
        while (true) {
            var result = RESULT_NOT_FOUND_FOR_THIS_URL

            // data is null when the pass only walks upward past an already-seen URL, so parsing is
            // skipped.
            if (data != null && data!!.isNotEmpty()) {
                try {
                    val parserResult = parse(resultIconUrl!!, String(data!!, Charsets.UTF_8), requestedSize)

                    if (parserResult.success)
                    {
                        return parserResult
                    }
                    result = parserResult.code
                } catch (e: Exception) {
                    SpLog.logException(e)
                }
            }

            // Only the two "not found" codes lead on to a parent URL; any other code is reported
            // and the loop starts over with the same data.
            if (result != RESULT_NOT_FOUND_FOR_THIS_LIMITS && result != RESULT_NOT_FOUND_FOR_THIS_URL) {
                callback.onFinishResult(targetUrl, RESULT_UNEXPECTED_ERROR)
                continue
            }

            val url = resultIconUrl!!

            val index = url!!.indexOf("://")
            val origin = url!!.substring(0, index + 3)
            val trimmedUrl = url!!.substring(origin.length, url!!.length)
            val postFix = if (trimmedUrl.toLowerCase().startsWith("www.")) "www." else ""
            val striped = url!!.substring(origin.length + postFix.length, url!!.length).trimEnd('/')
            val parts = CustomStringSplitter.splitString(striped, "/")

            val newUrl = if (parts.size > 1 && !isRoot(url!!)) {
                val shortPost = if (postFix.isEmpty()) "" else "www."
                StringBuilder("" + origin + shortPost).apply {
                    for (i in 0 until parts.size - 1) {
                        append(parts[i])
                        append("/")
                    }
                }.also {
                    callback.logging("New URL1: ${it}")
                }
            } else {
                val end = url!!.indexOf("/", url!!.indexOf("://") + 3).let {
                    if (it == -1) {
                        url!!.length
                    } else {
                        it
                    }
                }
                val originX =
                    url!!.substring(origin.length + (postFix.let { if (it.isBlank()) 0 else 4 }), end)
                originX.indexOf(".").let {
                    originX.substring(it + 1, originX.length)
                }.let {
                    if (it.indexOf(".") == -1) {
                        callback.logging("Not possible to parse URL")

                        return callback.onFinishResult(targetUrl, RESULT_NOT_FOUND_FOR_THIS_URL)
                    }

                    StringBuilder("" + origin + (if (postFix.isEmpty()) "" else "www.") + it).also {
                        callback.logging("New URL2: ${it}")
                    }
                }
            }

            if (!validUrl(newUrl.toString())) {
                callback.logging("Not valid url: ${newUrl}")

                return callback.onFinishResult(targetUrl, RESULT_NOT_FOUND_FOR_THIS_URL)
            } else if (alreadyProcessedUrls.contains(newUrl.toString())) {
                if (resultIconUrl != newUrl.toString()) {
                    data = null
                    resultIconUrl = newUrl.toString()
                    callback.logging("URL already happens: ${newUrl}")
                    continue
                }
            } else {
                callback.logging("Try find icon for: ${newUrl}")
                alreadyProcessedUrls.add(newUrl.toString())
                // The fetched body replaces data and is parsed at the top of the next pass.
                val faviconParams2 = callback.httpGet(newUrl.toString());
                data = faviconParams2?.data
                val parameters = faviconParams2?.url
                resultIconUrl = faviconParams2?.url
                callback.logging("Actual Urls: ${newUrl} ${parameters}")
                // A redirect to a URL with a different depth or a mismatching comparison is logged
                // only. The fetched page is still parsed next pass, and resultIconUrl falls back
                // to the requested URL if the response gave none.
                if (!isEqualsUrls(newUrl.toString(), parameters)) {
                    callback.logging("Not Equals Urls #2: ${parameters}  ${newUrl}")
                    resultIconUrl = resultIconUrl ?: newUrl.toString()
                    continue
                }

                // A fetch that landed on a root-level page is parsed on the next pass. A deeper
                // page is parsed on the next pass as well.
                if (isRoot(resultIconUrl)) {
                    callback.logging("Urls in root: ${resultIconUrl!!}")
                    continue
                }
                callback.logging("Equals Urls #2: ${resultIconUrl}  ${newUrl}")
                continue
            }
            return callback.onFinishResult(targetUrl, RESULT_NOT_FOUND_FOR_THIS_URL)
        }
    }

    /**
     * False if either URL is empty. Otherwise both URLs must have the same number of segments once
     * the scheme and the part after the last slash are removed, and LinkCompare.compareUrls with
     * the given mask must also agree.
     */
    private fun isEqualsUrls(url1: String?, url2: String?): Boolean {
        if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2)) {
            return false
        }

        // both urls must have the same number of path segments (without the last one)
        val origin2 = url2!!.substring(0, url2.indexOf("://") + 3)
        val trimmed2 = url2.substring(origin2.length, url2.length)
        val parts2 = CustomStringSplitter.splitString(trimmed2.substring(0, trimmed2.lastIndexOf("/").let { if (it != -1) it else trimmed2.length }), "/")

        val origin1 = url1!!.substring(0, url1.indexOf("://") + 3)
        val trimmed1 = url1.substring(origin1.length, url1.length)
        val parts1 = CustomStringSplitter.splitString(trimmed1.substring(0, trimmed1.lastIndexOf("/").let { if (it != -1) it else trimmed1.length }), "/")

        return parts1.size == parts2.size && LinkCompare.compareUrls(url1, url2, 0xFF000000L)
    }

    /**
     * Accepts only what UrlUtils.isWebUrl accepts and what java.net.URL parses with a non-empty
     * host. Any exception is logged and counts as invalid.
     */
    private fun validUrl(url: String): Boolean {
        try {
            if (!UrlUtils.isWebUrl(url)) {
                return false
            }

            val parsed = java.net.URL(url)
            if (TextUtils.isEmpty(parsed.host)) {
                return false
            }

            return true
        } catch (e: Exception) {
            SpLog.logException(e)
        }

        return false
    }

    private fun isRoot(url: String?): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }

        val origin = url!!.substring(0, url.indexOf("://") + 3)
        val trimmed = url.substring(origin.length, url.length)
        val end = trimmed.lastIndexOf("/").let { if (it != -1) it else trimmed.length }
        return CustomStringSplitter.splitString(trimmed.substring(0, end), "/").size == 1
    }

    /**
     * Tries the candidates from link tags in sorted order and returns the first icon that saves. A
     * candidate that fails for any reason, including a failed save, is skipped.
     */
    fun parse(srcUrl: String, html: String, requestedSize: Int): ParserResult {
        callback.logging("start parsing, srcUrl $srcUrl")
        val contentsPrepared = html.replace('\'', '"') // attribute values quoted with apostrophes are treated like double-quoted ones

        val rawLinks = ArrayList<IconLink>()
        // The pattern matches only lowercase "<link" and a tag that fits on one line, because "."
        // does not cross line breaks.
        run { // parse the raw list of LINKs
            val ma = patternLink.matcher(contentsPrepared)
            while (ma.find()) {
                parseLinkTag(ma.group(1), srcUrl)?.also {
                    rawLinks.add(it)
                }
            }
        }

        iconLinkSort(rawLinks, requestedSize).forEach { iconLink ->
            val result = handleIconUrl(iconLink.iconUrl)
            if (result.success)
            {
                return result as ParserResult.Success
            }
        }

        // fall back to /favicon.ico
        val actualResult = handleDefaultFavicon(srcUrl)
        if (actualResult.success)
        {
            return actualResult as ParserResult.Success
        }

        return ParserResult.Fail(RESULT_NOT_FOUND_FOR_THIS_URL)
    }

    /**
     * Loads the icon from the given url, or decodes it if it is an inline base64 data url,
     * and passes it to the callback for saving.
     */
    private fun handleIconUrl(iconUrl: String): ParserResult {
        callback.logging("Attempts to save icon: $iconUrl")

        val actualIconData: ByteArray?
        var resultIconUrl: String? = iconUrl

        if (iconUrl.startsWith("data:")) {
            actualIconData = try {
                val posSemi = iconUrl.toLowerCase().indexOf("base64")
                val content = iconUrl.substring(posSemi + "base64".length + 1, iconUrl.length)
                Base64.decode(content, Base64.DEFAULT)
            } catch (e: Exception) {
                SpLog.logException(e)
                null
            }
        } else {
            val faviconParams = callback.loadIconFromWeb(iconUrl);
            actualIconData = faviconParams?.data
            resultIconUrl = faviconParams?.url
        }

        if (actualIconData == null || actualIconData.isEmpty()) {
            callback.logging("Cannot load icon from WEB")
            return ParserResult.Fail(RESULT_NOT_FOUND_FOR_THIS_URL)
        }

        val actualFavicon = callback.onSaveIcon(targetUrl, resultIconUrl, actualIconData)
        if (actualFavicon != null) {
            callback.logging("Saved!")
            return ParserResult.Success(actualFavicon)
        }

        callback.logging("Cannot save icon")
        return ParserResult.Fail(RESULT_UNEXPECTED_ERROR)
    }

    /**
     * Tries the /favicon.ico next to the given page url.
     */
    private fun handleDefaultFavicon(iconUrl: String): ParserResult {
        callback.logging("Default favicon")
        val schemeSplit = iconUrl.indexOf("://") + 3
        val slash = iconUrl.lastIndexOf("/", iconUrl.length).let { if (it == -1) iconUrl.length else (if (it > schemeSplit) it else iconUrl.length) }
        val baseUrl = iconUrl.substring(0, slash)
        return handleIconUrl("$baseUrl/favicon.ico")
    }

    /**
     * rel must equal one of these whole values, ignoring case. A rel such as "icon mask" does not
     * match.
     */
    private val iconTagsFull = arrayOf("icon", "shortcut icon", "apple-touch-icon")

    /**
     * httpGet fetches pages and loadIconFromWeb fetches icon bytes, and each reports its data with
     * a URL. onFinishResult turns a failure code into the value the search returns.
     */
    interface FaviconParserCallback {
        fun onSaveIcon(url: String, iconUrl: String?, data: ByteArray): Favicon?
        fun onFinishResult(url: String, result: Int) : ParserResult
        fun logging(message: String)
        fun httpGet(url:String) : ResultWrap?
        fun loadIconFromWeb(url:String) : ResultWrap?
    }

    /**
     * Returns null when the tag is not an icon, has no usable href, or declares a square size
     * above maxPossibleIconSize. Only attribute names written exactly in lowercase are read.
     */
    private fun parseLinkTag(tag: String, srcUrl: String): IconLink? {
        callback.logging("parseLinkTag: $tag")

        var rel: String? = null
        var hrefRaw: String? = null
        var sizesRaw: String? = null

        val attrs = parseHtmlTagAttributes(tag)
        for (attr in attrs) {
            when (attr.key) {
                "href" -> hrefRaw = attr.value
                "rel" -> rel = attr.value
                "sizes" -> sizesRaw = attr.value
            }
        }

        var r = false
        for (it2 in iconTagsFull) {
            if (it2.equals(rel, true)) {
                r = true
                break
            }
        }

        if (!r) {
            return null
        }

        val href = resolveHref(hrefRaw, srcUrl)
        if (href == null || href.isEmpty()) {
            return null
        }

        val sizes = resolveSizes(sizesRaw)
        if (sizes != null && sizes > maxPossibleIconSize) {
            return null
        }

        return IconLink(href, sizes)
    }

    fun resolveHref(rawHref: String?, srcUrl: String): String? {
        var href = rawHref
        if (href == null || href.isEmpty()) {
            return null
        }

        if (href.startsWith("//")) {
            href = "${srcUrl.substring(0, srcUrl.indexOf("://"))}:${href}"
        }

        if (href.startsWith("http://") || href.startsWith("https://")) {
            return href
        }

        return absoluteURL(srcUrl, href)
    }

    /**
     * Returns the first square WxH entry that parses. "16x16 32x32" gives 16, while "16x32" or
     * "any" give null. A bare "x" matches with two empty groups, fails toInt and is skipped.
     */
    private fun resolveSizes(rawSizes: String?): Int? {
        if (rawSizes == null || rawSizes.isEmpty()) {
            return null
        }

        val ma = patternSizes.matcher(rawSizes)
        while (ma.find()) {
            val w = ma.group(1)
            val h = ma.group(2)
            if (w == h) {
                try {
                    val size = w.toInt()
                    return size
                } catch (ignored: NumberFormatException) {
                }
            }
        }

        return null
    }

    /**
     * Reads only double-quoted values, which is why parse first turns apostrophes into quotes. A
     * repeated attribute keeps the last value it was given.
     */
    fun parseHtmlTagAttributes(tag: String): Map<String, String> {
        val attrs = LinkedHashMap<String, String>()

        val ma = patternTagAttributes.matcher(tag)
        while (ma.find()) {
            val key = ma.group(1)
            val value = ma.group(2)
            attrs[key] = value
        }

        return attrs
    }

    /**
     * Puts sizes at or above the request first, smallest first, then smaller ones, largest first,
     * then unsized links in their original order. For a request of 48 and sizes 16, 64, 32, null,
     * 192, the order is 64, 192, 32, 16, null.
     */
    fun iconLinkSort(list: List<IconLink>, requestedSize: Int): List<IconLink> {
        val bigIconLinks = list.filter {
            val size = it.size ?: return@filter false
            requestedSize <= size
        }.sortedBy {
            it.size!!
        }

        val smallIconLinks = list.filter {
            val size = it.size ?: return@filter false
            size < requestedSize
        }.sortedByDescending {
            it.size!!
        }

        val unknownSize = list.filter {
            it.size == null
        }

        return bigIconLinks + smallIconLinks + unknownSize
    }

    /**
     * Drops a leading "${...}" prefix up to the first '}' before resolving against the base URL.
     */
    private fun absoluteURL(base: String, hrefPre: String): String {
        val href = if (hrefPre.startsWith("\${")) {
            val index = hrefPre.indexOf('}')
            hrefPre.substring(index + 1)
        } else {
            hrefPre
        }

        return resolveUrl(base, href)
    }

    companion object {
        /**
         * Codes passed to onFinishResult and carried by ParserResult.Fail.
         */
        val RESULT_OK = 0
        var RESULT_NOT_FOUND_FOR_THIS_LIMITS = 1
        var RESULT_URL_NOT_EXIST = 2
        var RESULT_NOT_FOUND_FOR_THIS_URL = 3
        var RESULT_UNEXPECTED_ERROR = 4

        /**
         * Declared icon sizes above this are discarded in parseLinkTag. Links without a declared
         * size are kept.
         */
        private var maxPossibleIconSize = 1024

        private val patternLink = Pattern.compile("<link(.*?)>")
        private val patternSizes = Pattern.compile("(\\d*)[xX](\\d*)")
        private val patternTagAttributes = Pattern.compile("(\\w*?)=\"(.*?)\"")
    }



}
