package de.psdev.licensesdialog.licenses;

import android.content.Context;

import com.eset.passwordmanager.R;

/**
 * The CrashlyticsLicense
 */
public class CrashlyticsLicense extends License {

    /**
     * Serialization version. Changing it stops earlier serialized instances from deserializing.
     */
    public static final long serialVersionUID = 4854000061990891449L;

    @Override
    public String readSummaryTextFromResources(final Context context) {
        // The license text comes from the raw resource crashlytics_short.
        return getContent(context, R.raw.crashlytics_short);
    }

    @Override
    public String getName() {
        return "CRASHLYTICS AGREEMENT";
    }

    // The library's License also asks for these; only the one raw text exists, so it serves as
    // the full text too.
    @Override
    public String readFullTextFromResources(final Context context) {
        return getContent(context, R.raw.crashlytics_short);
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public String getUrl() {
        return "https://firebase.google.com/terms/crashlytics";
    }
}
