package de.psdev.licensesdialog;

import com.cyvatro.android.misc.SortKt;

import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.BouncyCastle;
import de.psdev.licensesdialog.licenses.CrashlyticsLicense;
import de.psdev.licensesdialog.licenses.GnuGeneralPublicLicense30;
import de.psdev.licensesdialog.licenses.GnuLesserGeneralPublicLicense3;
import de.psdev.licensesdialog.licenses.GoogleLicense;
import de.psdev.licensesdialog.licenses.MITLicense;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;

public class LicenseHelper {

    static {
        new Notice("LicensesDialog", "http://psdev.de/LicensesDialog", "Copyright 2013-2016 Philip Schiffer", new ApacheSoftwareLicense20());
    }

    /**
     * A new Notices is created and filled on every call, so each caller gets its own container.
     */
    public static Notices getNotices(){
        final Notices notices = new Notices();
        // Insertion order only matters for ties: Collections.sort is stable, so two entries whose
        // names compare equal keep the order in which they were added here.
        notices.addNotice(new Notice("LeakCanary for Android", "http://github.com/square/leakcanary/", "Copyright 2015 Square, Inc.", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("Spongy Castle", "http://rtyley.github.io/spongycastle/", "Copyright (c) 2000 - 2017 The Legion of the Bouncy Castle Inc. (https://www.bouncycastle.org)", new BouncyCastle()));
        notices.addNotice(new Notice("OkHttp", "https://github.com/square/okhttp/", "Copyright 2016 Square, Inc.", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("Java-WebSocket", "https://github.com/TooTallNate/Java-WebSocket", "Copyright (c) 2010-2017 Nathan Rajlich", new MITLicense()));
        notices.addNotice(new Notice("Reprint", "https://github.com/ajalt/reprint", "Copyright 2015-2017 AJ Alt", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("AndroidEasingFunctions Library", "https://github.com/daimajia/AnimationEasingFunctions", "Copyright daimajia", new MITLicense()));
        notices.addNotice(new Notice("AndroidAnimations Library", "https://github.com/daimajia/AndroidAnimations", "Copyright daimajia", new MITLicense()));
        notices.addNotice(new Notice("Toasty", "https://github.com/GrenderG/Toasty", "Copyright 2017 Daniel Morales", new GnuGeneralPublicLicense30()));
        notices.addNotice(new Notice("fab-transformation", "https://github.com/konifar/fab-transformation", "Copyright (c) 2015 Yusuke Konishi", new MITLicense()));
        notices.addNotice(new Notice("MaterialDateTimePicker", "https://github.com/wdullaer/MaterialDateTimePicker", "Copyright (c) 2015 Wouter Dullaert", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("EasyPermissions", "https://github.com/googlesamples/easypermissions", "Copyright (c) Google", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("Sharp", "https://github.com/Pixplicity/sharp", "Copyright Pixplicity", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("ico4a", "https://github.com/elmeVik/ico4a", "Copyright ElmeVik", new GnuGeneralPublicLicense30()));
        notices.addNotice(new Notice("NineOldAndroids", "https://github.com/JakeWharton/NineOldAndroids", "Copyright 2012 Jake Wharton", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("Okio", "https://github.com/square/okio", "Copyright 2013 Square, Inc.", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("FloatingView", "https://github.com/recruit-lifestyle/FloatingView", "Copyright 2015 RECRUIT LIFESTYLE CO., LTD.", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("JRTF", "https://github.com/ullenboom/jrtf", "Copyright 2010 Tutego", new GnuLesserGeneralPublicLicense3()));
        notices.addNotice(new Notice("Android Support Packages", "https://developer.android.com/topic/libraries/support-library/packages.html", "Copyright (C) 2011 The Android Open Source Project", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("Dagger 2", "https://github.com/google/dagger", "Copyright 2012 The Dagger Authors", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("Firebase", "https://firebase.google.com/", "Copyright (C) Google", new GoogleLicense()));
        notices.addNotice(new Notice("Crashlytics", "https://crashlytics.com/", "Copyright (C) Google", new CrashlyticsLicense()));

        notices.addNotice(new Notice("TSnackbar", "https://github.com/AndreiD/TSnackBar", "Copyright (C) AndroidAdvance.com", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("SystemBarTint", "https://github.com/jgilfelt/SystemBarTint", "Copyright (C) Jeff Gilfelt", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("android-i18n-plurals", "https://github.com/populov/android-i18n-plurals", "Copyright (C) populov", new ApacheSoftwareLicense20()));

        notices.addNotice(new Notice("RxAndroid: Reactive Extensions for Android", "https://github.com/ReactiveX/RxAndroid", "Copyright 2015 The RxAndroid authors", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("RxJava: Reactive Extensions for the JVM", "https://github.com/ReactiveX/RxJava", "Copyright (c) 2016-present, RxJava Contributors.", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("Rx Preferences", "https://github.com/f2prateek/rx-preferences", "Copyright 2014 Prateek Srivastava", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("RxRelay", "https://github.com/JakeWharton/RxRelay", "Copyright 2014 Netflix, Inc.\nCopyright 2015 Jake Wharton", new ApacheSoftwareLicense20()));

        // Collections.sort reorders the list object returned by notices.getNotices() in place and
        // copies nothing back, so the order callers see comes from that same list.
        Collections.sort(notices.getNotices(), new Comparator<Notice>() {

            // The collator is fetched once per comparator, which means once per getNotices call,
            // and is then reused for every comparison in that sort.
            public final Collator collator = SortKt.getCollator();

            @Override
            public int compare(Notice first, Notice second) {

                // Null entries are ordered before every non-null entry, and after them come
                // entries whose name is null, so the collator and toLowerCase are reached only
                // when both names are non-null.
                if (first == null) {
                    return -1;
                }
                else if (second == null) {
                    return 1;
                }
                else if (first.getName() == null) {
                    return -1;
                }
                else if (second.getName() == null) {
                    return 1;
                }
                else {
                    // Lowercasing both names first makes the order ignore case whatever strength
                    // the collator uses. For example, "Okio" and "OkHttp" become "okio" and
                    // "okhttp", and "okhttp" sorts first because h comes before i. toLowerCase
                    // uses the default locale.
                    return collator.compare(first.getName().toLowerCase(), second.getName().toLowerCase());
                }
            }
        });

        return notices;
    }

}
