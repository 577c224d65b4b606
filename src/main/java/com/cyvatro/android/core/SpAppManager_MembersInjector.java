/*
 * Copies eleven dependencies from Dagger providers into the matching fields of an SpAppManager.
 * create and the constructor only store the providers. injectMembers then runs the static inject
 * methods in a fixed order and calls get() on every provider except Discovery and FloatingButton.
 * For those two it stores the provider itself, so SpAppManager resolves them later. The static
 * inject methods are plain field assignments and can also be called directly with a ready value.
 */
package com.cyvatro.android.core;

import android.app.Application;

import com.cyvatro.android.core.data.Device;
import com.cyvatro.android.core.data.PublicValueManager;
import com.cyvatro.android.core.data.SecureValueManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.fab.FloatingButton;
import com.cyvatro.android.feedback.FeedbackSlateController;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.localsync.discovery.Discovery;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds one provider per injected field, and none of them is read until injectMembers runs.
 */
public final class SpAppManager_MembersInjector implements MembersInjector<SpAppManager> {
    public final Provider<Application> applicationProvider;
    public final Provider<DataConsistencyChecker> dataConsistencyCheckerProvider;
    public final Provider<Device> deviceProvider;
    public final Provider<Discovery> discoveryProvider;
    public final Provider<FeedbackSlateController> feedbackSlateControllerProvider;
    public final Provider<FloatingButton> floatingButtonProvider;
    public final Provider<PublicValueManager> publicValueManagerProvider;
    public final Provider<SecureValueManager> secureValueManagerProvider;
    public final Provider<SharedItemManager> sharedItemManagerProvider;
    public final Provider<SpItemManager> spItemManagerProvider;
    public final Provider<SpcManager> spcManagerProvider;

    /**
     * The parameter order differs from the field declaration order: provider3 is Discovery,
     * provider6 SpcManager, provider9 Device, provider10 SecureValueManager and provider11
     * PublicValueManager, so callers must pass them in exactly this positional order.
     */
    public SpAppManager_MembersInjector(Provider<Application> provider, Provider<DataConsistencyChecker> provider2, Provider<Discovery> provider3, Provider<FeedbackSlateController> provider4, Provider<FloatingButton> provider5, Provider<SpcManager> provider6, Provider<SharedItemManager> provider7, Provider<SpItemManager> provider8, Provider<Device> provider9, Provider<SecureValueManager> provider10, Provider<PublicValueManager> provider11) {
        this.applicationProvider = provider;
        this.dataConsistencyCheckerProvider = provider2;
        this.discoveryProvider = provider3;
        this.feedbackSlateControllerProvider = provider4;
        this.floatingButtonProvider = provider5;
        this.spcManagerProvider = provider6;
        this.sharedItemManagerProvider = provider7;
        this.spItemManagerProvider = provider8;
        this.deviceProvider = provider9;
        this.secureValueManagerProvider = provider10;
        this.publicValueManagerProvider = provider11;
    }

    /**
     * Passes its arguments through in the same positional order, so it follows the constructor's
     * ordering rule.
     */
    public static MembersInjector<SpAppManager> create(Provider<Application> provider, Provider<DataConsistencyChecker> provider2, Provider<Discovery> provider3, Provider<FeedbackSlateController> provider4, Provider<FloatingButton> provider5, Provider<SpcManager> provider6, Provider<SharedItemManager> provider7, Provider<SpItemManager> provider8, Provider<Device> provider9, Provider<SecureValueManager> provider10, Provider<PublicValueManager> provider11) {
        return new SpAppManager_MembersInjector(provider, provider2, provider3, provider4, provider5, provider6, provider7, provider8, provider9, provider10, provider11);
    }

    @Override // dagger.MembersInjector
    public void injectMembers(SpAppManager spAppManager) {
        // Each get() runs here, once per injection, and fields are assigned top to bottom, so a
        // provider that throws leaves every later field unset.
        injectApplication(spAppManager, this.applicationProvider.get());
        injectDataConsistencyChecker(spAppManager, this.dataConsistencyCheckerProvider.get());
        // The Provider is passed rather than its value, so no Discovery is obtained during
        // injection; each later get() on the stored field does the lookup.
        injectDiscovery(spAppManager, this.discoveryProvider);
        injectFeedbackSlateController(spAppManager, this.feedbackSlateControllerProvider.get());
        // As with Discovery, FloatingButton stays lazily resolved through the stored provider.
        injectFloatingButton(spAppManager, this.floatingButtonProvider);
        injectSpcManager(spAppManager, this.spcManagerProvider.get());
        injectSharedItemManager(spAppManager, this.sharedItemManagerProvider.get());
        injectSpItemManager(spAppManager, this.spItemManagerProvider.get());
        injectDevice(spAppManager, this.deviceProvider.get());
        injectSecureValueManager(spAppManager, this.secureValueManagerProvider.get());
        injectPublicValueManager(spAppManager, this.publicValueManagerProvider.get());
    }

    /**
     * Each inject method writes one field directly, so these SpAppManager fields must not be
     * private.
     */
    public static void injectApplication(SpAppManager spAppManager, Application application) {
        spAppManager.application = application;
    }

    public static void injectDataConsistencyChecker(SpAppManager spAppManager, DataConsistencyChecker dataConsistencyChecker) {
        spAppManager.dataConsistencyChecker = dataConsistencyChecker;
    }

    /**
     * Stores the provider itself, which is why the target field has type Provider<Discovery>.
     */
    public static void injectDiscovery(SpAppManager spAppManager, Provider<Discovery> provider) {
        spAppManager.discovery = provider;
    }

    public static void injectFeedbackSlateController(SpAppManager spAppManager, FeedbackSlateController feedbackSlateController) {
        spAppManager.feedbackSlateController = feedbackSlateController;
    }

    /**
     * Stores the provider, not an instance, matching the Provider<FloatingButton> field on
     * SpAppManager.
     */
    public static void injectFloatingButton(SpAppManager spAppManager, Provider<FloatingButton> provider) {
        spAppManager.floatingButton = provider;
    }

    public static void injectSpcManager(SpAppManager spAppManager, SpcManager spcManager) {
        spAppManager.spcManager = spcManager;
    }

    public static void injectSharedItemManager(SpAppManager spAppManager, SharedItemManager sharedItemManager) {
        spAppManager.sharedItemManager = sharedItemManager;
    }

    public static void injectSpItemManager(SpAppManager spAppManager, SpItemManager spItemManager) {
        spAppManager.spItemManager = spItemManager;
    }

    public static void injectDevice(SpAppManager spAppManager, Device device) {
        spAppManager.device = device;
    }

    public static void injectSecureValueManager(SpAppManager spAppManager, SecureValueManager secureValueManager) {
        spAppManager.secureValueManager = secureValueManager;
    }

    public static void injectPublicValueManager(SpAppManager spAppManager, PublicValueManager publicValueManager) {
        spAppManager.publicValueManager = publicValueManager;
    }
}
