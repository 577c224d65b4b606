/*
 * Stores and reads one cached download per URL as a JSON file. hash turns the URL into the file
 * name, saveAsJson writes the url, time, headers and base64 body, and read parses them back for
 * getByUrl and getAll. The methods that touch files are static synchronized on the class, so
 * saves, lookups, deletes and listings run one at a time within the process.
 */
package com.cyvatro.android.misc.webcache;

import android.content.Context;
import android.util.Base64;

import com.cyvatro.android.logging.SpLog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * A download kept in the app's cache: its URL, body, the time it was fetched (epoch millis) and
 * its response headers as a JSON object text. Each entry is one JSON file in
 * cacheDir/&lt;folder&gt;/, named after a hash of the URL.
 */
public class CachedFile {
    public String url;
    public byte[] data;
    public long time;
    public String headers;

    public static File getFolder(Context context, String folder) {
        return new File(context.getCacheDir(), folder);
    }

    public static File getFile(Context context, String folder, String url) {
        return new File(getFolder(context, folder), hash(url) + ".json");
    }

    /**
     * Produces 64 lowercase hex digits from SHA-256, where %02x prints each byte unsigned, for
     * example -1 as ff. If the digest fails, the decimal String hashCode is used instead, and that
     * can be negative.
     */
    public static String hash(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }

    public static synchronized void saveAsJson(Context context, String folder, CachedFile cachedFile) {
        try {
            File dir = getFolder(context, folder);
            // When the folder can't be created, the save is dropped silently.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            JSONObject json = new JSONObject();
            // org.json leaves out a key that is put with a null value, so a null url, headers or
            // data is absent from the file, and read turns it back into null.
            json.put("url", cachedFile.url);
            json.put("time", cachedFile.time);
            json.put("headers", cachedFile.headers);
            json.put("data", cachedFile.data != null ? Base64.encodeToString(cachedFile.data, Base64.NO_WRAP) : null);

            // The same URL always gives the same file name, so a save replaces the earlier entry
            // for that URL.
            FileOutputStream outputStream = new FileOutputStream(getFile(context, folder, cachedFile.url));
            try {
                outputStream.write(json.toString().getBytes("UTF-8"));
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            SpLog.logException(e);
        }
    }

    /**
     * Null when nothing is kept for the URL or the entry cannot be read.
     */
    public static synchronized CachedFile getByUrl(Context context, String folder, String url) {
        File file = getFile(context, folder, url);
        return file.exists() ? read(file) : null;
    }

    public static synchronized void deleteByUrl(Context context, String folder, String url) {
        File file = getFile(context, folder, url);
        if (file.exists()) {
            file.delete();
        }
    }

    public static synchronized List<CachedFile> getAll(Context context, String folder) {
        List<CachedFile> cachedFiles = new ArrayList<>();
        // listFiles returns null when the folder does not exist, which gives an empty list; files
        // that cannot be read are skipped.
        File[] files = getFolder(context, folder).listFiles();
        if (files != null) {
            for (File file : files) {
                CachedFile cachedFile = read(file);
                if (cachedFile != null) {
                    cachedFiles.add(cachedFile);
                }
            }
        }
        return cachedFiles;
    }

    private static CachedFile read(File file) {
        try {
            // The file size sets the buffer length; the loop repeats because one read call may
            // return fewer bytes than asked.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream inputStream = new FileInputStream(file);
            try {
                int offset = 0;
                while (offset < bytes.length) {
                    int read = inputStream.read(bytes, offset, bytes.length - offset);
                    if (read < 0) {
                        break;
                    }
                    offset += read;
                }
            } finally {
                inputStream.close();
            }

            JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
            CachedFile cachedFile = new CachedFile();
            cachedFile.url = json.optString("url", null);
            // A missing time reads as 0.
            cachedFile.time = json.optLong("time");
            cachedFile.headers = json.optString("headers", null);
            String data = json.optString("data", null);
            cachedFile.data = data != null ? Base64.decode(data, Base64.NO_WRAP) : null;
            return cachedFile;
        } catch (Exception e) {
            SpLog.logException(e);
            return null;
        }
    }
}
