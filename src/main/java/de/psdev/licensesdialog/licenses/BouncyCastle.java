package de.psdev.licensesdialog.licenses;

import android.content.Context;

import com.eset.passwordmanager.R;

/**
 * The Bouncy Castle License.
 */
public class BouncyCastle extends License {

    /**
     * Serialization version. Changing it stops earlier serialized instances from deserializing.
     */
    public static final long serialVersionUID = 4854000061990891449L;

    @Override
    public String readSummaryTextFromResources(final Context context) {
        // The license text comes from the raw resource bouncy_castle.
        return getContent(context, R.raw.bouncy_castle);
    }

    @Override
    public String getName() {
        return "Bouncy Castle License";
    }

    // The library's License also asks for these; only the one raw text exists, so it serves as
    // the full text too.
    @Override
    public String readFullTextFromResources(final Context context) {
        return getContent(context, R.raw.bouncy_castle);
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public String getUrl() {
        return "https://www.bouncycastle.org/licence.html";
    }
}
