/*
 * Keeps a set of blocked host names and decides, URL by URL, whether a web request may go ahead.
 * loadList gathers country and language codes in the background (from a geolocation lookup, the
 * SIM or network country, and the locales), then on the main thread fills adblockListProviders
 * with the general lists plus at most one regional group, and calls loadDate. loadDate seeds
 * hostList and starts one background download per provider. Each download goes through load, which
 * serves the body from the "adBlock" cache or revalidates it with Cache-Control, Expires,
 * Last-Modified and Etag headers, while fetchData stores new responses. isUrlAcceptable checks
 * hosts against hostList and counts blocks, and clearDb adds that count to a stored total, empties
 * hostList and prunes the cache.
 */
package com.cyvatro.android.misc.webcache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.filechooser.FileUtils;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.CustomStringSplitter;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.UrlUtils;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * hostList holds nothing until loadList has finished its background step and the provider
 * downloads started by loadDate have completed, so isUrlAcceptable allows almost everything before
 * then.
 */
public class AdBlock {

    /**
     * Number of requests blocked by isUrlAcceptable since the last clearDb, which adds it to the
     * stored "adblock_count" total and resets it to zero.
     */
    public long counter;
    /**
     * Wrapped in a synchronized set because every provider download in loadDate adds to it from
     * its own background task while isUrlAcceptable reads it. Entries are lower-cased host names
     * that must match a request host exactly.
     */
    public final Set<String> hostList = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Filled on the main thread in loadList's onPostExecute and read right after by loadDate on
     * the same thread. Each call to loadList appends the whole group again.
     */
    public final List<String> adblockListProviders = new ArrayList<>();

    /**
     * Only the block counter is set here. Lists are loaded later by loadList.
     */
    public AdBlock(Context context) {
        counter = 0;
    }

