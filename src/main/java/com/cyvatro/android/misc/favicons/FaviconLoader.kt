/*
 * Produces a bitmap for a page URL for an image-loading request handler. It tries the repository
 * cache first, then runs a FaviconParser whose callback validates URLs, looks up icons already
 * stored by icon URL, performs HTTP GETs and turns downloaded bytes into a Favicon. A favicon
 * found on the network is saved. When none is found, a record without raw data is saved under the
 * page URL, so later calls hit the cache instead of the network. Dependencies are field-injected,
 * so instances come from getInstance, which injects them before returning.
 */
package com.cyvatro.android.misc.favicons

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestHandler
import com.cyvatro.android.di.getAppInjector
import com.cyvatro.android.logging.SpLog
import com.cyvatro.android.misc.Connection
import com.cyvatro.android.misc.MiscMethods
import com.cyvatro.android.misc.UrlUtils
import com.cyvatro.android.misc.drawables.SPDrawableTools
import java.io.ByteArrayOutputStream
import java.net.URL
import javax.inject.Inject
import okhttp3.DummyAuth

@SuppressLint("NewApi")
class FaviconLoader {
    @Inject
    lateinit var connection: Connection
    @Inject
    lateinit var faviconRepository: FaviconRepository

    /**
     * A single callback object is shared by every FaviconParser that load creates, and it reaches
     * the injected repository through this instance.
     */
    private val callback = object : FaviconParser.FaviconParserCallback {

        // Any failure here (empty bytes, an image that cannot be decoded, a zero or negative
        // dimension) is logged and turned into null rather than thrown to the parser.
        override fun onSaveIcon(srcUrl: String, iconUrl: String?, byteBuffer: ByteArray): Favicon? {
            try {
                if (byteBuffer == null || !byteBuffer.isNotEmpty()) {
                    throw RuntimeException("Empty response $iconUrl")
                }
                val bitmap = SPDrawableTools.createBitmap(byteBuffer!!) ?: throw RuntimeException("Cannot decode icon $iconUrl")

                val height = bitmap.height
                val width = bitmap.width

                if (height <= 0 || width <= 0) {
                    throw RuntimeException("Wrong icons sizes $iconUrl")
                }

                val favicon = Favicon()
                favicon.rawData = byteBuffer
                favicon.iconUrl = iconUrl
                favicon.url = srcUrl
                favicon.time = System.currentTimeMillis()
                return favicon

            } catch (e: Throwable) {
                logging("onSaveIcon fail: ${e.message}")
                return null
            }
        }

        // An icon already stored for some page is reused through the icon-URL link without a
        // request; only a miss goes to httpGet.
        override fun loadIconFromWeb(iconUrl: String): ResultWrap? {
            if (!validUrl(iconUrl)) {
                return null
            }

            val favicon = faviconRepository.getByIconUrl(iconUrl)

            return if (favicon != null) {
                ResultWrap(favicon.iconUrl!!, favicon.rawData!!)
            } else httpGet(iconUrl)
        }

        override fun httpGet(url: String): ResultWrap? {
            try {
                if (!validUrl(url)) {
                    return null
                }

                val connection = MiscMethods.createConnection(url, 5000)
                connection.requestMethod = "GET"
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36")
                // getHeaderPair returns the header as an array: element 0 is the name and element
                // 1 is the value.
                val host = DummyAuth.getHeaderPair()
                connection.setRequestProperty(host[0], host[1])
                connection.instanceFollowRedirects = true

                val serverResponseCode = connection.responseCode

                // Non-2xx responses still yield a body: the error stream, or the input stream when
                // there is none. Such bytes are returned just like a successful body.
                val `is` = if (serverResponseCode >= 200 && serverResponseCode < 300) {
                    connection.inputStream
                } else {
                    connection.errorStream ?: connection.inputStream
                }

                val out = ByteArrayOutputStream()
                try {
                    MiscMethods.fastCopy(`is`, out)
                } catch (e: Exception) {
                    `is`?.close()
                    connection.disconnect()
                    throw e
                }

                `is`?.close() ?: throw NullPointerException()

                // The connection's URL is reported instead of the url argument, because with
                // redirects followed it can differ.
                return ResultWrap(connection.url.toString(), out.toByteArray())
            } catch (e: Exception) {
                SpLog.logException(url, e)
                return null
            }

        }

        // Every finishing code becomes a Fail carrying that code.
        override fun onFinishResult(srcUrl: String, code: Int): ParserResult {
            return ParserResult.Fail(code)
        }

        override fun logging(msg: String) {
            SpLog.logError("FaviconParser: $msg")
        }
    }

    /**
     * A URL is valid only if UrlUtils accepts it as a web URL and java.net.URL parses it with a
     * non-empty host. A parse exception gives false.
     */
    fun validUrl(url: String): Boolean {
        return try {
            if (!UrlUtils.isWebUrl(url)) {
                return false
            }
            val parsedUrl = URL(url)
            !TextUtils.isEmpty(parsedUrl.host)
        } catch (ignore: Exception) {
            false
        }

    }

    @SuppressLint("StaticFieldLeak")
    fun loadFavicon(url: String, timeoutS: Int): RequestHandler.Result? {
        // A zero or negative timeout returns null at once, before any cache lookup.
        if (timeoutS <= 0) {
            return null
        }

        if (!validUrl(url)) {
            return null
        }
        // A cached record whose bitmap is null, such as a stored miss, returns null without going
        // to the network until the repository drops it as expired.
        val cached: Favicon? = faviconRepository.getByUrl(url)
        if(cached != null) {
            val bitmap = cached.bitmap
            if(bitmap != null) return RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK)
        } else {
            return loadFromWeb(url, timeoutS)
        }
        return null
    }


    internal fun loadFromWeb(url: String, timeoutS: Int) : RequestHandler.Result? {
        // Without connectivity nothing is saved, so the next call tries again.
        if (connection.isConnection) {
            try {
                val favicon = load(url, timeoutS)
                if (favicon != null) {
                    // The record is saved before the result is built. If its bitmap is null, the
                    // exception is caught below and null is returned, but the record stays stored.
                    faviconRepository.saveAsJson(favicon)
                    return RequestHandler.Result(favicon.bitmap ?: throw NullPointerException(), Picasso.LoadedFrom.NETWORK)
                } else {
                    // no favicon found, remember the miss
                    val noneFavicon = Favicon()
                    noneFavicon.rawData = null
                    // The page URL is also used as the icon URL, so the repository's link file
                    // maps this URL to itself.
                    noneFavicon.iconUrl = url
                    noneFavicon.url = url
                    noneFavicon.time = System.currentTimeMillis()
                    faviconRepository.saveAsJson(noneFavicon)
                }
            } catch (e: Throwable) {
                SpLog.logException(e)
            }
        }
        return null
    }

    internal fun load(url: String, timeoutS: Int): Favicon? {
        // The cast is reached only when success is true.
        val result = FaviconParser(url, callback).startFaviconSearch(timeoutS)
        return if (result.success) {
            (result as ParserResult.Success).favicon
        } else null
    }

    companion object {
        fun getInstance(ctx: Context): FaviconLoader {
            val fl = FaviconLoader()
            ctx.getAppInjector().inject(fl)
            return fl
        }
    }
}
