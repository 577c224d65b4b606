/*
 * Lists the autofill engines the app can provide, each tied to the ComponentName of the service
 * that implements it. NONE carries a null component, so callers of getComponentName must handle
 * null for it.
 */
package com.cyvatro.android.autofill;

import android.content.ComponentName;

public enum AutofillType {

    OREO_AUTOFILL(new ComponentName("com.eset.passwordmanager", "com.cyvatro.android.autofill.apis.oreo.AutofillServiceOPlus")),
    LEGACY_AUTOFILL(new ComponentName("com.eset.passwordmanager", "com.cyvatro.android.autofill.apis.a11y.AutofillServicePreO")), //com.eset.passwordmanager/com.cyvatro.android.autofill.apis.a11y.AutofillServicePreO
    NONE(null);

    public final ComponentName componentName;

    AutofillType(ComponentName componentName) {
        this.componentName = componentName;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

}