    /**
     * Runs in two phases. The background phase collects the codes, and the main-thread phase picks
     * the providers and starts their downloads through loadDate.
     */
    public void loadList(final Context context) {
        MiscMethods.executeTask(new AsyncTask<Void, Void, Void>() {

            // Lower-cased country and language codes in one set, written only in doInBackground
            // and read in onPostExecute. A locale of fr_CA, for example, adds both "ca" and "fr".
            public final HashSet<String> codes = new HashSet<>();

            @Override
            public Void doInBackground(Void... voids) {
                // The geolocation lookup is tried only while a connection is reported. Any failure
                // (timeout, non-200 status, bad JSON, missing key) is swallowed, so the
                // device-derived codes below are still used.
                if (InjectorKt.getLegacyInjector().getConnection().isConnection()) {
                    try {
                        HttpURLConnection connection = MiscMethods.createConnection("http://freegeoip.net/json/", 30000);
                        connection.setRequestMethod("GET");
                        connection.connect();
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = connection.getInputStream();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            MiscMethods.fastCopy(inputStream, baos);
                            inputStream.close();
                            // The body is decoded as UTF-8 JSON, and only its "country_code" value
                            // is kept, lower-cased with Locale.US so that case mapping does not
                            // depend on the device language.
                            String json = new String(baos.toByteArray(), "UTF-8");
                            JSONObject jsonObj = new JSONObject(json);
                            codes.add(jsonObj.getString("country_code").toLowerCase(Locale.US));
                        }
                    }catch (Exception e){}
                }
                // Device codes are added whether or not the lookup succeeded, so codes is never
                // empty here.
                codes.addAll(getUserCountry(context));
                // The app-level locale adds one more country and language pair. An empty country
                // adds an empty string, which matches none of the checks below.
                String country = CyvaTroApp.getLocale().getCountry().toLowerCase(Locale.US);
                String language = CyvaTroApp.getLocale().getLanguage().toLowerCase(Locale.US);
                codes.add(country);
                codes.add(language);
                return null;
            }

            // Set membership test on the exact lower-case code, used by the regional selection in
            // onPostExecute.
            public final boolean isMatched(String keyword) {
                return codes.contains(keyword);
            }

            // Runs on the main thread after doInBackground returns, so codes is complete when it
            // is read here.
            @Override
            public void onPostExecute(Void aVoid) {
                // General-purpose lists are added for every user, before any regional choice.
                adblockListProviders.add("https://raw.githubusercontent.com/StevenBlack/hosts/master/alternates/fakenews-gambling-porn/hosts");
                adblockListProviders.add("https://adaway.org/hosts.txt");
                adblockListProviders.add("http://pgl.yoyo.org/adservers/serverlist.php?hostformat=hosts&showintro=0&mimetype=plaintext");
                adblockListProviders.add("http://hosts-file.net/ad_servers.txt");

                adblockListProviders.add("https://raw.githubusercontent.com/notracking/hosts-blocklists/master/hostnames.txt");

                adblockListProviders.add("https://easylist-downloads.adblockplus.org/easylist.txt");
                adblockListProviders.add("https://easylist-downloads.adblockplus.org/abpindo+easylist.txt");
                adblockListProviders.add("https://easylist-downloads.adblockplus.org/advblock.txt");
                adblockListProviders.add("https://easylist-downloads.adblockplus.org/easyprivacy+easylist.txt");
                adblockListProviders.add("https://easylist-downloads.adblockplus.org/easyprivacy.txt");

                adblockListProviders.add("http://adblock.gardar.net/is.abp.txt");
                adblockListProviders.add("http://www.void.gr/kargig/void-gr-filters.txt");
                adblockListProviders.add("http://adblock.dajbych.net/adblock.txt");
                adblockListProviders.add("http://gurud.ee/ab.txt");
                adblockListProviders.add("http://pgl.yoyo.org/adservers/serverlist.php?hostformat");
                adblockListProviders.add("https://adblock.dk/block.csv");
                adblockListProviders.add("http://noads.it/filtri.txt");
                adblockListProviders.add("https://raw.githubusercontent.com/yous/YousList/master/youslist.txt");
                adblockListProviders.add("https://easylist-downloads.adblockplus.org/antiadblockfilters.txt");
                adblockListProviders.add("https://easylist-downloads.adblockplus.org/adwarefilters.txt");
                adblockListProviders.add("https://easylist-downloads.adblockplus.org/fanboy-annoyance.txt");

                adblockListProviders.add("http://www.kiboke-studio.hr/i-dont-care-about-cookies/abp/");
                adblockListProviders.add("https://easylist-downloads.adblockplus.org/malwaredomains_full.txt");
                adblockListProviders.add("https://raw.github.com/liamja/Prebake/master/obtrusive.txt");
                adblockListProviders.add("https://raw.githubusercontent.com/Dawsey21/Lists/master/adblock-list.txt");

                // Only the first matching code in this order adds a regional group. With codes
                // {"de", "fr"}, only the "fr" lists are added, because that branch is tested
                // first. Country and language codes share one set, so either kind can select a
                // branch.
                if (isMatched("fr")) {
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/liste_fr+easylist.txt");
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/liste_fr.txt");
                } else if (isMatched("it")) {
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/easylistitaly+easylist.txt");
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/easylistitaly.txt");
                } else if (isMatched("id")) {
                    adblockListProviders.add("https://raw.githubusercontent.com/ABPindo/indonesianadblockrules/master/subscriptions/abpindo.txt");
                } else if (isMatched("bg")) {
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/bulgarian_list+easylist.txt");
                    adblockListProviders.add("http://stanev.org/abp/adblock_bg.txt");
                } else if (isMatched("cn")) {
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/easylistchina+easylist.txt");
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/easylistchina.txt");
                } else if (isMatched("cz") || isMatched("sk")) {
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/easylistczechslovak+easylist.txt");
                    adblockListProviders.add("https://raw.github.com/tomasko126/easylistczechandslovak/master/filters.txt");
                } else if (isMatched("nl")) {
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/easylistdutch+easylist.txt");
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/easylistdutch.txt");
                } else if (isMatched("de")) {
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/easylistgermany+easylist.txt");
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/easylistgermany.txt");
                } else if (isMatched("il")) {
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/israellist+easylist.txt");
                    adblockListProviders.add("https://raw.githubusercontent.com/ABPIsrael/EasyListHebrew/master/EasyListHebrew.txt");
                } else if (isMatched("lt")) {
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/easylistlithuania+easylist.txt");
                    adblockListProviders.add("http://margevicius.lt/easylistlithuania.txt");
                } else if (isMatched("lv")) {
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/latvianlist+easylist.txt");
                    adblockListProviders.add("https://notabug.org/latvian-list/adblock-latvian/raw/master/lists/latvian-list.txt");
                } else if (isMatched("ar")) {
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/liste_ar+liste_fr+easylist.txt");
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/Liste_AR.txt");
                } else if (isMatched("ro")) {
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/rolist+easylist.txt");
                    adblockListProviders.add("http://www.zoso.ro/pages/rolist.txt");
                } else if (isMatched("ru")) {
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/ruadlist+easylist.txt");
                } else if (isMatched("es")) {
                    adblockListProviders.add("https://easylist-downloads.adblockplus.org/easylistspanish.txt");
                    adblockListProviders.add("http://abp.mozilla-hispano.org/nauscopio/filtros.txt");
                } else if (isMatched("jp")) {
                    adblockListProviders.add("https://raw.githubusercontent.com/k2jp/abp-japanese-filters/master/abpjf.txt");
                } else if (isMatched("hu")) {
                    adblockListProviders.add("https://raw.githubusercontent.com/szpeter80/hufilter/master/hufilter.txt");
                }
                // Must follow the provider list, because loadDate iterates adblockListProviders to
                // start the downloads.
                loadDate(context);
            }
        });
    }

    /**
     * Returns lower-cased codes from telephony and from the configured locales. Telephony failures
     * are swallowed, so the locale codes are still returned.
     */
    public Set<String> getUserCountry(Context context) {
        Set<String> userCodes = new HashSet<>();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // A two-letter SIM country is preferred. The network country is read only when the SIM
            // gives none and the phone is not CDMA. A missing telephony service throws on tm and
            // is caught.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                userCodes.add(simCountry.toLowerCase(Locale.US));
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network country is not used on CDMA devices
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    userCodes.add(networkCountry.toLowerCase(Locale.US));
                }
            }
        } catch (Exception e) {
        }

        // From Android N the configuration holds a LocaleList, and every locale in it adds its
        // country and language. Older versions expose a single locale. Locales without a country
        // add an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = context.getResources().getConfiguration().getLocales();
            for (int i = 0; i < localeList.size(); i++) {
                userCodes.add(localeList.get(i).getCountry().toLowerCase(Locale.US));
                userCodes.add(localeList.get(i).getLanguage().toLowerCase(Locale.US));
            }
        } else {
            userCodes.add(context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US));
            userCodes.add(context.getResources().getConfiguration().locale.getLanguage().toLowerCase(Locale.US));
        }
        return userCodes;
    }

    /**
     * Does blocking network requests for revalidation, so it must run off the main thread. Any
     * exception other than the per-entry IllegalStateException ends in the outer handler, which
     * removes the cache directory.
     */
    public void clearDb(Context context) {

        SharedPreferences sp = SharedPreferencesProvider.getCustomSharedPreferences(context);

        // Adds this session's count to the stored "adblock_count" total and writes it back.
        // counter then restarts from zero, so a later call adds only newly blocked requests.
        long countTemp = sp.getLong("adblock_count", 0) + counter;
        sp.edit().putLong("adblock_count", countTemp).apply();
        counter = 0;
        // Blocked hosts are dropped here. They come back only when loadList or loadDate runs
        // again.
        hostList.clear();
        try {
            // The 25 MB limit (26,214,400 bytes) is measured over the whole app cache directory,
            // not just "adBlock". When it is exceeded, the adBlock directory is deleted and the
            // method returns without checking any entry.
            if (getSize(context.getCacheDir()) > 1024 * 1024 * 25) {
                //pokud je velikost cache vetsi nez 25mb vymaz cele
                try {
                    File dir = new File(context.getCacheDir(), "adBlock");
                    if (dir.exists()) {
                        MiscMethods.deleteRecursive(dir);
                    }
                    return;
                } catch (Exception e) {
                }
            }

            // Each cached entry passes through up to four expiry checks (max-age, Expires,
            // Last-Modified, Etag) and stops at the first one that marks it expired. The 14-day
            // age limit applies last.
            for (CachedFile file : CachedFile.getAll(context, "adBlock")) {
                if (file != null) {
                    // Only IllegalStateException is caught per entry. Other errors escape to the
                    // outer Throwable handler and stop the loop.
                    try {

                        String headers = file.headers;
                        long time = file.time;
                        String url = file.url;

                            // The map is case-insensitive, so stored names like "cache-control" or
                            // "ETag" still match the lookups below. Unparsable headers leave the
                            // map empty, and then only the 14-day rule applies.
                            Map<String, String> requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                            try {
                                JSONObject obj = new JSONObject(headers);
                                Iterator<String> it = obj.keys();
                                while (it.hasNext()) {
                                    String k = it.next();
                                    String v = obj.getString(k);
                                    requestHeaders.put(k, v);
                                }
                            } catch (Exception e) {
                            }

                            boolean expired = false;

                            //kontrola integrity cache
                            String cacheControl = null;
                            if (!TextUtils.isEmpty(cacheControl = requestHeaders.get("Cache-Control"))) {
                                try {
                                    // Tokens are split on spaces. For "public, max-age=3600," the
                                    // token "max-age=3600," gives "3600,", which is not all
                                    // digits, so its last character is dropped to give 3600, and
                                    // the entry expires 3,600,000 ms after its stored time.
                                    String[] cacheControls = CustomStringSplitter.splitString(cacheControl.trim(), " ");
                                    for (String control : cacheControls) {
                                        if (control.startsWith("max-age")) {
                                            String ageString = CustomStringSplitter.splitString(control, "=")[1].trim();
                                            long maxAge = 0;
                                            if (!TextUtils.isDigitsOnly(ageString)) {
                                                ageString = ageString.substring(0, ageString.length() - 1);
                                            }
                                            maxAge = Long.parseLong(ageString);

                                            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                            calendar.setTime(new Date());
                                            long timeNow = calendar.getTime().getTime();

                                            // time is the stored creation time in milliseconds
                                            // since the epoch. Once expired, the later checks are
                                            // skipped, and the entry is deleted by URL.
                                            if (timeNow >= time + (maxAge * 1000)) { //jiz vyprsela cash zadost
                                                expired = true;
                                                CachedFile.deleteByUrl(context, "adBlock", url);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            if (!expired) { //zadost jiz vyprsela breakne kontrolu
                                String expires = null;
                                if (!TextUtils.isEmpty(expires = requestHeaders.get("Expires"))) {
                                    try {
                                        // Expires must use the RFC 1123 date form, parsed with an
                                        // English locale. An unparsable value is ignored, and the
                                        // entry is not treated as expired.
                                        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                                        Date lastModified = formatter.parse(expires);
                                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                        calendar.setTime(new Date());

                                        long timeNow = calendar.getTime().getTime(); //zjisti aktualni cas
                                        long time1 = lastModified.getTime();

                                        if (timeNow > time1) {
                                            try {
                                                CachedFile.deleteByUrl(context, "adBlock", url);
                                            } catch (Exception e) {
                                            }
                                            expired = true;
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            if (!expired) { //zadost jiz vyprsela breakne kontrolu
                                String lastModified = null;
                                // A conditional GET with the stored Last-Modified value. A 304
                                // reply replaces the stored headers with the fresh ones and keeps
                                // the data. A 200 reply deletes the entry without refetching it.
                                // Any other status or error leaves the entry as it is.
                                if (!TextUtils.isEmpty(lastModified = requestHeaders.get("Last-Modified"))) {
                                    try {
                                        HttpURLConnection connection = MiscMethods.createConnection(url, 30000);
                                        connection.setRequestMethod("GET");
                                        // HTTP header names are case-insensitive, so the
                                        // lower-case "if" prefix is sent as a normal
                                        // If-Modified-Since.
                                        connection.setRequestProperty("if-Modified-Since", lastModified);
                                        connection.connect();
                                        if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                                            JSONObject headerObj = new JSONObject();
                                            int i = 0;
                                            // Copies response headers by index, skipping the
                                            // keyless status line and stopping at the first empty
                                            // value.
                                            while (true) {
                                                String key = connection.getHeaderFieldKey(i);
                                                String value = connection.getHeaderField(i);
                                                if (TextUtils.isEmpty(value)) {
                                                    break;
                                                } else if (!TextUtils.isEmpty(key)) {
                                                    headerObj.put(key, value);
                                                }
                                                i++;
                                            }
                                            CachedFile cachedFile = CachedFile.getByUrl(context, "adBlock", url);
                                            if (cachedFile != null) {
                                                cachedFile.headers = headerObj.toString();
                                            }
                                            CachedFile.saveAsJson(context, "adBlock", cachedFile);
                                        } else if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                            CachedFile.deleteByUrl(context, "adBlock", url);
                                            connection.disconnect();
                                        }
                                    } catch (Exception e2) {
                                    }
                                }
                            }
                            if (!expired) { //zadost jiz vyprsela breakne kontrolu
                                String entity = null;
                                // Same revalidation as above, but it uses If-None-Match with the
                                // stored entity tag. It is reached only when the Last-Modified
                                // step did not mark the entry expired.
                                if (!TextUtils.isEmpty(entity = requestHeaders.get("Etag"))) {
                                    try {
                                        HttpURLConnection connection = MiscMethods.createConnection(url, 30000);
                                        connection.setRequestMethod("GET");
                                        connection.setRequestProperty("If-None-Match", entity);
                                        connection.connect();
                                        if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                                            JSONObject headerObj = new JSONObject();
                                            int i = 0;
                                            while (true) {
                                                String key = connection.getHeaderFieldKey(i);
                                                String value = connection.getHeaderField(i);
                                                if (TextUtils.isEmpty(value)) {
                                                    break;
                                                } else if (!TextUtils.isEmpty(key)) {
                                                    headerObj.put(key, value);
                                                }
                                                i++;
                                            }
                                            CachedFile cachedFile = CachedFile.getByUrl(context, "adBlock", url);
                                            if (cachedFile != null) {
                                                cachedFile.headers = headerObj.toString();
                                            }
                                            CachedFile.saveAsJson(context, "adBlock", cachedFile);
                                        } else if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                            CachedFile.deleteByUrl(context, "adBlock", url);
                                            connection.disconnect();
                                        }
                                    } catch (Exception e2) {
                                    }
                                }
                            }

                        if (!expired) {
                            // 14 days is 1,209,600,000 ms, which still fits in an int. This uses
                            // the originally stored time, so an entry refreshed by a 304 above is
                            // still deleted once it is older than 14 days.
                            if (Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime().getTime() - 1000 * 3600 * 24 * 14 > time) //vyprsi pokud je starsi nez 14 dnu
                                CachedFile.deleteByUrl(context, "adBlock", url);
                        }
                    } catch (IllegalStateException e) {
                    }
                }
            }
        } catch (Throwable throwable) {
            // Directory delete on java.io.File succeeds only when the directory is empty, so files
            // inside may remain after this.
            SpLog.logException(throwable);
            try{
                File dir = new File(context.getCacheDir(), "adBlock");
                if (dir.exists()) {
                    dir.delete();
                }
            }catch(Exception ee){}
        }
    }

    /**
     * Returns the body text of url, from the cache or the network, or null. addHeaders are sent on
     * every network request made here. When an expired entry is deleted, the recursive call finds
     * no entry and takes the plain-download branch, so the recursion goes at most one level deep.
     */
    public String load(Context context, String url, Map<String, String> addHeaders) {
        CachedFile cachedFile = CachedFile.getByUrl(context, "adBlock", url);
        if(cachedFile != null){
            // A case-insensitive map, so header names stored in any case match the lookups below.
            // If the stored headers do not parse, the map stays empty and the method reaches the
            // final return null.
            Map<String, String> requestProperties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            try {
                JSONObject obj = new JSONObject(cachedFile.headers);
                Iterator<String> it = obj.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    String v = obj.getString(k);
                    requestProperties.put(k, v);
                }
            } catch (Exception e) {
            }

            boolean needToUpdate = false;

            //kontrola integrity cache
            String cacheControl = null;
            if (!TextUtils.isEmpty(cacheControl = requestProperties.get("Cache-Control"))) {
                try {
                    String [] cacheControls = CustomStringSplitter.splitString(cacheControl.trim(), " ");
                    for (String control : cacheControls) {
                        if (control.startsWith("max-age")) {
                            long maxAge = 0;
                            // Commas are removed before parsing, so "max-age=600," gives 600. Any
                            // other non-digit suffix throws, the exception is caught, and the
                            // max-age check is skipped.
                            maxAge = Long.parseLong(CustomStringSplitter.splitString(control, "=")[1].replace(",", "").trim());
                            long timeNow = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime().getTime();

                            if (timeNow >= cachedFile.time + (maxAge*1000)) { //jiz vyprsela cash zadost
                                CachedFile.deleteByUrl(context, "adBlock", url);
                                return load(context, url, addHeaders);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (!needToUpdate) { //zadost jiz vyprsela breakne kontrolu
                String expires = null;
                // A future Expires date returns the cached bytes directly as UTF-8, with no
                // network request and no Last-Modified or Etag check. A past date deletes the
                // entry and downloads it again.
                if (!TextUtils.isEmpty(expires = requestProperties.get("Expires"))) {
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                        Date lastModified = formatter.parse(expires);
                        long timeNow = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime().getTime(); //zjisti aktualni cas

                        long time1 = lastModified.getTime();

                        if (timeNow > time1) {
                            try {
                                CachedFile.deleteByUrl(context, "adBlock", url);
                            } catch (Exception e) {
                            }
                            return load(context, url, addHeaders);
                        } else {
                            return new String(cachedFile.data, "UTF-8");
                        }
                    } catch (Exception e) {
                    }
                }
            }

            if (!needToUpdate) { //zadost jiz vyprsela breakne kontrolu
                String lastModified = null;
                // A conditional GET sends the caller's headers and then If-Modified-Since. A 304
                // reply refreshes the stored headers and returns the cached bytes. A 200 reply
                // returns the new body through fetchData, which leaves the existing entry
                // unchanged because one is already stored for this URL. Any other status falls
                // through to the Etag check.
                if (!TextUtils.isEmpty(lastModified = requestProperties.get("Last-Modified"))) {
                    try {
                        //zkus zkontrolovat
                        HttpURLConnection connection = MiscMethods.createConnection(url, 30000);
                        connection.setRequestMethod("GET");
                        if (addHeaders != null) {
                            for (String key : addHeaders.keySet()) {
                                connection.setRequestProperty(key, addHeaders.get(key));
                            }
                        }
                        connection.setRequestProperty("if-Modified-Since", lastModified);
                        connection.connect();
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                            //pokud je zadost aktualni
                            try {
                                JSONObject headerObj = new JSONObject();
                                int i = 0;
                                while (true) {
                                    String key = connection.getHeaderFieldKey(i);
                                    String value = connection.getHeaderField(i);
                                    if (TextUtils.isEmpty(value)) {
                                        break;
                                    } else if (!TextUtils.isEmpty(key)) {
                                        headerObj.put(key, value);
                                    }
                                    i++;
                                }
                                cachedFile.headers = headerObj.toString();
                                CachedFile.saveAsJson(context, "adBlock", cachedFile);
                            } catch (Exception e) {
                            }
                            return new String(cachedFile.data, "UTF-8");
                        } else if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            return fetchData(context, url, connection);
                        }
                    } catch (Exception e2) {
                        return null;
                    }
                }
            }
            if (!needToUpdate) { //zadost jiz vyprsela breakne kontrolu
                String entity = null;
                // Same as the Last-Modified step, but with If-None-Match. Any exception while
                // connecting or reading returns null.
                if (!TextUtils.isEmpty(entity = requestProperties.get("Etag"))) {
                    try {
                        HttpURLConnection connection = MiscMethods.createConnection(url, 30000);
                        connection.setRequestMethod("GET");
                        if (addHeaders != null) {
                            for (String key : addHeaders.keySet()) {
                                connection.setRequestProperty(key, addHeaders.get(key));
                            }
                        }
                        connection.setRequestProperty("If-None-Match", entity);
                        connection.connect();
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                            //pokud je zadost aktualni
                            try {
                                JSONObject headerObj = new JSONObject();
                                int i = 0;
                                while (true) {
                                    String key = connection.getHeaderFieldKey(i);
                                    String value = connection.getHeaderField(i);
                                    if (TextUtils.isEmpty(value)) {
                                        break;
                                    } else if (!TextUtils.isEmpty(key)) {
                                        headerObj.put(key, value);
                                    }
                                    i++;
                                }
                                cachedFile.headers = headerObj.toString();
                                CachedFile.saveAsJson(context, "adBlock", cachedFile);
                            } catch (Exception e) {
                            }
                            return new String(cachedFile.data, "UTF-8");
                        } else if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            return fetchData(context, url, connection);
                        }
                    } catch (Exception e2) {
                        return null;
                    }
                }
            }
        } else {
            // No cached entry, so a plain GET is made, and only a 200 reply produces a body. Any
            // other status reaches the final return null.
            try {
                HttpURLConnection connection = MiscMethods.createConnection(url, 30000);
                connection.setRequestMethod("GET");
                if (addHeaders != null) {
                    for (String key : addHeaders.keySet()) {
                        connection.setRequestProperty(key, addHeaders.get(key));
                    }
                }
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return fetchData(context, url, connection);
                }
            } catch (Exception e2) {
                return null;
            }
        }
        // Reached when the cached entry has no header that decides the result, or the server
        // answered with neither 200 nor 304. The cached bytes are not returned in that case.
        return null;
    }

    /**
     * Reads the whole response into memory and may store it as a new cache entry. It throws on
     * read failure or on an empty body, and load turns either into a null result.
     */
    public final String fetchData(Context context, String url, HttpURLConnection connection) throws Exception{
        InputStream inputStream = connection.getInputStream();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            MiscMethods.fastCopy(inputStream, baos);
        } catch (Exception e) {
            // The connection is closed only on a copy failure. The stream is closed in the finally
            // block in every case.
            connection.disconnect();
            throw e;
        } finally {
            inputStream.close();
        }
        byte[] data = baos.toByteArray();

        if (data == null || data.length == 0) {
            throw new RuntimeException("Empty response");
        }

        // true if the response must not be cached
        boolean skipCache = false;
        if (!TextUtils.isEmpty(connection.getHeaderField("Cache-Control")) && (connection.getHeaderField("Cache-Control").contains("no-cache") || connection.getHeaderField("Cache-Control").contains("no-store"))) {
            skipCache = true;
        } else if (!TextUtils.isEmpty(connection.getHeaderField("Expired"))) {
        } else if (!TextUtils.isEmpty(connection.getHeaderField("Etag"))) {
        } else if (!TextUtils.isEmpty(connection.getHeaderField("Last-Modified"))) {
        } else {
            skipCache = true;
        }

        // No entry replaces an existing one for the same URL. After a 200 revalidation reply the
        // old entry and headers stay as they were.
        if (!skipCache && CachedFile.getByUrl(context, "adBlock", url) == null) {
            CachedFile cachedFile = new CachedFile();
            cachedFile.data = data;
            cachedFile.url = url;
            // Milliseconds since the epoch, which does not depend on the calendar's time zone.
            // clearDb and load compare this value with max-age and the 14-day limit.
            cachedFile.time = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

            try {
                JSONObject headerObj = new JSONObject();
                int i = 0;
                // Copies the response headers by index. Index 0 is the status line, which has no
                // key and is skipped. The loop ends at the first empty value.
                while (true){
                    String key = connection.getHeaderFieldKey(i);
                    String value = connection.getHeaderField(i);
                    if(TextUtils.isEmpty(value)){
                        break;
                    } else if (!TextUtils.isEmpty(key)) {
                        headerObj.put(key, value);
                    }
                    i++;
                }
                cachedFile.headers = headerObj.toString();
            }catch (Exception e){
            }

            CachedFile.saveAsJson(context, "adBlock", cachedFile);
        }
        // The body is decoded as UTF-8 whether or not it was cached.
        return new String(data, "UTF-8");
    }



    /**
     * Seeds a fixed set of hosts, where the repeated entry collapses in the set, and then queues
     * one background download per provider. The downloads run independently, so hostList grows as
     * each one finishes.
     */
    public final void loadDate(final Context context) {
        hostList.add("coin-hive.com");
        hostList.add("azvjudwr.info");
        hostList.add("cnhv.co");
        hostList.add("coin-hive.com");
        hostList.add("gus.host");
        hostList.add("jroqvbvw.info");
        hostList.add("jsecoin.com");
        hostList.add("jyhfuqoh.info");
        hostList.add("kdowqlpt.info");
        hostList.add("listat.biz");
        hostList.add("lmodr.biz");
        hostList.add("mataharirama.xyz");
        hostList.add("minecrunch.co");
        hostList.add("minemytraffic.com");
        hostList.add("miner.pr0gramm.com");
        hostList.add("reasedoper.pw");
        hostList.add("xbasfbno.info");

        for (final String url : adblockListProviders) {
            AsyncTask asyncTask = new AsyncTask<Void, Void, Void>(){

                @Override
                public Void doInBackground(Void... voids) {
                    try {

                        // No extra headers are sent. A null or empty result (network failure,
                        // non-200 status, nothing cached) adds nothing for this provider.
                        String string = load(context, url, null);

                        if (TextUtils.isEmpty(string))
                            return null;

                        String[] urls = CustomStringSplitter.splitString(string.toLowerCase().replace("127.0.0.1", "").replace("0.0.0.0", "").replace("255.255.255.255", "").replace("\t", "\n").replace("\r", "\n"), "\n");
                        for (String url : urls) {
                            if (TextUtils.isEmpty(url)) {
                                continue;
                            }
                            url = url.trim();
                            if (TextUtils.isEmpty(url)
                                    || url.startsWith("#")
                                    || url.startsWith("!")
                                    || url.startsWith("localhost")
                                    || url.contains("::1")
                                    || url.startsWith("||")
                                    || !UrlUtils.isWebUrl("http://" + url.toLowerCase()))
                                continue;

                            hostList.add(url);
                        }
                    } catch (Throwable throwable) {
                        // In this catch block, url is the provider address, not the inner loop
                        // variable. A failed provider is logged, and the other downloads are not
                        // affected.
                        SpLog.logError("FAILED TO LOAD ADBLOCK TXT FOR " + url);
                    }
                    return null;
                }
            };
            // Connectivity is checked for each provider as it is queued. While offline that
            // provider's task is skipped, and it is not retried.
            if (InjectorKt.getLegacyInjector().getConnection().isConnection())
                MiscMethods.executeTask(asyncTask);
        }
    }


    /**
     * Returns true to allow a request and false to block it. URLs that fail isAccepted, and any
     * parsing error, are allowed. Matching is on the exact lower-cased host, so a sub-domain of a
     * listed host is allowed unless it is listed itself. Each block increments counter.
     */
    public boolean isUrlAcceptable(String url, Context context) {
        try{
            if(!isAccepted(url))
                return true;
            URL url1 = new URL(url);
            String host = url1.getHost().toLowerCase();
            boolean accept = hostList.contains(host);
            if(accept){
                counter++;
            }
            return !accept;
        } catch (Exception e){
            return true;
        }
    }

    /**
     * A URL qualifies only when it is non-empty, passes URLUtil.isValidUrl, and
     * FileUtils.getMimeType returns a non-null type for it.
     */
    public boolean isAccepted(String url){
        return !TextUtils.isEmpty(url) && URLUtil.isValidUrl(url) && FileUtils.getMimeType(url) != null;
    }

    /**
     * Sums file lengths recursively. listFiles returns null for a plain file, and then that file's
     * own length is used, so a directory counts as the sum of its contents.
     */
    private static long getSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

}
