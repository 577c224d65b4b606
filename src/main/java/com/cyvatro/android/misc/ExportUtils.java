/*
 * Copies the app's database file into the public Downloads folder, or the external storage root if
 * Downloads can't be created, under a prefixed, timestamped name, and reports the outcome with a
 * toast. With validation on, the copy is opened with the stored database password and shared data
 * is stripped from it through SharedItemManager; a copy that fails to open or to be stripped is
 * deleted. The injected spAppManager and sharedItemManager are used only on the validating path.
 */
package com.cyvatro.android.misc;

import android.content.Context;
import android.os.Environment;

import com.eset.passwordmanager.R;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.spsl.api.ifc.SpslException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ExportUtils {

    @Inject public SpAppManager spAppManager;
    @Inject public SharedItemManager sharedItemManager;


    @Inject
    public ExportUtils(){}

    /**
     * Default path: validates the copy and strips shared data from it.
     */
    public void databaseExport(Context context) {
        databaseExport(context, true);
    }

    /**
     * Exports the raw copy without opening it, so any shared data stays in the file.
     */
    public void databaseExportAsIs(Context context) {
        databaseExport(context, false);
    }

    public final void databaseExport(Context context, boolean validateDb) {
        File outputDir = null;

        try {
            // Falls back to the storage root only when Downloads is missing and can't be created;
            // if the root fails too, the IOException goes to the catch block below.
            outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!outputDir.exists()) {
                if (!outputDir.mkdirs()) {
                    outputDir = Environment.getExternalStorageDirectory();
                    if (!outputDir.exists()) {
                        if (!outputDir.mkdirs()) {
                            throw new IOException(outputDir.getName() + " permissions denied");
                        }
                    }
                }
            }

            String name = context.getString(R.string.export_db_filename_prefix);
            File inputFile = new File(SPDBManager.getPath(context));
            // The yyyyMMdd_HHmmss pattern resolves to the second, so two exports within the same
            // second aim at the same file name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", CyvaTroApp.getLocale()).format(Calendar.getInstance().getTime());

            name += timeStamp;
            name += ".spdb";

            File outputFile = new File(outputDir, name);
            MiscMethods.copy(inputFile, outputFile);

            if(validateDb) {
                SPDBManager spdbManager = new SPDBManager(outputFile.getAbsolutePath());

                // open returns an int status and only 0 counts as success; any other value deletes
                // the copy and falls through to the general error toast.
                int res = spdbManager.open(spAppManager.getSpCredentials().getSpdbPassword());
                if (res == 0) {
                    // stripped records whether removeSharedData finished; if it throws, the
                    // finally block still closes the database and deletes the copy, and an
                    // SpslException then reaches the outer catch and the general error toast.
                    boolean stripped = false;
                    try {
                        sharedItemManager.removeSharedData(spdbManager.dbHandle.getValue());
                        stripped = true;
                    } finally {
                        spdbManager.close();
                        if (!stripped) {
                            outputFile.delete();
                        }
                    }

                    SpDialogs.showToast(
                            context,
                            context.getString(R.string.copied) + ", " + outputFile.getAbsolutePath(),
                            true,
                            SpDialogs.ToastStyle.SUCCESS
                    );
                    return;
                }
                outputFile.delete();
            } else {
                SpDialogs.showToast(
                        context,
                        context.getString(R.string.copied) + ", " + outputFile.getAbsolutePath(),
                        true,
                        SpDialogs.ToastStyle.SUCCESS
                );
                return;
            }

        } catch (IOException | SpslException e) {
            SpLog.logException(e);
            // Only I/O failures get a message naming the target folder; an SpslException falls
            // through to the general error toast below.
            if (e instanceof  IOException) {
                SpDialogs.showToast(context, context.getString(R.string.IOERROR, outputDir.getAbsolutePath()),
                        true,
                        SpDialogs.ToastStyle.ERROR
                );
                return;
            }
        }

        // Reached when the copy could not be opened with the password or when an SpslException was
        // caught.
        SpDialogs.showToast(context, context.getString(R.string.general_error),
                true,
                SpDialogs.ToastStyle.ERROR
        );
    }
}
