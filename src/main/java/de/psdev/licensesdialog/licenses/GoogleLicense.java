package de.psdev.licensesdialog.licenses;

import android.content.Context;

import com.eset.passwordmanager.R;

/**
 * The GoogleLicense
 */
public class GoogleLicense extends License {

    /**
     * Serialization version. Changing it stops earlier serialized instances from deserializing.
     */
    public static final long serialVersionUID = 4854000061990891449L;

    @Override
    public String readSummaryTextFromResources(final Context context) {
        // The license text comes from the raw resource google_terms_short.
        return getContent(context, R.raw.google_terms_short);
    }

    @Override
    public String getName() {
        return "Google APIs Terms of Service";
    }

    // The library's License also asks for these; only the one raw text exists, so it serves as
    // the full text too.
    @Override
    public String readFullTextFromResources(final Context context) {
        return getContent(context, R.raw.google_terms_short);
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public String getUrl() {
        return "https://developers.google.com/terms/";
    }
}
