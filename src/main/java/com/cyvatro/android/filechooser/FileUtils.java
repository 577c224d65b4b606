package com.cyvatro.android.filechooser;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.logging.SpLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File helpers for the file chooser, imports and opening saved pages.
 */
public class FileUtils {

    /**
     * The MIME type from the extension of a path or URL, or null when it is unknown.
     */
    public static String getMimeType(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (TextUtils.isEmpty(extension)) {
            // getFileExtensionFromUrl gives up on characters it does not allow in a URL.
            final int dot = path.lastIndexOf('.');
            extension = dot >= 0 && dot > path.lastIndexOf('/') ? path.substring(dot + 1) : null;
        }
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(CyvaTroApp.getLocale()));
    }

    /**
     * For picking a file with any other app.
     */
    public static Intent createGetContentIntent() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /**
     * The file a chooser returned as its result data. A file: URI is used as it is; a content: URI
     * is copied, under its display name, into the cache folder "picked", which holds only the last
     * pick. Null when there is no URI or it cannot be read.
     */
    public static File getFile(Context context, Intent intent) {
        final Uri uri = intent != null ? intent.getData() : null;
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath() != null ? new File(uri.getPath()) : null;
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Throwable e) {
            SpLog.logException(e);
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // Only the last segment of the name is kept, so it cannot point outside the folder.
        name = new File(TextUtils.isEmpty(name) ? "picked" : name).getName();

        final File dir = new File(context.getCacheDir(), "picked");
        final File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        dir.mkdirs();
        final File file = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Throwable e) {
            SpLog.logException(e);
            file.delete();
            return null;
        }
        return file;
    }

    /**
     * For example 1536 gives "1.5 KB". Negative sizes give "0 B".
     */
    public static String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int group = (int) (Math.log10(size) / Math.log10(1024));
        group = Math.min(group, units.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }
}
