/*
 * Static setters, each assigning one injected dependency to the matching public field of an
 * OreoUnlockActivity instance without null checks. Every @Inject field in that activity has a
 * setter here, so a new field there needs a matching setter here too.
 */
package com.cyvatro.android.autofill.apis.oreo;

import com.cyvatro.android.autofill.AutofillData;
import com.cyvatro.android.autofill.apptools.PkgInfoManager;
import com.cyvatro.android.autofill.legacy.AutofillAPICompetitiveManager;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;

import dagger.MembersInjector;

public final class OreoUnlockActivity_MembersInjector {

    public static void injectAutofillData(OreoUnlockActivity instance, AutofillData autofillData) {
        instance.autofillData = autofillData;
    }

    public static void injectPkgInfoManager(OreoUnlockActivity instance, PkgInfoManager pkgInfoManager) {
        instance.pkgInfoManager = pkgInfoManager;
    }

    public static void injectSpAppManager(OreoUnlockActivity instance, SpAppManager spAppManager) {
        instance.spAppManager = spAppManager;
    }

    public static void injectAutofillAPICompetitiveManager(OreoUnlockActivity instance, AutofillAPICompetitiveManager autofillAPICompetitiveManager) {
        instance.autofillAPICompetitiveManager = autofillAPICompetitiveManager;
    }

    public static void injectSpItemManager(OreoUnlockActivity instance, SpItemManager spItemManager) {
        instance.spItemManager = spItemManager;
    }
}
