// Stand-in for com.seppius.i18n.plurals.PluralResources (plural-form helper, not served by any
// registry this project reaches). Quantity strings are looked up through the app's own Resources,
// which choose the plural form for the current locale.
package com.seppius.i18n.plurals;

import android.content.res.Resources;

public class PluralResources {

    private final Resources resources;

    public PluralResources(Resources resources) {
        if (resources == null) {
            throw new NullPointerException("resources must not be null");
        }
        this.resources = resources;
    }

    public String getQuantityString(int id, int quantity, Object... formatArgs) throws Resources.NotFoundException {
        return resources.getQuantityString(id, quantity, formatArgs);
    }
}
