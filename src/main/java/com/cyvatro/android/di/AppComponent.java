/*
 * Declares the application-wide object graph: one component built from AndroidModule and
 * BrandModule, which also exposes the getters inherited from AppComponentLegacy, BrandComponent
 * and SharingComponent. Each inject overload fills the @Inject fields and methods of an object
 * that already exists, such as an activity, fragment, service, adapter or helper. It never creates
 * the target, so the caller constructs the target first and then passes it in. The overload is
 * picked by the argument's static type, and only a listed type or a subtype of one can be passed.
 */
package com.cyvatro.android.di;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.PermissionRequestActivity;
import com.cyvatro.android.activity.WebActivity;
import com.cyvatro.android.activity.base.SpActivity;
import com.cyvatro.android.activity.changepassword.ChangeMasterPasswordActivity;
import com.cyvatro.android.activity.frw.FrwAbstractActivity;
import com.cyvatro.android.activity.frw.FrwAbstractConnectActivity;
import com.cyvatro.android.activity.frw.FrwActivity_2;
import com.cyvatro.android.activity.frw.FrwActivity_3_1;
import com.cyvatro.android.activity.frw.FrwCheckDelegate;
import com.cyvatro.android.activity.frw.SplashActivity;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.preferences.AboutFragment;
import com.cyvatro.android.activity.preferences.AccountPreferencesFragment;
import com.cyvatro.android.activity.preferences.ExternalAutofillPreferenceFragment;
import com.cyvatro.android.activity.preferences.ImportExportFragmentNew;
import com.cyvatro.android.activity.preferences.SettingsActivity;
import com.cyvatro.android.activity.preferences.SyncPreferenceFragment;
import com.cyvatro.android.activity.preferences.appprotection.AppProtectionPreferenceFragment;
import com.cyvatro.android.activity.unlock.UnlockActivity;
import com.cyvatro.android.activity.unlock.protectionfragment.FingerprintFragment;
import com.cyvatro.android.activity.unlock.protectionfragment.MasterPasswordFragment;
import com.cyvatro.android.autofill.AutofillPkgInfo;
import com.cyvatro.android.autofill.apis.a11y.AutofillServicePreO;
import com.cyvatro.android.autofill.apis.a11y.AutofillWorkflow;
import com.cyvatro.android.autofill.apis.oreo.AutofillServiceOPlus;
import com.cyvatro.android.autofill.apis.oreo.OreoUnlockActivity;
import com.cyvatro.android.autofill.legacy.LegacyAutofillEngine;
import com.cyvatro.android.callbacks.JSInterface;
import com.cyvatro.android.callbacks.LoginSelectHelper;
import com.cyvatro.android.config.BrandModule;
import com.cyvatro.android.extensions.ff.FFServerService;
import com.cyvatro.android.extensions.ff.WSServer;
import com.cyvatro.android.fragment.AppAccountFragment;
import com.cyvatro.android.fragment.BookmarkFragment;
import com.cyvatro.android.fragment.MemoFragment;
import com.cyvatro.android.fragment.WebAccountFragment;
import com.cyvatro.android.fragment.WebFragment;
import com.cyvatro.android.fragment.identity.BankAccountFragment;
import com.cyvatro.android.fragment.identity.CreditCardFragment;
import com.cyvatro.android.fragment.identity.IdentityFragment;
import com.cyvatro.android.fragment.sharing.SharingCenterListByStickyIdFragment;
import com.cyvatro.android.fragment.sharing.SharingCenterListByStickyIdListAdapter;
import com.cyvatro.android.fragment.sharing.SharingCenterPendingListAdapter;
import com.cyvatro.android.fragment.sharing.SharingCenterTabByItemFragment;
import com.cyvatro.android.fragment.sharing.SharingCenterTabByItemListAdapter;
import com.cyvatro.android.fragment.sharing.SharingCenterTabByStickyIdFragment;
import com.cyvatro.android.fragment.sharing.SharingCenterTabByStickyIdListAdapter;
import com.cyvatro.android.fragment.sharing.SharingComponent;
import com.cyvatro.android.lists.LoginSearchAdapter;
import com.cyvatro.android.lists.SPItemsAdapter;
import com.cyvatro.android.lists.SPItemsListFragment;
import com.cyvatro.android.lists.SPItemsMainListFragment;
import com.cyvatro.android.lists.SPItemsSearchListFragment;
import com.cyvatro.android.lists.SearchSPItemAdapter;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.favicons.FaviconLoader;
import com.cyvatro.android.spc.api.impl.SpcSyncCallbackImplNoUnlockLib;
import com.cyvatro.android.sync.CloudSync;
import com.cyvatro.localsync.discovery.devicesdialog.DiscoveredDeviceListAdapter;

