/*
 * Loads site favicons into ImageViews through its own Picasso instance, whose single request
 * handler accepts every request and passes the URI and iconSize to FaviconLoader on a
 * single-thread executor. At construction it indexes bundled drawables named "favicon_*". If the
 * network load fails, getDrawableForUrl matches the URL's host and base domain against that index
 * for a fallback icon. Callers should check shouldAbort first, and it reads the field-injected
 * settingsPref, so injection must be finished before use.
 */
package com.cyvatro.android.misc.favicons

import android.app.Application
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import com.eset.passwordmanager.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.RequestHandler
import com.cyvatro.android.R.drawable
import com.cyvatro.android.core.preferences.SettingsPref
import com.cyvatro.android.logging.SpLog
import com.cyvatro.android.misc.UrlUtils
import com.cyvatro.android.misc.drawables.SPDrawableTools
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class IconToViewLoader @Inject constructor(private val context: Application) {

  @Inject
  lateinit var settingsPref: SettingsPref

  /**
   * Synchronized because it is filled in init and read from Picasso callbacks; a resource
   * "favicon_github" is stored under the key "_github".
   */
  private val resourcesNamesAndIds = Collections.synchronizedMap(HashMap<String, Int>())
  private val iconSize: Int
  private val picasso: Picasso

  companion object {
    fun getHost(url: String?): String {
      if (url == null || url.length == 0) {
        return ""
      }

      // Find the host part by stripping leading scheme, and trailing port, path, etc.
      val startIndex = if (url.indexOf("//") != -1) url.indexOf("//") + 2 else 0
      val endIndex = if (url.indexOf('/', startIndex) >= 0) url.indexOf('/', startIndex) else url.length
      val portIndex = url.indexOf(':', startIndex)
      return url.substring(startIndex, if (portIndex in 1..endIndex - 1) portIndex else endIndex)
    }

    /**
     * Returns the base domain for the given host name.  Note that this
     * does not know anything about the set of registered domains, so e.g. for
     * "maps.google.com" it will return "google.com", not "com", even though "com"
     * is the actual registered domain.
     */
    fun getBaseDomain(host: String): String {
      val separator = '.'
      val startIndex = host.indexOf(separator)
      val nextIndex = host.lastIndexOf(separator)
      var currentIndex = startIndex
      var lastIndex = 0

      // Walks the dots until the next one is the last, e.g. "maps.google.com": start 4, last dot
      // 11, lastIndex becomes 5, so "google.com"; hosts with zero or one dot are returned
      // unchanged.
      while (currentIndex < nextIndex) {
        lastIndex = currentIndex
        currentIndex = host.indexOf(separator, ++lastIndex)
      }

      return if (lastIndex > 0) {
        host.substring(lastIndex)
      } else {
        host
      }
    }
  }

  init {
    iconSize = context.resources.getDimensionPixelSize(R.dimen.icon_size_in_preview)
    try {
      val classOfIcons = drawable::class.java
      val allDeclaredFields = classOfIcons.fields
      val resources = context.resources
      for (field in allDeclaredFields) {
        try {
          // Static int fields resolve directly; any field that fails here is logged and skipped
          // without ending the scan.
          val resId = field.getInt(null)
          val name = resources.getResourceEntryName(resId).toLowerCase()
          if (name.startsWith("favicon_")) {
            resourcesNamesAndIds["_" + name.replace("favicon_", "")] = resId
          }
        } catch (t: Throwable) {
          SpLog.logException(t)
        }
      }
    } catch (t: Throwable) {
      SpLog.logException(t)
    }

    picasso = Picasso.Builder(context)
        .defaultBitmapConfig(SPDrawableTools.format)
        .executor(Executors.newSingleThreadExecutor())
        .addRequestHandler(object : RequestHandler() {
          // Claims every request, so all loads from this Picasso instance go through
          // FaviconLoader.
          override fun canHandleRequest(data: Request): Boolean {
            return true
          }

          override fun load(request: Request, networkPolicy: Int): RequestHandler.Result? {
            return FaviconLoader.getInstance(this@IconToViewLoader.context).loadFavicon(request.uri.toString(), iconSize)
          }
        }).build()
  }

  fun loadFavicon(url: String?, imageView: ImageView) {
    if (shouldAbort(url)) {
      return
    }
    // Safe to assert because shouldAbort rejected null and empty URLs.
    url!!
    forUrl(url).into(imageView, object : Callback.EmptyCallback() {
      override fun onError(e: Exception?) {
        // If no bundled icon matches either, the view keeps whatever it showed before.
        getDrawableForUrl(url)?.let { imageView.setImageDrawable(it) }
      }
    })
  }

  fun forUrl(url: String?): RequestCreator =
      picasso.load(url).priority(Picasso.Priority.LOW).noPlaceholder()

  /**
   * Aborts for an empty URL, one UrlUtils rejects as a web URL, or when the user preference
   * disables favicon loading.
   */
  fun shouldAbort(url: String?): Boolean =
      TextUtils.isEmpty(url) || !UrlUtils.isWebUrl(url) || !settingsPref.faviconLoadingPreference.get()

  fun getDrawableForUrl(url: String?): Drawable? {
    return try {
      if (resourcesNamesAndIds.isEmpty()) return null
      try {
        val fieldName = getHost(url).replace('.', '_').toLowerCase()
        val fieldNameBaseDomain = getBaseDomain(getHost(url)).replace('.', '_').toLowerCase()
        var fullMatchDrawableRes: Drawable? = null
        var baseDomainMatchDrawableRes: Drawable? = null

        for (storedFieldName in resourcesNamesAndIds.keys) {
          // Key "_github" matches host "gist_github_com" by contains and "github_com" by prefix
          // without the underscore; a later matching key overwrites an earlier one, and HashMap
          // iteration order decides which wins.
          if (fieldName.contains(storedFieldName) || fieldName.startsWith(storedFieldName.substring(1))) {
            fullMatchDrawableRes = SPDrawableTools.getDrawable(context, resourcesNamesAndIds[storedFieldName]!!)
          }

          if (fieldNameBaseDomain.contains(storedFieldName) || fieldNameBaseDomain.startsWith(storedFieldName.substring(1))) {
            baseDomainMatchDrawableRes = SPDrawableTools.getDrawable(context, resourcesNamesAndIds[storedFieldName]!!)
          }
        }

        // A match on the full host is preferred over one on the base domain.
        fullMatchDrawableRes ?: baseDomainMatchDrawableRes
      } catch (e: Exception) {
        SpLog.logException(e)
        null
      }
    } catch (t: Throwable) {
      SpLog.logException(t)
      null
    }
  }
}