import dagger.Component;

import javax.inject.Singleton;

@Component(modules = {AndroidModule.class, BrandModule.class})
@Singleton
public interface AppComponent extends AppComponentLegacy, BrandComponent, SharingComponent {
    // Returns nothing; results land in the target's fields, so anything that reads the target's
    // injected members must run after this call.
    void inject(CyvaTroApp target);
    void inject(PermissionRequestActivity target);
    void inject(WebActivity target);
    void inject(SpActivity target);
    void inject(ChangeMasterPasswordActivity target);

    // Members injection covers the declared parameter type and its supertypes only: a subclass
    // passed here gets FrwAbstractActivity's members, while fields declared in the subclass stay
    // unset unless it goes through an overload for its own type.
    void inject(FrwAbstractActivity target);
    void inject(FrwAbstractConnectActivity target);
    void inject(FrwActivity_2 target);
    void inject(FrwActivity_3_1 target);
    void inject(FrwCheckDelegate target);
    void inject(SplashActivity target);

    void inject(MyDataActivity target);
    void inject(AboutFragment target);
    void inject(AccountPreferencesFragment target);
    void inject(ExternalAutofillPreferenceFragment target);
    void inject(ImportExportFragmentNew target);
    void inject(SettingsActivity target);
    void inject(SyncPreferenceFragment target);
    void inject(AppProtectionPreferenceFragment target);

    void inject(UnlockActivity target);
    void inject(FingerprintFragment target);
    void inject(MasterPasswordFragment target);

    // A listed type that declares no injected members is still accepted, and the call then leaves
    // it unchanged.
    void inject(AutofillPkgInfo target);
    void inject(AutofillServicePreO target);
    void inject(AutofillWorkflow target);
    void inject(AutofillServiceOPlus target);
    void inject(OreoUnlockActivity target);
    void inject(LegacyAutofillEngine target);

    void inject(JSInterface target);
    void inject(LoginSelectHelper target);
    void inject(FFServerService target);
    void inject(WSServer target);

    void inject(AppAccountFragment target);
    void inject(BookmarkFragment target);
    void inject(MemoFragment target);
    void inject(WebAccountFragment target);
    void inject(WebFragment target);

    void inject(BankAccountFragment target);
    void inject(CreditCardFragment target);
    void inject(IdentityFragment target);

    void inject(SharingCenterListByStickyIdFragment target);
    // Adapters and other plain objects are filled only after their constructor returns, so their
    // injected fields are still unset during construction.
    void inject(SharingCenterListByStickyIdListAdapter target);
    void inject(SharingCenterPendingListAdapter target);
    void inject(SharingCenterTabByItemFragment target);
    void inject(SharingCenterTabByItemListAdapter target);
    void inject(SharingCenterTabByStickyIdFragment target);
    void inject(SharingCenterTabByStickyIdListAdapter target);

    void inject(LoginSearchAdapter target);
    void inject(SPItemsAdapter target);
    void inject(SPItemsListFragment target);
    void inject(SPItemsMainListFragment target);
    void inject(SPItemsSearchListFragment target);
    void inject(SearchSPItemAdapter target);
    void inject(SPDialog target);
    void inject(FaviconLoader target);

    void inject(SpcSyncCallbackImplNoUnlockLib spcSyncCallback);
    void inject(CloudSync target);

    // Classes from the com.cyvatro.localsync packages go through this same component, so they
    // share its singleton-scoped instances with the rest of the app.
    void inject(DiscoveredDeviceListAdapter target);
}
