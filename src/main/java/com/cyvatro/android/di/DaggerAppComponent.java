/*
 * Builds and holds the app's object graph with Dagger's runtime helpers. initialize wires one
 * Provider per dependency, and the inject helpers fill the fields of activities, fragments,
 * services, adapters and helpers from those providers. Most providers are wrapped in DoubleCheck,
 * so the first get() creates the object and every later get() returns that same object for the
 * life of this component. The rest create a new object, or call a module method, on every get().
 * Dependency cycles are closed with four DelegateFactory placeholders that initialize fills before
 * it returns. Callers obtain an instance through Builder, which requires an AndroidModule and
 * supplies a BrandModule when none is set.
 */
package com.cyvatro.android.di;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiManager;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.CyvaTroApp_MembersInjector;
import com.cyvatro.android.accounts.AccountsController;
import com.cyvatro.android.accounts.AccountsController_Factory;
import com.cyvatro.android.activity.PermissionRequestActivity;
import com.cyvatro.android.activity.PermissionRequestActivity_MembersInjector;
import com.cyvatro.android.activity.WebActivity;
import com.cyvatro.android.activity.WebActivity_MembersInjector;
import com.cyvatro.android.activity.base.SpActivity;
import com.cyvatro.android.activity.base.SpActivity_MembersInjector;
import com.cyvatro.android.activity.changepassword.ChangeMasterPasswordActivity;
import com.cyvatro.android.activity.changepassword.ChangeMasterPasswordActivity_MembersInjector;
import com.cyvatro.android.activity.frw.DeveloperTools;
import com.cyvatro.android.activity.frw.DeveloperTools_Factory;
import com.cyvatro.android.activity.frw.DeveloperTools_MembersInjector;
import com.cyvatro.android.activity.frw.EsetFrwInvoker;
import com.cyvatro.android.activity.frw.EsetFrwInvoker_Factory;
import com.cyvatro.android.activity.frw.FrwAbstractActivity;
import com.cyvatro.android.activity.frw.FrwAbstractActivity_MembersInjector;
import com.cyvatro.android.activity.frw.FrwAbstractConnectActivity;
import com.cyvatro.android.activity.frw.FrwAbstractConnectActivity_MembersInjector;
import com.cyvatro.android.activity.frw.FrwActivity_2;
import com.cyvatro.android.activity.frw.FrwActivity_2_MembersInjector;
import com.cyvatro.android.activity.frw.FrwActivity_3_1;
import com.cyvatro.android.activity.frw.FrwActivity_3_1_MembersInjector;
import com.cyvatro.android.activity.frw.FrwCheckDelegate;
import com.cyvatro.android.activity.frw.FrwCheckDelegate_MembersInjector;
import com.cyvatro.android.activity.frw.FrwConnectController;
import com.cyvatro.android.activity.frw.FrwConnectController_Factory;
import com.cyvatro.android.activity.frw.FrwInvoker;
import com.cyvatro.android.activity.frw.FrwSyncController;
import com.cyvatro.android.activity.frw.FrwSyncController_Factory;
import com.cyvatro.android.activity.frw.SplashActivity;
import com.cyvatro.android.activity.frw.SplashActivity_MembersInjector;
import com.cyvatro.android.activity.mydata.DeepLinkParser;
import com.cyvatro.android.activity.mydata.MenuIconsHelper;
import com.cyvatro.android.activity.mydata.MenuIconsHelper_Factory;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.mydata.MyDataActivity_MembersInjector;
import com.cyvatro.android.activity.preferences.AboutFragment;
import com.cyvatro.android.activity.preferences.AboutFragment_MembersInjector;
import com.cyvatro.android.activity.preferences.AccountPreferencesFragment;
import com.cyvatro.android.activity.preferences.BaseAccountPreferencesFragment_MembersInjector;
import com.cyvatro.android.activity.preferences.ExternalAutofillPreferenceFragment;
import com.cyvatro.android.activity.preferences.ExternalAutofillPreferenceFragment_MembersInjector;
import com.cyvatro.android.activity.preferences.ImportExportFragmentNew;
import com.cyvatro.android.activity.preferences.ImportExportFragmentNew_MembersInjector;
import com.cyvatro.android.activity.preferences.SettingsActivity;
import com.cyvatro.android.activity.preferences.SettingsActivity_MembersInjector;
import com.cyvatro.android.activity.preferences.SyncPreferenceFragment;
import com.cyvatro.android.activity.preferences.SyncPreferenceFragment_MembersInjector;
import com.cyvatro.android.activity.preferences.appprotection.AppProtectionPreferenceFragment;
import com.cyvatro.android.activity.preferences.appprotection.AppProtectionPreferenceFragment_MembersInjector;
import com.cyvatro.android.activity.unlock.AfterUnlockActions;
import com.cyvatro.android.activity.unlock.AfterUnlockActions_Factory;
import com.cyvatro.android.activity.unlock.EndingLicenseCheck_Factory;
import com.cyvatro.android.activity.unlock.UnlockActivity;
import com.cyvatro.android.activity.unlock.UnlockActivity_MembersInjector;
import com.cyvatro.android.activity.unlock.UnlockController;
import com.cyvatro.android.activity.unlock.UnlockController_Factory;
import com.cyvatro.android.activity.unlock.protectionfragment.BaseUnlockFragment_MembersInjector;
import com.cyvatro.android.activity.unlock.protectionfragment.FingerprintFragment;
import com.cyvatro.android.activity.unlock.protectionfragment.MasterPasswordFragment;
import com.cyvatro.android.apps.AndroidAppLauncher;
import com.cyvatro.android.apps.AndroidAppLauncher_Factory;
import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.apps.AndroidAppUtils_Factory;
import com.cyvatro.android.apps.PackageManagerHelper;
import com.cyvatro.android.apps.PackageManagerHelper_Factory;
import com.cyvatro.android.autofill.AutofillData;
import com.cyvatro.android.autofill.AutofillData_Factory;
import com.cyvatro.android.autofill.AutofillPkgInfo;
import com.cyvatro.android.autofill.AutofillPkgInfo_MembersInjector;
import com.cyvatro.android.autofill.apis.a11y.AutofillServicePreO;
import com.cyvatro.android.autofill.apis.a11y.AutofillServicePreO_MembersInjector;
import com.cyvatro.android.autofill.apis.a11y.AutofillWorkflow;
import com.cyvatro.android.autofill.apis.a11y.AutofillWorkflow_MembersInjector;
import com.cyvatro.android.autofill.apis.oreo.AutofillServiceOPlus;
import com.cyvatro.android.autofill.apis.oreo.AutofillServiceOPlus_MembersInjector;
import com.cyvatro.android.autofill.apis.oreo.OreoUnlockActivity;
import com.cyvatro.android.autofill.apis.oreo.OreoUnlockActivity_MembersInjector;
import com.cyvatro.android.autofill.apptools.AppsList;
import com.cyvatro.android.autofill.apptools.AppsList_Factory;
import com.cyvatro.android.autofill.apptools.PkgInfoManager;
import com.cyvatro.android.autofill.apptools.PkgInfoManager_Factory;
import com.cyvatro.android.autofill.apptools.PkgInfoManager_MembersInjector;
import com.cyvatro.android.autofill.legacy.AutofillAPICompetitiveManager;
import com.cyvatro.android.autofill.legacy.AutofillAPICompetitiveManager_Factory;
import com.cyvatro.android.autofill.legacy.LegacyAutofillEngine;
import com.cyvatro.android.autofill.legacy.LegacyAutofillEngine_MembersInjector;
import com.cyvatro.android.callbacks.JSInterface;
import com.cyvatro.android.callbacks.JSInterface_MembersInjector;
import com.cyvatro.android.callbacks.LoginSelectHelper;
import com.cyvatro.android.callbacks.LoginSelectHelper_MembersInjector;
import com.cyvatro.android.config.BrandConfiguration;
import com.cyvatro.android.config.BrandModule;
import com.cyvatro.android.config.BrandModule_GetBrandConfigurationFactory;
import com.cyvatro.android.config.BrandModule_ProvideBrandSyncDetailsFactory;
import com.cyvatro.android.config.BrandModule_ProvideFrwInvokerFactory;
import com.cyvatro.android.core.DataConsistencyChecker;
import com.cyvatro.android.core.DataConsistencyChecker_Factory;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.SpAppManager_Factory;
import com.cyvatro.android.core.data.Device;
import com.cyvatro.android.core.data.Device_Factory;
import com.cyvatro.android.core.data.PublicValueManager;
import com.cyvatro.android.core.data.PublicValueManager_Factory;
import com.cyvatro.android.core.data.SecureValueManager;
import com.cyvatro.android.core.data.SecureValueManager_Factory;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.core.data.SpItemManager_Factory;
import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.core.preferences.DefaultPref_Factory;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.core.preferences.SettingsPref_Factory;
import com.cyvatro.android.dialogs.DialogContextProvider;
import com.cyvatro.android.dialogs.DialogContextProvider_Factory;
import com.cyvatro.android.extensions.ff.FFServerService;
import com.cyvatro.android.extensions.ff.FFServerService_MembersInjector;
import com.cyvatro.android.extensions.ff.WSServer;
import com.cyvatro.android.extensions.ff.WSServer_MembersInjector;
import com.cyvatro.android.fab.FloatingButton;
import com.cyvatro.android.fab.FloatingButton_Factory;
import com.cyvatro.android.fab.TopAppTools;
import com.cyvatro.android.fab.TopAppTools_Factory;
import com.cyvatro.android.feedback.FeedbackSendController_Factory;
import com.cyvatro.android.feedback.FeedbackSlateController;
import com.cyvatro.android.feedback.FeedbackSlateController_Factory;
import com.cyvatro.android.fragment.AccountFragment_MembersInjector;
import com.cyvatro.android.fragment.AppAccountFragment;
import com.cyvatro.android.fragment.AppAccountFragment_MembersInjector;
import com.cyvatro.android.fragment.BookmarkFragment;
import com.cyvatro.android.fragment.BookmarkFragment_MembersInjector;
import com.cyvatro.android.fragment.ConfirmDeleteDialogHelper;
import com.cyvatro.android.fragment.ConfirmDeleteDialogHelper_Factory;
import com.cyvatro.android.fragment.MemoFragment;
import com.cyvatro.android.fragment.SPItemFragment_MembersInjector;
import com.cyvatro.android.fragment.WebAccountChooserDialogHelper;
import com.cyvatro.android.fragment.WebAccountChooserDialogHelper_Factory;
import com.cyvatro.android.fragment.WebAccountChooserDialogHelper_MembersInjector;
import com.cyvatro.android.fragment.WebAccountFragment;
import com.cyvatro.android.fragment.WebAccountFragment_MembersInjector;
import com.cyvatro.android.fragment.WebFragment;
import com.cyvatro.android.fragment.WebFragment_MembersInjector;
import com.cyvatro.android.fragment.identity.BankAccountFragment;
import com.cyvatro.android.fragment.identity.CreditCardFragment;
import com.cyvatro.android.fragment.identity.IdentityFragment;
import com.cyvatro.android.fragment.sharing.SharingCenterFragment;
import com.cyvatro.android.fragment.sharing.SharingCenterFragment_MembersInjector;
import com.cyvatro.android.fragment.sharing.SharingCenterHelper;
import com.cyvatro.android.fragment.sharing.SharingCenterHelper_Factory;
import com.cyvatro.android.fragment.sharing.SharingCenterListByItemFragment;
import com.cyvatro.android.fragment.sharing.SharingCenterListByItemFragment_MembersInjector;
import com.cyvatro.android.fragment.sharing.SharingCenterListByStickyIdFragment;
import com.cyvatro.android.fragment.sharing.SharingCenterListByStickyIdFragment_MembersInjector;
import com.cyvatro.android.fragment.sharing.SharingCenterListByStickyIdListAdapter;
import com.cyvatro.android.fragment.sharing.SharingCenterListByStickyIdListAdapter_MembersInjector;
import com.cyvatro.android.fragment.sharing.SharingCenterPendingFragment;
import com.cyvatro.android.fragment.sharing.SharingCenterPendingFragment_MembersInjector;
import com.cyvatro.android.fragment.sharing.SharingCenterPendingListAdapter;
import com.cyvatro.android.fragment.sharing.SharingCenterPendingListAdapter_MembersInjector;
import com.cyvatro.android.fragment.sharing.SharingCenterTabByItemFragment;
import com.cyvatro.android.fragment.sharing.SharingCenterTabByItemFragment_MembersInjector;
import com.cyvatro.android.fragment.sharing.SharingCenterTabByItemListAdapter;
import com.cyvatro.android.fragment.sharing.SharingCenterTabByItemListAdapter_MembersInjector;
import com.cyvatro.android.fragment.sharing.SharingCenterTabByStickyIdFragment;
import com.cyvatro.android.fragment.sharing.SharingCenterTabByStickyIdFragment_MembersInjector;
import com.cyvatro.android.fragment.sharing.SharingCenterTabByStickyIdListAdapter;
import com.cyvatro.android.fragment.sharing.SharingCenterTabByStickyIdListAdapter_MembersInjector;
import com.cyvatro.android.lists.AccountsFilter;
import com.cyvatro.android.lists.AccountsFilter_Factory;
import com.cyvatro.android.lists.AccountsFilter_MembersInjector;
import com.cyvatro.android.lists.LoginSearchAdapter;
import com.cyvatro.android.lists.LoginSearchAdapter_MembersInjector;
import com.cyvatro.android.lists.SPItemsAdapter;
import com.cyvatro.android.lists.SPItemsAdapter_MembersInjector;
import com.cyvatro.android.lists.SPItemsListFragment;
import com.cyvatro.android.lists.SPItemsListFragment_MembersInjector;
import com.cyvatro.android.lists.SPItemsMainListFragment;
import com.cyvatro.android.lists.SPItemsMainListFragment_MembersInjector;
import com.cyvatro.android.lists.SPItemsSearchListFragment;
import com.cyvatro.android.lists.SPItemsSearchListFragment_MembersInjector;
import com.cyvatro.android.lists.SearchSPItemAdapter;
import com.cyvatro.android.lists.SearchSPItemAdapter_MembersInjector;
import com.cyvatro.android.misc.AppLinkFactory;
import com.cyvatro.android.misc.AppLinkFactory_Factory;
import com.cyvatro.android.misc.AppUtils;
import com.cyvatro.android.misc.AppUtils_Factory;
import com.cyvatro.android.misc.AppUtils_MembersInjector;
import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.misc.Connection_Factory;
import com.cyvatro.android.misc.ExportUtils;
import com.cyvatro.android.misc.ExportUtils_Factory;
import com.cyvatro.android.misc.NagScreenManager;
import com.cyvatro.android.misc.NagScreenManager_Factory;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.SPDialog_MembersInjector;
import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.android.misc.drawables.SPItemsDrawables_Factory;
import com.cyvatro.android.misc.favicons.FaviconLoader;
import com.cyvatro.android.misc.favicons.FaviconLoader_MembersInjector;
import com.cyvatro.android.misc.favicons.FaviconRepository;
import com.cyvatro.android.misc.favicons.FaviconRepository_Factory;
import com.cyvatro.android.misc.favicons.IconToViewLoader;
import com.cyvatro.android.misc.favicons.IconToViewLoader_Factory;
import com.cyvatro.android.notifications.SpNotificationManager;
import com.cyvatro.android.notifications.SpNotificationManager_Factory;
import com.cyvatro.android.permissions.PermissionRequestController;
import com.cyvatro.android.permissions.PermissionRequestController_Factory;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spc.SpcManager_Factory;
import com.cyvatro.android.spc.api.impl.SpcSyncCallbackImplNoUnlockLib;
import com.cyvatro.android.spc.api.impl.SpcSyncCallbackImplNoUnlockLib_MembersInjector;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.spsl.SharedItemManager_Factory;
import com.cyvatro.android.sync.BaseSync_MembersInjector;
import com.cyvatro.android.sync.BrandSyncDetails;
import com.cyvatro.android.sync.CloudSync;
import com.cyvatro.android.sync.CloudSync_MembersInjector;
import com.cyvatro.android.sync.EsetSyncDetails;
import com.cyvatro.android.sync.EsetSyncDetails_Factory;
import com.cyvatro.android.sync.LocalSync;
import com.cyvatro.android.sync.LocalSync_Factory;
import com.cyvatro.android.sync.SyncManager;
import com.cyvatro.android.sync.SyncManager_Factory;
import com.cyvatro.localsync.discovery.Discovery;
import com.cyvatro.localsync.discovery.Discovery_Factory;
import com.cyvatro.localsync.discovery.devicesdialog.DiscoveredDeviceListAdapter;
import com.cyvatro.localsync.discovery.devicesdialog.DiscoveredDeviceListAdapter_MembersInjector;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.connstate.ConnectionStateListener;
import okhttp3.connstate.ConnectionStateListener_Factory;

/**
 * Implements AppComponent by keeping one Provider field per dependency. The fields are public and
 * non-final, are assigned only in initialize, and are read by the getters and inject helpers
 * below. Reassigning one afterwards would give later injections a different object from the one
 * earlier consumers already hold, because a new DoubleCheck starts with an empty cache.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Unscoped: each get() asks androidModule for the Application again instead of caching it.
   * Nearly every factory in initialize takes this provider.
   */
  public Provider<Application> getApplicationProvider;

  /**
   * Unscoped module provider: each get() calls androidModule for the PackageManager.
   */
  public Provider<PackageManager> getPackageManagerProvider;

  /**
   * Singleton for this component. DoubleCheck wraps the factory, so one DefaultPref, built from
   * the Application, is shared by everything that receives it.
   */
  public Provider<DefaultPref> defaultPrefProvider;

  /**
   * Singleton built from the Application, DefaultPref and PackageManager. It is handed out by
   * getPackageManagerHelper and injected into the autofill and login helpers.
   */
  public Provider<PackageManagerHelper> packageManagerHelperProvider;

  /**
   * Unscoped module provider for AlarmManager. Some inject helpers bypass it and call the module
   * method directly.
   */
  public Provider<AlarmManager> getAlarmManagerProvider;

  /**
   * Singleton and the most widely injected dependency. Activities, fragments, dialogs and several
   * managers all receive this one SettingsPref.
   */
  public Provider<SettingsPref> settingsPrefProvider;

  /**
   * Singleton whose factory takes no inputs. CyvaTroApp and SpAppManager both receive this same
   * instance.
   */
  public Provider<DialogContextProvider> dialogContextProvider;

  /**
   * Singleton app list built from the Application and PackageManager. The autofill classes and
   * PkgInfoManager share it.
   */
  public Provider<AppsList> appsListProvider;

  /**
   * Unscoped: each get() constructs a new PkgInfoManager through its constructor factory.
   * TopAppTools and FloatingButton take this path, while getPkgInfoManager builds instances by
   * field injection instead.
   */
  public Provider<PkgInfoManager> pkgInfoManagerProvider;

  /**
   * Holds a DelegateFactory placeholder from the moment it is assigned until initialize gives it a
   * DoubleCheck-wrapped SpAppManager factory. A get() in between throws IllegalStateException.
   * After that it always yields the one shared SpAppManager.
   */
  public Provider<SpAppManager> spAppManagerProvider;

  /**
   * Unscoped module provider for Resources. The SPItemsAdapter injection reads the module directly
   * instead of going through this field.
   */
  public Provider<Resources> getResourcesProvider;

  /**
   * Singleton notification manager built from the Application and Resources.
   */
  public Provider<SpNotificationManager> spNotificationManagerProvider;

  /**
   * Unscoped module provider for ActivityManager. It feeds TopAppTools and AppUtils.
   */
  public Provider<ActivityManager> getActivityManagerProvider;

  /**
   * Unscoped: each get() makes a new TopAppTools. Only the singleton FloatingButton receives this
   * provider, so how many instances exist depends on how often that factory pulls from it.
   */
  public Provider<TopAppTools> topAppToolsProvider;

  /**
   * Singleton. Most consumers get the instance, but LoginSelectHelper receives this provider
   * itself, so it can resolve FloatingButton later.
   */
  public Provider<FloatingButton> floatingButtonProvider;

  /**
   * Singleton connection-state listener. Connection and SpAppManager share the same instance.
   */
  public Provider<ConnectionStateListener> connectionStateListenerProvider;

  /**
   * Singleton item manager with no inputs. It is the dependency most often injected into list,
   * fragment and autofill classes.
   */
  public Provider<SpItemManager> spItemManagerProvider;

  /**
   * Singleton. Its factory is given the SpAppManager placeholder, because SpAppManager in turn
   * needs this manager.
   */
  public Provider<SharedItemManager> sharedItemManagerProvider;

  /**
   * Singleton built from SpAppManager and SharedItemManager.
   */
  public Provider<ExportUtils> exportUtilsProvider;

  /**
   * Unscoped: every get() builds a new DataConsistencyChecker. In this class it is wired only into
   * SpAppManager's factory.
   */
  public Provider<DataConsistencyChecker> dataConsistencyCheckerProvider;

  /**
   * Singleton built from the Application. Device is derived from it.
   */
  public Provider<PublicValueManager> publicValueManagerProvider;

  /**
   * Singleton Device built from the shared PublicValueManager.
   */
  public Provider<Device> deviceProvider;

  /**
   * Singleton built from the Application, used by SpcManager and SpAppManager.
   */
  public Provider<SecureValueManager> secureValueManagerProvider;

  /**
   * Unscoped module provider for WifiManager, used by Discovery and LocalSync.
   */
  public Provider<WifiManager> getWifiManagerProvider;

  /**
   * Unscoped: each get() constructs an AppUtils through its constructor factory, while getAppUtils
   * builds one by field injection instead.
   */
  public Provider<AppUtils> appUtilsProvider;

  /**
   * Singleton built from seven providers, including the unscoped AppUtils one, which links it back
   * to SpAppManager.
   */
  public Provider<SpcManager> spcManagerProvider;

  /**
   * Singleton built from SpcManager. The brand sync details are derived from it.
   */
  public Provider<EsetSyncDetails> esetSyncDetailsProvider;

  /**
   * Unscoped: each get() calls brandModule's method with the shared EsetSyncDetails. Whether
   * callers see one object therefore depends on that module method.
   */
  public Provider<BrandSyncDetails> provideBrandSyncDetailsProvider;

  /**
   * Singleton built from the Application and the shared ConnectionStateListener.
   */
  public Provider<Connection> connectionProvider;

  /**
   * Singleton with eight inputs, including the SpAppManager placeholder.
   */
  public Provider<Discovery> discoveryProvider;

  /**
   * DelegateFactory placeholder, like the SpAppManager one. Its delegate, a DoubleCheck-wrapped
   * AndroidAppUtils factory, is set in initialize right after SpAppManager's.
   */
  public Provider<AndroidAppUtils> androidAppUtilsProvider;

  /**
   * Singleton built from the Application only.
   */
  public Provider<NagScreenManager> nagScreenManagerProvider;

  /**
   * Singleton that depends only on SpAppManager.
   */
  public Provider<PermissionRequestController> permissionRequestControllerProvider;

  /**
   * Singleton, and the object handed to every injectFaviconLoader call on lists, adapters and
   * fragments.
   */
  public Provider<IconToViewLoader> iconToViewLoaderProvider;

  /**
   * Singleton with six inputs, shared by SyncManager and SyncPreferenceFragment.
   */
  public Provider<LocalSync> localSyncProvider;

  /**
   * Singleton built from seven providers, including LocalSync and the brand sync details.
   */
  public Provider<SyncManager> syncManagerProvider;

  /**
   * Unscoped: each get() calls brandModule.getBrandConfiguration. The inject helpers call that
   * module method directly instead.
   */
  public Provider<BrandConfiguration> getBrandConfigurationProvider;

  /**
   * DelegateFactory placeholder closing the first-run cycle. Its delegate is a DoubleCheck-wrapped
   * FrwConnectController factory, set near the end of initialize.
   */
  public Provider<FrwConnectController> frwConnectControllerProvider;

  /**
   * DelegateFactory placeholder whose delegate is left unscoped. Each get() after initialize calls
   * brandModule's provideFrwInvoker with the shared EsetFrwInvoker.
   */
  public Provider<FrwInvoker> provideFrwInvokerProvider;

  /**
   * Singleton. Its factory receives the FrwInvoker placeholder, because the invoker depends on
   * this controller.
   */
  public Provider<FrwSyncController> frwSyncControllerProvider;

  /**
   * Singleton built from brand configuration, both first-run controllers and the brand sync
   * details.
   */
  public Provider<EsetFrwInvoker> esetFrwInvokerProvider;

  /**
   * Singleton built from DefaultPref, NagScreenManager, SyncManager and two unscoped factories.
   */
  public Provider<AfterUnlockActions> afterUnlockActionsProvider;

  public Provider<MenuIconsHelper> menuIconsHelperProvider;

  /**
   * Singleton shared by the pre-O and O+ autofill services and OreoUnlockActivity.
   */
  public Provider<AutofillAPICompetitiveManager> autofillAPICompetitiveManagerProvider;

  /**
   * Singleton built from SpItemManager and shared by the autofill services and workflow.
   */
  public Provider<AutofillData> autofillDataProvider;

  /**
   * Singleton with six inputs. It is injected only into UnlockActivity.
   */
  public Provider<UnlockController> unlockControllerProvider;

  public Provider<AppLinkFactory> appLinkFactoryProvider;

  public Provider<ConfirmDeleteDialogHelper> confirmDeleteDialogHelperProvider;

  /**
   * Singleton drawables helper with no inputs, shared by every adapter and item fragment that
   * takes it.
   */
  public Provider<SPItemsDrawables> sPItemsDrawablesProvider;

  public Provider<AccountsController> accountsControllerProvider;

  /**
   * Singleton with six inputs. It is injected into the list fragment and the account and bookmark
   * fragments.
   */
  public Provider<AndroidAppLauncher> androidAppLauncherProvider;

  public Provider<SharingCenterHelper> sharingCenterHelperProvider;

  /**
   * Singleton built from the Application. FaviconLoader is its only consumer here.
   */
  public Provider<FaviconRepository> faviconRepositoryProvider;

  /**
   * Kept so that getFrwInvoker, getBrandSyncDetails and the brand-configuration injections can
   * call the module's provider methods directly, outside initialize.
   */
  public final BrandModule brandModule;

  /**
   * Kept for the inject helpers that read Application, PackageManager, ActivityManager,
   * AlarmManager or Resources straight from the module instead of through the provider fields.
   */
  public final AndroidModule androidModule;

  /**
   * Private, so a component can only come from Builder.build. The modules are stored before wiring
   * starts.
   */
  private DaggerAppComponent(AndroidModule androidModuleParam, BrandModule brandModuleParam) {
    this.brandModule = brandModuleParam;
    this.androidModule = androidModuleParam;
    // Runs last. Until it returns, every provider field is still null, so nothing may call a
    // getter or inject method from inside a module's constructor.
    initialize(androidModuleParam, brandModuleParam);
  }

  /**
   * Entry point for creating a component. Each builder produces independent components through
   * build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Calls the module method anew on every call, passing the singleton EsetFrwInvoker. The first
   * call anywhere constructs that invoker, which reaches FrwConnectController through its
   * placeholder. That placeholder is filled by then, because initialize has returned.
   */
  public final FrwInvoker getFrwInvoker() {
    return BrandModule_ProvideFrwInvokerFactory.provideFrwInvoker(brandModule, esetFrwInvokerProvider.get());
  }

  /**
   * Same module call that provideBrandSyncDetailsProvider makes, invoked directly with the shared
   * EsetSyncDetails. Each call runs the module method again, for example once per
   * SyncPreferenceFragment or MyDataActivity injection.
   */
  public final BrandSyncDetails getBrandSyncDetails() {
    return BrandModule_ProvideBrandSyncDetailsFactory.provideBrandSyncDetails(brandModule, esetSyncDetailsProvider.get());
  }

  /**
   * Builds a fresh PkgInfoManager with the no-argument factory, then fills its fields. Injecting
   * AutofillPkgInfo and then OreoUnlockActivity therefore produces two separate PkgInfoManagers
   * that share the same AppsList and helper.
   */
  public final PkgInfoManager getPkgInfoManager() {
    PkgInfoManager instance = PkgInfoManager_Factory.newInstance();
    injectPkgInfoManager(instance);
    return instance;
  }

  /**
   * Returns a new AppUtils on every call, filled by injectAppUtils.
   */
  public final AppUtils getAppUtils() {
    AppUtils instance = AppUtils_Factory.newInstance();
    injectAppUtils(instance);
    return instance;
  }

  /**
   * Returns a new DeveloperTools on every call. Its injection also creates a new AppUtils through
   * getAppUtils.
   */
  public final DeveloperTools getDeveloperTools() {
    DeveloperTools instance = DeveloperTools_Factory.newInstance();
    injectDeveloperTools(instance);
    return instance;
  }

  /**
   * New AccountsFilter per call. WebActivity, LoginSelectHelper and SPItemsSearchListFragment each
   * end up with their own filter, all backed by the one SpItemManager.
   */
  public final AccountsFilter getAccountsFilter() {
    AccountsFilter instance = AccountsFilter_Factory.newInstance();
    injectAccountsFilter(instance);
    return instance;
  }

  /**
   * Creates a WebAccountChooserDialogHelper and fills it, but returns it typed as Object. Its
   * consumer, injectAppAccountFragment, passes it straight on, so each AppAccountFragment gets its
   * own helper.
   */
  public final Object getWebAccountChooserDialogHelper() {
    WebAccountChooserDialogHelper instance = WebAccountChooserDialogHelper_Factory.newInstance();
    injectWebAccountChooserDialogHelper(instance);
    return instance;
  }

  /**
   * Wiring only: each create call stores the providers it is given, and DoubleCheck wraps without
   * calling get(), so no app object is built here. Each line may read only fields already assigned
   * above it. For example, moving the FloatingButton line above the TopAppTools line would hand
   * the factory a null provider.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public final void initialize(
      final AndroidModule androidModuleParam, final BrandModule brandModuleParam) {
    // Module-backed providers are plain factories. Every get() goes back to androidModule.
    this.getPackageManagerProvider = AndroidModule_GetPackageManagerFactory.create(androidModuleParam);
    this.getApplicationProvider = AndroidModule_GetApplicationFactory.create(androidModuleParam);
    // Needs only the Application, so it can be wired before anything else.
    this.defaultPrefProvider = DoubleCheck.provider(DefaultPref_Factory.create(getApplicationProvider));
    this.packageManagerHelperProvider = DoubleCheck.provider(PackageManagerHelper_Factory.create(getApplicationProvider, defaultPrefProvider, getPackageManagerProvider));
    this.getAlarmManagerProvider = AndroidModule_GetAlarmManagerFactory.create(androidModuleParam);
    this.settingsPrefProvider = DoubleCheck.provider(SettingsPref_Factory.create(getApplicationProvider));
    this.dialogContextProvider = DoubleCheck.provider(DialogContextProvider_Factory.create());
    // Placeholder needed because FloatingButton, two lines below, requires AndroidAppUtils.
    // AndroidAppUtils' factory requires the SpAppManager provider, and SpAppManager requires
    // FloatingButton.
    this.androidAppUtilsProvider = new DelegateFactory();
    this.appsListProvider = DoubleCheck.provider(AppsList_Factory.create(getApplicationProvider, getPackageManagerProvider));
    // Unscoped, so TopAppTools and FloatingButton get a new PkgInfoManager on each pull.
    this.pkgInfoManagerProvider = PkgInfoManager_Factory.create(getApplicationProvider, appsListProvider, getPackageManagerProvider, packageManagerHelperProvider);
    // Placeholder because SpAppManager's factory needs FloatingButton, SharedItemManager,
    // DataConsistencyChecker, Discovery and SpcManager. Each of those factories, directly or
    // through ExportUtils or AppUtils, needs SpAppManager itself.
    this.spAppManagerProvider = new DelegateFactory();
    this.getResourcesProvider = AndroidModule_GetResourcesFactory.create(androidModuleParam);
    // Singleton notification manager. FloatingButton, wired next, consumes it.
    this.spNotificationManagerProvider = DoubleCheck.provider(SpNotificationManager_Factory.create(getApplicationProvider, getResourcesProvider));
    this.getActivityManagerProvider = AndroidModule_GetActivityManagerFactory.create(androidModuleParam);
    // Unscoped TopAppTools built from system services, the helper and the unscoped PkgInfoManager.
    this.topAppToolsProvider = TopAppTools_Factory.create(getActivityManagerProvider, getApplicationProvider, packageManagerHelperProvider, pkgInfoManagerProvider);
    // Receives both placeholders. The real AndroidAppUtils and SpAppManager are reachable through
    // them only after the delegates are set below.
    this.floatingButtonProvider = DoubleCheck.provider(FloatingButton_Factory.create(getApplicationProvider, androidAppUtilsProvider, getPackageManagerProvider, packageManagerHelperProvider, pkgInfoManagerProvider, spAppManagerProvider, spNotificationManagerProvider, topAppToolsProvider));
    this.connectionStateListenerProvider = DoubleCheck.provider(ConnectionStateListener_Factory.create(getApplicationProvider));
    this.spItemManagerProvider = DoubleCheck.provider(SpItemManager_Factory.create());
    // Takes the SpAppManager placeholder. SharedItemManager is in turn an input to SpAppManager's
    // factory.
    this.sharedItemManagerProvider = DoubleCheck.provider(SharedItemManager_Factory.create(getApplicationProvider, spAppManagerProvider, spItemManagerProvider));
    // ExportUtils closes another loop: it reads SpAppManager through the placeholder, and
    // DataConsistencyChecker, an input to SpAppManager, reads ExportUtils.
    this.exportUtilsProvider = DoubleCheck.provider(ExportUtils_Factory.create(spAppManagerProvider, sharedItemManagerProvider));
    // Unscoped. Its five inputs are all singletons or the Application, so the object graph behind
    // it is shared.
    this.dataConsistencyCheckerProvider = DataConsistencyChecker_Factory.create(getApplicationProvider, exportUtilsProvider, settingsPrefProvider, spItemManagerProvider, sharedItemManagerProvider);
    this.publicValueManagerProvider = DoubleCheck.provider(PublicValueManager_Factory.create(getApplicationProvider));
    // Device depends on PublicValueManager, so that singleton is wired first.
    this.deviceProvider = DoubleCheck.provider(Device_Factory.create(publicValueManagerProvider));
    this.secureValueManagerProvider = DoubleCheck.provider(SecureValueManager_Factory.create(getApplicationProvider));
    this.getWifiManagerProvider = AndroidModule_GetWifiManagerFactory.create(androidModuleParam);
    // Unscoped AppUtils feeding SpcManager. Together with the placeholder it forms the loop
    // SpcManager to AppUtils to SpAppManager to SpcManager.
    this.appUtilsProvider = AppUtils_Factory.create(getApplicationProvider, spAppManagerProvider, getActivityManagerProvider, getAlarmManagerProvider);
    // Singleton with seven inputs, including DefaultPref, wired at the top of initialize.
    this.spcManagerProvider = DoubleCheck.provider(SpcManager_Factory.create(getApplicationProvider, deviceProvider, publicValueManagerProvider, secureValueManagerProvider, settingsPrefProvider, appUtilsProvider, defaultPrefProvider));
    this.esetSyncDetailsProvider = DoubleCheck.provider(EsetSyncDetails_Factory.create(spcManagerProvider));
    // Uses the constructor parameter brandModuleParam, the same object stored in the brandModule
    // field.
    this.provideBrandSyncDetailsProvider = BrandModule_ProvideBrandSyncDetailsFactory.create(brandModuleParam, esetSyncDetailsProvider);
    this.connectionProvider = DoubleCheck.provider(Connection_Factory.create(getApplicationProvider, connectionStateListenerProvider));
    // The last input SpAppManager's factory needs. The two statements after this line set the
    // SpAppManager delegate first and then AndroidAppUtils', whose factory holds the same
    // SpAppManager placeholder object.
    this.discoveryProvider = DoubleCheck.provider(Discovery_Factory.create(getApplicationProvider, provideBrandSyncDetailsProvider, connectionProvider, deviceProvider, spAppManagerProvider, spcManagerProvider, settingsPrefProvider, getWifiManagerProvider));
    ((DelegateFactory) spAppManagerProvider).setDelegatedProvider(DoubleCheck.provider(SpAppManager_Factory.create(getApplicationProvider, getAlarmManagerProvider, settingsPrefProvider, dialogContextProvider, floatingButtonProvider, connectionStateListenerProvider, dataConsistencyCheckerProvider, discoveryProvider, FeedbackSlateController_Factory.create(), spcManagerProvider, sharedItemManagerProvider, spItemManagerProvider, deviceProvider, secureValueManagerProvider, publicValueManagerProvider)));
    ((DelegateFactory) androidAppUtilsProvider).setDelegatedProvider(DoubleCheck.provider(AndroidAppUtils_Factory.create(getPackageManagerProvider, packageManagerHelperProvider, spAppManagerProvider)));
    // From here on, both placeholders forward to DoubleCheck-wrapped factories, so the providers
    // below may depend on SpAppManager and AndroidAppUtils like any other singleton.
    this.nagScreenManagerProvider = DoubleCheck.provider(NagScreenManager_Factory.create(getApplicationProvider));
    this.permissionRequestControllerProvider = DoubleCheck.provider(PermissionRequestController_Factory.create(spAppManagerProvider));
    this.iconToViewLoaderProvider = DoubleCheck.provider(IconToViewLoader_Factory.create(getApplicationProvider, settingsPrefProvider));
    // Singleton depending on Discovery, Connection, SpcManager and WifiManager, all wired above.
    this.localSyncProvider = DoubleCheck.provider(LocalSync_Factory.create(sharedItemManagerProvider, spAppManagerProvider, connectionProvider, discoveryProvider, spcManagerProvider, getWifiManagerProvider));
    // SyncManager must follow LocalSync, which is one of its seven inputs.
    this.syncManagerProvider = DoubleCheck.provider(SyncManager_Factory.create(provideBrandSyncDetailsProvider, connectionProvider, getResourcesProvider, localSyncProvider, settingsPrefProvider, sharedItemManagerProvider, spAppManagerProvider));
    // Unscoped. EsetFrwInvoker, wired below, is its consumer in this method.
    this.getBrandConfigurationProvider = BrandModule_GetBrandConfigurationFactory.create(brandModuleParam);
    // Placeholders for the first-run cycle. FrwConnectController needs FrwInvoker, FrwInvoker
    // comes from EsetFrwInvoker, and EsetFrwInvoker needs FrwConnectController and
    // FrwSyncController. FrwSyncController needs FrwInvoker.
    this.frwConnectControllerProvider = new DelegateFactory();
    this.provideFrwInvokerProvider = new DelegateFactory();
    // Receives the FrwInvoker placeholder, which is still empty at this point.
    this.frwSyncControllerProvider = DoubleCheck.provider(FrwSyncController_Factory.create(getApplicationProvider, provideBrandSyncDetailsProvider, connectionProvider, provideFrwInvokerProvider, settingsPrefProvider, spAppManagerProvider, spcManagerProvider, syncManagerProvider));
    // Receives both first-run placeholders. The two statements after it fill the invoker
    // placeholder first, then the connect-controller placeholder.
    this.esetFrwInvokerProvider = DoubleCheck.provider(EsetFrwInvoker_Factory.create(getBrandConfigurationProvider, frwConnectControllerProvider, frwSyncControllerProvider, provideBrandSyncDetailsProvider));
    ((DelegateFactory) provideFrwInvokerProvider).setDelegatedProvider(BrandModule_ProvideFrwInvokerFactory.create(brandModuleParam, esetFrwInvokerProvider));
    ((DelegateFactory) frwConnectControllerProvider).setDelegatedProvider(DoubleCheck.provider(FrwConnectController_Factory.create(connectionProvider, provideFrwInvokerProvider, spcManagerProvider)));
    // Both first-run placeholders are filled by here. EndingLicenseCheck and
    // FeedbackSendController factories are unscoped, so every pull from them gives a new object.
    this.afterUnlockActionsProvider = DoubleCheck.provider(AfterUnlockActions_Factory.create(defaultPrefProvider, EndingLicenseCheck_Factory.create(), FeedbackSendController_Factory.create(), nagScreenManagerProvider, syncManagerProvider));
    this.menuIconsHelperProvider = DoubleCheck.provider(MenuIconsHelper_Factory.create(getApplicationProvider));
    this.autofillAPICompetitiveManagerProvider = DoubleCheck.provider(AutofillAPICompetitiveManager_Factory.create(getApplicationProvider));
    this.autofillDataProvider = DoubleCheck.provider(AutofillData_Factory.create(spItemManagerProvider));
    // Wired after SyncManager, one of its six inputs.
    this.unlockControllerProvider = DoubleCheck.provider(UnlockController_Factory.create(spAppManagerProvider, getApplicationProvider, defaultPrefProvider, spcManagerProvider, settingsPrefProvider, syncManagerProvider));
    this.appLinkFactoryProvider = DoubleCheck.provider(AppLinkFactory_Factory.create(getApplicationProvider));
    this.confirmDeleteDialogHelperProvider = DoubleCheck.provider(ConfirmDeleteDialogHelper_Factory.create(spItemManagerProvider, sharedItemManagerProvider));
    this.sPItemsDrawablesProvider = DoubleCheck.provider(SPItemsDrawables_Factory.create());
    this.accountsControllerProvider = DoubleCheck.provider(AccountsController_Factory.create(getApplicationProvider, spItemManagerProvider));
    // Takes the AndroidAppUtils placeholder, which is already filled, so no ordering issue
    // remains.
    this.androidAppLauncherProvider = DoubleCheck.provider(AndroidAppLauncher_Factory.create(androidAppUtilsProvider, floatingButtonProvider, getPackageManagerProvider, packageManagerHelperProvider, spAppManagerProvider, spItemManagerProvider));
    // Singleton combining DefaultPref, SpAppManager and SharedItemManager. It is used by the main
    // list fragment and two sharing-center adapters.
    this.sharingCenterHelperProvider = DoubleCheck.provider(SharingCenterHelper_Factory.create(defaultPrefProvider, spAppManagerProvider, sharedItemManagerProvider));
    this.faviconRepositoryProvider = DoubleCheck.provider(FaviconRepository_Factory.create(getApplicationProvider));
  }

  /**
   * Each getter returns the cached singleton. Two calls to getAndroidAppUtils return the same
   * object, resolved through the placeholder and then DoubleCheck.
   */
  @Override
  public AndroidAppUtils getAndroidAppUtils() {
    return androidAppUtilsProvider.get();
  }

  @Override
  public AppsList getAppsList() {
    return appsListProvider.get();
  }

  @Override
  public Connection getConnection() {
    return connectionProvider.get();
  }

  @Override
  public Discovery getDiscovery() {
    return discoveryProvider.get();
  }

  @Override
  public NagScreenManager getNagScreenManager() {
    return nagScreenManagerProvider.get();
  }

  @Override
  public DefaultPref getDefaultPref() {
    return defaultPrefProvider.get();
  }

  @Override
  public PackageManagerHelper getPackageManagerHelper() {
    return packageManagerHelperProvider.get();
  }

  @Override
  public PermissionRequestController getPermissionRequestController() {
    return permissionRequestControllerProvider.get();
  }

  @Override
  public SettingsPref getSettingsPref() {
    return settingsPrefProvider.get();
  }

  /**
   * The first call anywhere, including from an inject helper, makes DoubleCheck run SpAppManager's
   * factory, which was handed fifteen providers. Later calls return that instance.
   */
  @Override
  public SpAppManager getSpAppManager() {
    return spAppManagerProvider.get();
  }

  @Override
  public SpcManager getSpcManager() {
    return spcManagerProvider.get();
  }

  @Override
  public SpNotificationManager getSpNotificationManager() {
    return spNotificationManagerProvider.get();
  }

  /**
   * Each inject overload forwards to the matching helper, which fills the fields and returns the
   * same object. The overloads drop that return value.
   */
  @Override
  public void inject(SharingCenterFragment sharingCenterFragment) {
    injectSharingCenterFragment(sharingCenterFragment);
  }

  @Override
  public void inject(SharingCenterListByItemFragment sharingCenterListByItemFragment) {
    injectSharingCenterListByItemFragment(sharingCenterListByItemFragment);
  }

  @Override
  public void inject(SharingCenterPendingFragment sharingCenterPendingFragment) {
    injectSharingCenterPendingFragment(sharingCenterPendingFragment);
  }

  /**
   * Called for the Application object. It fills seven singleton fields.
   */
  @Override
  public void inject(CyvaTroApp instance) {
    injectCyvaTroApp(instance);
  }

  @Override
  public void inject(ChangeMasterPasswordActivity changeMasterPasswordActivity) {
    injectChangeMasterPasswordActivity(changeMasterPasswordActivity);
  }

  /**
   * Java picks the overload by the argument's static type. A FrwActivity_2 passed as
   * FrwAbstractActivity gets only brand configuration and SettingsPref, while passing it as
   * FrwActivity_2 also sets its FrwInvoker.
   */
  @Override
  public void inject(FrwAbstractActivity frwAbstractActivity) {
    injectFrwAbstractActivity(frwAbstractActivity);
  }

  @Override
  public void inject(FrwAbstractConnectActivity frwAbstractConnectActivity) {
    injectFrwAbstractConnectActivity(frwAbstractConnectActivity);
  }

  @Override
  public void inject(FrwActivity_2 frwActivity_2) {
    injectFrwActivity_2(frwActivity_2);
  }

  @Override
  public void inject(FrwActivity_3_1 frwActivity_3_1) {
    injectFrwActivity_3_1(frwActivity_3_1);
  }

  @Override
  public void inject(MyDataActivity myDataActivity) {
    injectMyDataActivity(myDataActivity);
  }

  @Override
  public void inject(OreoUnlockActivity oreoUnlockActivity) {
    injectOreoUnlockActivity(oreoUnlockActivity);
  }

  @Override
  public void inject(PermissionRequestActivity permissionRequestActivity) {
    injectPermissionRequestActivity(permissionRequestActivity);
  }

  @Override
  public void inject(SettingsActivity settingsActivity) {
    injectSettingsActivity(settingsActivity);
  }

  /**
   * Same rule as above: an UnlockActivity passed as SpActivity receives SettingsPref but no
   * UnlockController.
   */
  @Override
  public void inject(SpActivity spActivity) {
    injectSpActivity(spActivity);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    injectSplashActivity(splashActivity);
  }

  @Override
  public void inject(UnlockActivity unlockActivity) {
    injectUnlockActivity(unlockActivity);
  }

  @Override
  public void inject(WebActivity webActivity) {
    injectWebActivity(webActivity);
  }

  @Override
  public void inject(AboutFragment aboutFragment) {
    injectAboutFragment(aboutFragment);
  }

  @Override
  public void inject(AppAccountFragment appAccountFragment) {
    injectAppAccountFragment(appAccountFragment);
  }

  @Override
  public void inject(AccountPreferencesFragment accountPreferencesFragment) {
    injectAccountPreferencesFragment(accountPreferencesFragment);
  }

  @Override
  public void inject(BankAccountFragment bankAccountFragment) {
    injectBankAccountFragment(bankAccountFragment);
  }

  @Override
  public void inject(BookmarkFragment bookmarkFragment) {
    injectBookmarkFragment(bookmarkFragment);
  }

  @Override
  public void inject(CreditCardFragment creditCardFragment) {
    injectCreditCardFragment(creditCardFragment);
  }

  @Override
  public void inject(AppProtectionPreferenceFragment appProtectionPreferenceFragment) {
    injectAppProtectionPreferenceFragment(appProtectionPreferenceFragment);
  }

  @Override
  public void inject(ExternalAutofillPreferenceFragment externalAutofillPreferenceFragment) {
    injectExternalAutofillPreferenceFragment(externalAutofillPreferenceFragment);
  }

  @Override
  public void inject(FingerprintFragment fingerprintFragment) {
    injectFingerprintFragment(fingerprintFragment);
  }

  @Override
  public void inject(IdentityFragment identityFragment) {
    injectIdentityFragment(identityFragment);
  }

  @Override
  public void inject(ImportExportFragmentNew importExportFragmentNew) {
    injectImportExportFragmentNew(importExportFragmentNew);
  }

  @Override
  public void inject(MasterPasswordFragment masterPasswordFragment) {
    injectMasterPasswordFragment(masterPasswordFragment);
  }

  @Override
  public void inject(MemoFragment memoFragment) {
    injectMemoFragment(memoFragment);
  }

  @Override
  public void inject(SPItemsListFragment spItemsListFragment) {
    injectSPItemsListFragment(spItemsListFragment);
  }

  @Override
  public void inject(SPItemsMainListFragment spItemsMainListFragment) {
    injectSPItemsMainListFragment(spItemsMainListFragment);
  }

  @Override
  public void inject(SPItemsSearchListFragment spItemsSearchListFragment) {
    injectSPItemsSearchListFragment(spItemsSearchListFragment);
  }

  @Override
  public void inject(SyncPreferenceFragment syncPreferenceFragment) {
    injectSyncPreferenceFragment(syncPreferenceFragment);
  }

  @Override
  public void inject(WebAccountFragment webAccountFragment) {
    injectWebAccountFragment(webAccountFragment);
  }

  @Override
  public void inject(WebFragment webFragment) {
    injectWebFragment(webFragment);
  }

  @Override
  public void inject(AutofillPkgInfo autofillPkgInfo) {
    injectAutofillPkgInfo(autofillPkgInfo);
  }

  @Override
  public void inject(AutofillServiceOPlus autofillServiceOPlus) {
    injectAutofillServiceOPlus(autofillServiceOPlus);
  }

  @Override
  public void inject(AutofillServicePreO autofillServicePreO) {
    injectAutofillServicePreO(autofillServicePreO);
  }

  @Override
  public void inject(AutofillWorkflow autofillWorkflow) {
    injectAutofillWorkflow(autofillWorkflow);
  }

  @Override
  public void inject(CloudSync cloudSync) {
    injectCloudSync(cloudSync);
  }

  @Override
  public void inject(DiscoveredDeviceListAdapter discoveredDeviceListAdapter) {
    injectDiscoveredDeviceListAdapter(discoveredDeviceListAdapter);
  }

  @Override
  public void inject(FaviconLoader faviconLoader) {
    injectFaviconLoader(faviconLoader);
  }

  @Override
  public void inject(FFServerService ffServerService) {
    injectFFServerService(ffServerService);
  }

  @Override
  public void inject(FrwCheckDelegate frwCheckDelegate) {
    injectFrwCheckDelegate(frwCheckDelegate);
  }

  @Override
  public void inject(JSInterface jSInterface) {
    injectJSInterface(jSInterface);
  }

  @Override
  public void inject(LegacyAutofillEngine legacyAutofillEngine) {
    injectLegacyAutofillEngine(legacyAutofillEngine);
  }

  @Override
  public void inject(SearchSPItemAdapter searchSPItemAdapter) {
    injectSearchSPItemAdapter(searchSPItemAdapter);
  }

  @Override
  public void inject(
      SharingCenterListByStickyIdListAdapter sharingCenterListByStickyIdListAdapter) {
    injectSharingCenterListByStickyIdListAdapter(sharingCenterListByStickyIdListAdapter);
  }

  @Override
  public void inject(
      SharingCenterListByStickyIdFragment sharingCenterListByStickyIdFragment) {
    injectSharingCenterListByStickyIdFragment(sharingCenterListByStickyIdFragment);
  }

  @Override
  public void inject(SharingCenterTabByItemFragment sharingCenterTabByItemFragment) {
    injectSharingCenterTabByItemFragment(sharingCenterTabByItemFragment);
  }

  @Override
  public void inject(SharingCenterTabByStickyIdFragment sharingCenterTabByStickyIdFragment) {
    injectSharingCenterTabByStickyIdFragment(sharingCenterTabByStickyIdFragment);
  }

  @Override
  public void inject(
      SharingCenterTabByStickyIdListAdapter sharingCenterTabByStickyIdListAdapter) {
    injectSharingCenterTabByStickyIdListAdapter(sharingCenterTabByStickyIdListAdapter);
  }

  @Override
  public void inject(SharingCenterPendingListAdapter sharingCenterPendingListAdapter) {
    injectSharingCenterPendingListAdapter(sharingCenterPendingListAdapter);
  }

  @Override
  public void inject(SharingCenterTabByItemListAdapter sharingCenterTabByItemListAdapter) {
    injectSharingCenterTabByItemListAdapter(sharingCenterTabByItemListAdapter);
  }

  @Override
  public void inject(LoginSelectHelper loginSelectHelper) {
    injectLoginSelectHelper(loginSelectHelper);
  }

  @Override
  public void inject(SpcSyncCallbackImplNoUnlockLib spcSyncCallbackImplNoUnlockLib) {
    injectSpcSyncCallbackImplNoUnlockLib(spcSyncCallbackImplNoUnlockLib);
  }

  @Override
  public void inject(SPDialog sPDialog) {
    injectSPDialog(sPDialog);
  }

  @Override
  public void inject(SPItemsAdapter sPItemsAdapter) {
    injectSPItemsAdapter(sPItemsAdapter);
  }

  @Override
  public void inject(WSServer wSServer) {
    injectWSServer(wSServer);
  }

  @Override
  public void inject(LoginSearchAdapter loginSearchAdapter) {
    injectLoginSearchAdapter(loginSearchAdapter);
  }

  /**
   * The SpAppManager get() comes first, so if nothing has requested it yet, its construction
   * happens here. The other six values are singletons shared with the rest of the app.
   */
  public final CyvaTroApp injectCyvaTroApp(CyvaTroApp instance) {
    CyvaTroApp_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    CyvaTroApp_MembersInjector.injectSpcManager(instance, spcManagerProvider.get());
    CyvaTroApp_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    CyvaTroApp_MembersInjector.injectDiscovery(instance, discoveryProvider.get());
    CyvaTroApp_MembersInjector.injectSpNotificationManager(instance, spNotificationManagerProvider.get());
    CyvaTroApp_MembersInjector.injectConnection(instance, connectionProvider.get());
    CyvaTroApp_MembersInjector.injectDialogContextProvider(instance, dialogContextProvider.get());
    return instance;
  }

  /**
   * The three managers are shared singletons. FeedbackSlateController is constructed directly, so
   * each SharingCenterFragment gets its own instance.
   */
  public final SharingCenterFragment injectSharingCenterFragment(SharingCenterFragment instance) {
    SharingCenterFragment_MembersInjector.injectDefaultPref(instance, defaultPrefProvider.get());
    SharingCenterFragment_MembersInjector.injectFeedbackSlateController(instance, new FeedbackSlateController());
    SharingCenterFragment_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    SharingCenterFragment_MembersInjector.injectSpcManager(instance, spcManagerProvider.get());
    return instance;
  }

  /**
   * SpActivity's field is filled before UnlockActivity's own, base type first, matching the other
   * activity helpers.
   */
  public final UnlockActivity injectUnlockActivity(UnlockActivity instance) {
    SpActivity_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    UnlockActivity_MembersInjector.injectUnlockController(instance, unlockControllerProvider.get());
    return instance;
  }

  /**
   * The field named for a favicon loader receives the shared IconToViewLoader, like every other
   * injectFaviconLoader call in this class.
   */
  public final SharingCenterListByItemFragment injectSharingCenterListByItemFragment(
      SharingCenterListByItemFragment instance) {
    SharingCenterListByItemFragment_MembersInjector.injectFaviconLoader(instance, iconToViewLoaderProvider.get());
    SharingCenterListByItemFragment_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    return instance;
  }

  /**
   * Eight fields. Injecting two list fragments gives both the same SpItemManager, SyncManager and
   * other singletons, but two distinct FeedbackSlateController objects from the two new calls.
   */
  public final SPItemsListFragment injectSPItemsListFragment(SPItemsListFragment instance) {
    SPItemsListFragment_MembersInjector.injectAndroidAppLauncher(instance, androidAppLauncherProvider.get());
    SPItemsListFragment_MembersInjector.injectConfirmDeleteDialogHelper(instance, confirmDeleteDialogHelperProvider.get());
    SPItemsListFragment_MembersInjector.injectFeedbackSlateController(instance, new FeedbackSlateController());
    SPItemsListFragment_MembersInjector.injectMenuIconsHelper(instance, menuIconsHelperProvider.get());
    SPItemsListFragment_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    SPItemsListFragment_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    SPItemsListFragment_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    SPItemsListFragment_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    return instance;
  }

  /**
   * Base SpActivity field first, then three singletons specific to this activity.
   */
  public final ChangeMasterPasswordActivity injectChangeMasterPasswordActivity(
      ChangeMasterPasswordActivity instance) {
    SpActivity_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    ChangeMasterPasswordActivity_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    ChangeMasterPasswordActivity_MembersInjector.injectSpcManager(instance, spcManagerProvider.get());
    ChangeMasterPasswordActivity_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    return instance;
  }

  /**
   * Brand configuration comes from a direct module call per injection, not from a cached provider.
   * Whether fragments share one BrandConfiguration depends on BrandModule.
   */
  public final FrwAbstractActivity injectFrwAbstractActivity(FrwAbstractActivity instance) {
    FrwAbstractActivity_MembersInjector.injectBrandConfiguration(instance, BrandModule_GetBrandConfigurationFactory.getBrandConfiguration(brandModule));
    FrwAbstractActivity_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    return instance;
  }

  /**
   * Shared by getAccountsFilter. It sets the one SpItemManager on the new filter.
   */
  public final AccountsFilter injectAccountsFilter(AccountsFilter instance) {
    AccountsFilter_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    return instance;
  }

  /**
   * Application and PackageManager are read from androidModule on every call. AppsList and the
   * helper are the shared singletons.
   */
  public final PkgInfoManager injectPkgInfoManager(PkgInfoManager instance) {
    PkgInfoManager_MembersInjector.injectCtx(instance, AndroidModule_GetApplicationFactory.getApplication(androidModule));
    PkgInfoManager_MembersInjector.injectAppsList(instance, appsListProvider.get());
    PkgInfoManager_MembersInjector.injectPackageManager(instance, AndroidModule_GetPackageManagerFactory.getPackageManager(androidModule));
    PkgInfoManager_MembersInjector.injectPackageManagerHelper(instance, packageManagerHelperProvider.get());
    return instance;
  }

  /**
   * Receives the SpAppManager provider rather than an instance, so filling an AppUtils does not
   * force SpAppManager to be built. The lookup waits until AppUtils calls get().
   */
  public final AppUtils injectAppUtils(AppUtils instance) {
    AppUtils_MembersInjector.injectContext(instance, AndroidModule_GetApplicationFactory.getApplication(androidModule));
    AppUtils_MembersInjector.injectAppManagerProvider(instance, spAppManagerProvider);
    AppUtils_MembersInjector.injectActivityManager(instance, AndroidModule_GetActivityManagerFactory.getActivityManager(androidModule));
    AppUtils_MembersInjector.injectAlarmManager(instance, AndroidModule_GetAlarmManagerFactory.getAlarmManager(androidModule));
    return instance;
  }

  /**
   * Each DeveloperTools gets a fresh AppUtils from getAppUtils, alongside singleton ExportUtils,
   * SettingsPref and SpcManager.
   */
  public final DeveloperTools injectDeveloperTools(DeveloperTools instance) {
    DeveloperTools_MembersInjector.injectContext(instance, AndroidModule_GetApplicationFactory.getApplication(androidModule));
    DeveloperTools_MembersInjector.injectAppUtils(instance, getAppUtils());
    DeveloperTools_MembersInjector.injectExportUtils(instance, exportUtilsProvider.get());
    DeveloperTools_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    DeveloperTools_MembersInjector.injectSpcManager(instance, spcManagerProvider.get());
    return instance;
  }

  /**
   * Takes and returns Object, and the member-injector calls receive that Object unchanged. Its
   * only caller here passes a freshly made WebAccountChooserDialogHelper.
   */
  public final Object injectWebAccountChooserDialogHelper(Object instance) {
    WebAccountChooserDialogHelper_MembersInjector.injectFaviconLoader(instance, iconToViewLoaderProvider.get());
    WebAccountChooserDialogHelper_MembersInjector.injectSpItemsDrawables(instance, sPItemsDrawablesProvider.get());
    return instance;
  }

  /**
   * Base SettingsPref first. The AccountsFilter is new per activity, the ActivityManager and brand
   * configuration are direct module calls, and the rest are singletons.
   */
  public final WebActivity injectWebActivity(WebActivity instance) {
    SpActivity_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    WebActivity_MembersInjector.injectAccountsFilter(instance, getAccountsFilter());
    WebActivity_MembersInjector.injectAm(instance, AndroidModule_GetActivityManagerFactory.getActivityManager(androidModule));
    WebActivity_MembersInjector.injectBrandConfiguration(instance, BrandModule_GetBrandConfigurationFactory.getBrandConfiguration(brandModule));
    WebActivity_MembersInjector.injectExportUtils(instance, exportUtilsProvider.get());
    WebActivity_MembersInjector.injectFaviconLoader(instance, iconToViewLoaderProvider.get());
    WebActivity_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    WebActivity_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    return instance;
  }

  /**
   * Brand sync details come from a fresh module call. Discovery, LocalSync, SettingsPref and
   * SpAppManager are shared.
   */
  public final SyncPreferenceFragment injectSyncPreferenceFragment(SyncPreferenceFragment instance) {
    SyncPreferenceFragment_MembersInjector.injectBrandSyncDetails(instance, getBrandSyncDetails());
    SyncPreferenceFragment_MembersInjector.injectDiscovery(instance, discoveryProvider.get());
    SyncPreferenceFragment_MembersInjector.injectLocalSync(instance, localSyncProvider.get());
    SyncPreferenceFragment_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    SyncPreferenceFragment_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    return instance;
  }

  /**
   * SettingsPref is set twice, once through SpActivity's injector and once through
   * MyDataActivity's, and both receive the same singleton. DeepLinkParser is constructed directly,
   * so each activity gets its own.
   */
  public final MyDataActivity injectMyDataActivity(MyDataActivity instance) {
    SpActivity_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    MyDataActivity_MembersInjector.injectAfterUnlockActions(instance, afterUnlockActionsProvider.get());
    MyDataActivity_MembersInjector.injectDiscovery(instance, discoveryProvider.get());
    MyDataActivity_MembersInjector.injectDeepLinkParser(instance, new DeepLinkParser());
    MyDataActivity_MembersInjector.injectMenuIconsHelper(instance, menuIconsHelperProvider.get());
    MyDataActivity_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    MyDataActivity_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    MyDataActivity_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    MyDataActivity_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    MyDataActivity_MembersInjector.injectBrandSyncDetails(instance, getBrandSyncDetails());
    return instance;
  }

  /**
   * The PkgInfoManager is built fresh per activity. The four other values are singletons.
   */
  public final OreoUnlockActivity injectOreoUnlockActivity(OreoUnlockActivity instance) {
    OreoUnlockActivity_MembersInjector.injectAutofillAPICompetitiveManager(instance, autofillAPICompetitiveManagerProvider.get());
    OreoUnlockActivity_MembersInjector.injectAutofillData(instance, autofillDataProvider.get());
    OreoUnlockActivity_MembersInjector.injectPkgInfoManager(instance, getPkgInfoManager());
    OreoUnlockActivity_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    OreoUnlockActivity_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    return instance;
  }

  /**
   * Uses SettingsActivity's own injector, not SpActivity's, and sets only SettingsPref.
   */
  public final SettingsActivity injectSettingsActivity(SettingsActivity instance) {
    SettingsActivity_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    return instance;
  }

  /**
   * Three singletons. The Connection is the same one CyvaTroApp and CloudSync receive.
   */
  public final AppProtectionPreferenceFragment injectAppProtectionPreferenceFragment(
      AppProtectionPreferenceFragment instance) {
    AppProtectionPreferenceFragment_MembersInjector.injectConnection(instance, connectionProvider.get());
    AppProtectionPreferenceFragment_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    AppProtectionPreferenceFragment_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    return instance;
  }

  /**
   * Brand configuration by direct module call, then three singletons.
   */
  public final ExternalAutofillPreferenceFragment injectExternalAutofillPreferenceFragment(
      ExternalAutofillPreferenceFragment instance) {
    ExternalAutofillPreferenceFragment_MembersInjector.injectBrandConfiguration(instance, BrandModule_GetBrandConfigurationFactory.getBrandConfiguration(brandModule));
    ExternalAutofillPreferenceFragment_MembersInjector.injectPermissionRequestController(instance, permissionRequestControllerProvider.get());
    ExternalAutofillPreferenceFragment_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    ExternalAutofillPreferenceFragment_MembersInjector.injectSpcManager(instance, spcManagerProvider.get());
    return instance;
  }

  /**
   * Fills the four fields declared through BaseUnlockFragment's injector. MasterPasswordFragment's
   * helper sets exactly the same four values.
   */
  public final FingerprintFragment injectFingerprintFragment(FingerprintFragment instance) {
    BaseUnlockFragment_MembersInjector.injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    BaseUnlockFragment_MembersInjector.injectAppLinkFactory(instance, appLinkFactoryProvider.get());
    BaseUnlockFragment_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    BaseUnlockFragment_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    return instance;
  }

  /**
   * Six singleton fields, including the PermissionRequestController that the permission activity
   * also receives.
   */
  public final ImportExportFragmentNew injectImportExportFragmentNew(ImportExportFragmentNew instance) {
    ImportExportFragmentNew_MembersInjector.injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    ImportExportFragmentNew_MembersInjector.injectExportUtils(instance, exportUtilsProvider.get());
    ImportExportFragmentNew_MembersInjector.injectPermissionRequestController(instance, permissionRequestControllerProvider.get());
    ImportExportFragmentNew_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    ImportExportFragmentNew_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    ImportExportFragmentNew_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    return instance;
  }

  /**
   * Only the seven SPItemFragment fields, all singletons. The bank-account, memo and credit-card
   * helpers set the same seven.
   */
  public final IdentityFragment injectIdentityFragment(IdentityFragment instance) {
    SPItemFragment_MembersInjector.injectConfirmDeleteDialogHelper(instance, confirmDeleteDialogHelperProvider.get());
    SPItemFragment_MembersInjector.injectMenuIconsHelper(instance, menuIconsHelperProvider.get());
    SPItemFragment_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    SPItemFragment_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    SPItemFragment_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    SPItemFragment_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    SPItemFragment_MembersInjector.injectSpitemDrawables(instance, sPItemsDrawablesProvider.get());
    return instance;
  }

  public final BankAccountFragment injectBankAccountFragment(BankAccountFragment instance) {
    SPItemFragment_MembersInjector.injectConfirmDeleteDialogHelper(instance, confirmDeleteDialogHelperProvider.get());
    SPItemFragment_MembersInjector.injectMenuIconsHelper(instance, menuIconsHelperProvider.get());
    SPItemFragment_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    SPItemFragment_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    SPItemFragment_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    SPItemFragment_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    SPItemFragment_MembersInjector.injectSpitemDrawables(instance, sPItemsDrawablesProvider.get());
    return instance;
  }

  /**
   * Three singletons: AndroidAppUtils, AppLinkFactory and DefaultPref.
   */
  public final AboutFragment injectAboutFragment(AboutFragment instance) {
    AboutFragment_MembersInjector.injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    AboutFragment_MembersInjector.injectAppLinkFactory(instance, appLinkFactoryProvider.get());
    AboutFragment_MembersInjector.injectDefaultPref(instance, defaultPrefProvider.get());
    return instance;
  }

  /**
   * Sets only the shared SharedItemManager.
   */
  public final SharingCenterListByStickyIdFragment injectSharingCenterListByStickyIdFragment(
      SharingCenterListByStickyIdFragment instance) {
    SharingCenterListByStickyIdFragment_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    return instance;
  }

  public final SharingCenterTabByItemFragment injectSharingCenterTabByItemFragment(
      SharingCenterTabByItemFragment instance) {
    SharingCenterTabByItemFragment_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    return instance;
  }

  /**
   * Two singletons, AndroidAppUtils and SpAppManager.
   */
  public final WebFragment injectWebFragment(WebFragment instance) {
    WebFragment_MembersInjector.injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    WebFragment_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    return instance;
  }

  /**
   * Three layers, in order: SPItemFragment, AccountFragment, then WebAccountFragment. The favicon
   * loader is set twice, through AccountFragment's and WebAccountFragment's injectors, and both
   * receive the one IconToViewLoader.
   */
  public final WebAccountFragment injectWebAccountFragment(WebAccountFragment instance) {
    SPItemFragment_MembersInjector.injectConfirmDeleteDialogHelper(instance, confirmDeleteDialogHelperProvider.get());
    SPItemFragment_MembersInjector.injectMenuIconsHelper(instance, menuIconsHelperProvider.get());
    SPItemFragment_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    SPItemFragment_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    SPItemFragment_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    SPItemFragment_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    SPItemFragment_MembersInjector.injectSpitemDrawables(instance, sPItemsDrawablesProvider.get());
    AccountFragment_MembersInjector.injectAccountsController(instance, accountsControllerProvider.get());
    AccountFragment_MembersInjector.injectAndroidAppLauncher(instance, androidAppLauncherProvider.get());
    AccountFragment_MembersInjector.injectFaviconLoader(instance, iconToViewLoaderProvider.get());
    WebAccountFragment_MembersInjector.injectFaviconLoader(instance, iconToViewLoaderProvider.get());
    return instance;
  }

  /**
   * Both values go through BaseAccountPreferencesFragment's injector. AccountPreferencesFragment
   * adds none of its own.
   */
  public final AccountPreferencesFragment injectAccountPreferencesFragment(
      AccountPreferencesFragment instance) {
    BaseAccountPreferencesFragment_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    BaseAccountPreferencesFragment_MembersInjector.injectSpcManager(instance, spcManagerProvider.get());
    return instance;
  }

  public final MemoFragment injectMemoFragment(MemoFragment instance) {
    SPItemFragment_MembersInjector.injectConfirmDeleteDialogHelper(instance, confirmDeleteDialogHelperProvider.get());
    SPItemFragment_MembersInjector.injectMenuIconsHelper(instance, menuIconsHelperProvider.get());
    SPItemFragment_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    SPItemFragment_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    SPItemFragment_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    SPItemFragment_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    SPItemFragment_MembersInjector.injectSpitemDrawables(instance, sPItemsDrawablesProvider.get());
    return instance;
  }

  /**
   * getDeveloperTools builds a new DeveloperTools with its own new AppUtils for each splash
   * activity. ExportUtils is shared.
   */
  public final SplashActivity injectSplashActivity(SplashActivity instance) {
    SplashActivity_MembersInjector.injectDeveloperTools(instance, getDeveloperTools());
    SplashActivity_MembersInjector.injectExportUtils(instance, exportUtilsProvider.get());
    return instance;
  }

  public final CreditCardFragment injectCreditCardFragment(CreditCardFragment instance) {
    SPItemFragment_MembersInjector.injectConfirmDeleteDialogHelper(instance, confirmDeleteDialogHelperProvider.get());
    SPItemFragment_MembersInjector.injectMenuIconsHelper(instance, menuIconsHelperProvider.get());
    SPItemFragment_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    SPItemFragment_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    SPItemFragment_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    SPItemFragment_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    SPItemFragment_MembersInjector.injectSpitemDrawables(instance, sPItemsDrawablesProvider.get());
    return instance;
  }

  /**
   * Two singletons: SpAppManager and SpItemManager.
   */
  public final WSServer injectWSServer(WSServer instance) {
    WSServer_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    WSServer_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    return instance;
  }

  /**
   * SPItemFragment's seven fields first, then the bookmark-specific launcher and favicon loader.
   */
  public final BookmarkFragment injectBookmarkFragment(BookmarkFragment instance) {
    SPItemFragment_MembersInjector.injectConfirmDeleteDialogHelper(instance, confirmDeleteDialogHelperProvider.get());
    SPItemFragment_MembersInjector.injectMenuIconsHelper(instance, menuIconsHelperProvider.get());
    SPItemFragment_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    SPItemFragment_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    SPItemFragment_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    SPItemFragment_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    SPItemFragment_MembersInjector.injectSpitemDrawables(instance, sPItemsDrawablesProvider.get());
    BookmarkFragment_MembersInjector.injectAndroidAppLauncher(instance, androidAppLauncherProvider.get());
    BookmarkFragment_MembersInjector.injectFaviconLoader(instance, iconToViewLoaderProvider.get());
    return instance;
  }

  public final MasterPasswordFragment injectMasterPasswordFragment(MasterPasswordFragment instance) {
    BaseUnlockFragment_MembersInjector.injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    BaseUnlockFragment_MembersInjector.injectAppLinkFactory(instance, appLinkFactoryProvider.get());
    BaseUnlockFragment_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    BaseUnlockFragment_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    return instance;
  }

  /**
   * Same four values as the PkgInfoManager injection. Context and PackageManager come from the
   * module per call, and AppsList and the helper are shared.
   */
  public final LegacyAutofillEngine injectLegacyAutofillEngine(LegacyAutofillEngine instance) {
    LegacyAutofillEngine_MembersInjector.injectContext(instance, AndroidModule_GetApplicationFactory.getApplication(androidModule));
    LegacyAutofillEngine_MembersInjector.injectAppsList(instance, appsListProvider.get());
    LegacyAutofillEngine_MembersInjector.injectPackageManager(instance, AndroidModule_GetPackageManagerFactory.getPackageManager(androidModule));
    LegacyAutofillEngine_MembersInjector.injectPackageManagerHelper(instance, packageManagerHelperProvider.get());
    return instance;
  }

  /**
   * Drawables and favicon loader, both singletons.
   */
  public final SearchSPItemAdapter injectSearchSPItemAdapter(SearchSPItemAdapter instance) {
    SearchSPItemAdapter_MembersInjector.injectSpitemDrawables(instance, sPItemsDrawablesProvider.get());
    SearchSPItemAdapter_MembersInjector.injectFaviconLoader(instance, iconToViewLoaderProvider.get());
    return instance;
  }

  /**
   * Brand configuration by module call, plus two singletons.
   */
  public final SPItemsMainListFragment injectSPItemsMainListFragment(SPItemsMainListFragment instance) {
    SPItemsMainListFragment_MembersInjector.injectBrandConfiguration(instance, BrandModule_GetBrandConfigurationFactory.getBrandConfiguration(brandModule));
    SPItemsMainListFragment_MembersInjector.injectMenuIconsHelper(instance, menuIconsHelperProvider.get());
    SPItemsMainListFragment_MembersInjector.injectSharingCenterHelper(instance, sharingCenterHelperProvider.get());
    return instance;
  }

  /**
   * Three singletons: favicon loader, SharedItemManager and drawables.
   */
  public final SharingCenterListByStickyIdListAdapter injectSharingCenterListByStickyIdListAdapter(
      SharingCenterListByStickyIdListAdapter instance) {
    SharingCenterListByStickyIdListAdapter_MembersInjector.injectFaviconLoader(instance, iconToViewLoaderProvider.get());
    SharingCenterListByStickyIdListAdapter_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    SharingCenterListByStickyIdListAdapter_MembersInjector.injectSPitemDrawables(instance, sPItemsDrawablesProvider.get());
    return instance;
  }

  /**
   * Gets its own new PkgInfoManager. That manager holds the same AppsList and helper that are also
   * set directly on this object.
   */
  public final AutofillPkgInfo injectAutofillPkgInfo(AutofillPkgInfo instance) {
    AutofillPkgInfo_MembersInjector.injectAppsList(instance, appsListProvider.get());
    AutofillPkgInfo_MembersInjector.injectPackageManager(instance, AndroidModule_GetPackageManagerFactory.getPackageManager(androidModule));
    AutofillPkgInfo_MembersInjector.injectPackageManagerHelper(instance, packageManagerHelperProvider.get());
    AutofillPkgInfo_MembersInjector.injectPkgInfoManager(instance, getPkgInfoManager());
    return instance;
  }

  /**
   * Context from the module, then four singletons.
   */
  public final AutofillWorkflow injectAutofillWorkflow(AutofillWorkflow instance) {
    AutofillWorkflow_MembersInjector.injectContext(instance, AndroidModule_GetApplicationFactory.getApplication(androidModule));
    AutofillWorkflow_MembersInjector.injectAppsList(instance, appsListProvider.get());
    AutofillWorkflow_MembersInjector.injectAutofillData(instance, autofillDataProvider.get());
    AutofillWorkflow_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    AutofillWorkflow_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    return instance;
  }

  /**
   * Four singletons, including the AccountsController that LoginSelectHelper also receives.
   */
  public final JSInterface injectJSInterface(JSInterface instance) {
    JSInterface_MembersInjector.injectAccountsController(instance, accountsControllerProvider.get());
    JSInterface_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    JSInterface_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    JSInterface_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    return instance;
  }

  /**
   * Three singletons: drawables, favicon loader and SpItemManager.
   */
  public final LoginSearchAdapter injectLoginSearchAdapter(LoginSearchAdapter instance) {
    LoginSearchAdapter_MembersInjector.injectSpitemDrawables(instance, sPItemsDrawablesProvider.get());
    LoginSearchAdapter_MembersInjector.injectFaviconLoader(instance, iconToViewLoaderProvider.get());
    LoginSearchAdapter_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    return instance;
  }

  /**
   * Only SettingsPref, from the shared provider.
   */
  public final SPDialog injectSPDialog(SPDialog instance) {
    SPDialog_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    return instance;
  }

  /**
   * SPItemFragment and AccountFragment fields first, then AppAccountFragment's own. The chooser
   * helper is created new per fragment through getWebAccountChooserDialogHelper.
   */
  public final AppAccountFragment injectAppAccountFragment(AppAccountFragment instance) {
    SPItemFragment_MembersInjector.injectConfirmDeleteDialogHelper(instance, confirmDeleteDialogHelperProvider.get());
    SPItemFragment_MembersInjector.injectMenuIconsHelper(instance, menuIconsHelperProvider.get());
    SPItemFragment_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    SPItemFragment_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    SPItemFragment_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    SPItemFragment_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    SPItemFragment_MembersInjector.injectSpitemDrawables(instance, sPItemsDrawablesProvider.get());
    AccountFragment_MembersInjector.injectAccountsController(instance, accountsControllerProvider.get());
    AccountFragment_MembersInjector.injectAndroidAppLauncher(instance, androidAppLauncherProvider.get());
    AccountFragment_MembersInjector.injectFaviconLoader(instance, iconToViewLoaderProvider.get());
    AppAccountFragment_MembersInjector.injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    AppAccountFragment_MembersInjector.injectWebAccountChooserDialogHelper(instance, getWebAccountChooserDialogHelper());
    return instance;
  }

  /**
   * Shared competitive-manager singleton plus a new PkgInfoManager per service instance.
   */
  public final AutofillServicePreO injectAutofillServicePreO(AutofillServicePreO instance) {
    AutofillServicePreO_MembersInjector.injectAutofillAPICompetitiveManager(instance, autofillAPICompetitiveManagerProvider.get());
    AutofillServicePreO_MembersInjector.injectPkgInfoManager(instance, getPkgInfoManager());
    return instance;
  }

  /**
   * FloatingButton is passed as its provider, so the helper resolves it on demand. The
   * AccountsFilter is new per helper, and the rest are singletons.
   */
  public final LoginSelectHelper injectLoginSelectHelper(LoginSelectHelper instance) {
    LoginSelectHelper_MembersInjector.injectAccountsController(instance, accountsControllerProvider.get());
    LoginSelectHelper_MembersInjector.injectAccountsFilter(instance, getAccountsFilter());
    LoginSelectHelper_MembersInjector.injectFloatingButton(instance, floatingButtonProvider);
    LoginSelectHelper_MembersInjector.injectPackageManagerHelper(instance, packageManagerHelperProvider.get());
    LoginSelectHelper_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    LoginSelectHelper_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    return instance;
  }

  /**
   * Three layers: FrwAbstractActivity, FrwAbstractConnectActivity, then this activity. The connect
   * controller is reached through its placeholder, and FrwInvoker comes from a fresh module call.
   */
  public final FrwActivity_3_1 injectFrwActivity_3_1(FrwActivity_3_1 instance) {
    FrwAbstractActivity_MembersInjector.injectBrandConfiguration(instance, BrandModule_GetBrandConfigurationFactory.getBrandConfiguration(brandModule));
    FrwAbstractActivity_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    FrwAbstractConnectActivity_MembersInjector.injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    FrwAbstractConnectActivity_MembersInjector.injectFrwConnectController(instance, frwConnectControllerProvider.get());
    FrwAbstractConnectActivity_MembersInjector.injectSpcManager(instance, spcManagerProvider.get());
    FrwActivity_3_1_MembersInjector.injectFrwInvoker(instance, getFrwInvoker());
    return instance;
  }

  /**
   * The first two layers of the FrwActivity_3_1 helper, without the FrwInvoker field.
   */
  public final FrwAbstractConnectActivity injectFrwAbstractConnectActivity(
      FrwAbstractConnectActivity instance) {
    FrwAbstractActivity_MembersInjector.injectBrandConfiguration(instance, BrandModule_GetBrandConfigurationFactory.getBrandConfiguration(brandModule));
    FrwAbstractActivity_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    FrwAbstractConnectActivity_MembersInjector.injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    FrwAbstractConnectActivity_MembersInjector.injectFrwConnectController(instance, frwConnectControllerProvider.get());
    FrwAbstractConnectActivity_MembersInjector.injectSpcManager(instance, spcManagerProvider.get());
    return instance;
  }

  /**
   * Favicon loader and drawables, both singletons.
   */
  public final SharingCenterPendingListAdapter injectSharingCenterPendingListAdapter(
      SharingCenterPendingListAdapter instance) {
    SharingCenterPendingListAdapter_MembersInjector.injectFaviconLoader(instance, iconToViewLoaderProvider.get());
    SharingCenterPendingListAdapter_MembersInjector.injectSPitemDrawables(instance, sPItemsDrawablesProvider.get());
    return instance;
  }

  /**
   * FrwAbstractActivity's two fields, then a FrwInvoker from a fresh module call.
   */
  public final FrwActivity_2 injectFrwActivity_2(FrwActivity_2 instance) {
    FrwAbstractActivity_MembersInjector.injectBrandConfiguration(instance, BrandModule_GetBrandConfigurationFactory.getBrandConfiguration(brandModule));
    FrwAbstractActivity_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    FrwActivity_2_MembersInjector.injectFrwInvoker(instance, getFrwInvoker());
    return instance;
  }

  /**
   * Repository and Connection, both singletons.
   */
  public final FaviconLoader injectFaviconLoader(FaviconLoader instance) {
    FaviconLoader_MembersInjector.injectFaviconRepository(instance, faviconRepositoryProvider.get());
    FaviconLoader_MembersInjector.injectConnection(instance, connectionProvider.get());
    return instance;
  }

  /**
   * Two singletons: SharedItemManager and SharingCenterHelper.
   */
  public final SharingCenterTabByStickyIdListAdapter injectSharingCenterTabByStickyIdListAdapter(
      SharingCenterTabByStickyIdListAdapter instance) {
    SharingCenterTabByStickyIdListAdapter_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    SharingCenterTabByStickyIdListAdapter_MembersInjector.injectSharingCenterHelper(instance, sharingCenterHelperProvider.get());
    return instance;
  }

  /**
   * BaseSync's fields first, then CloudSync's Connection and SettingsPref.
   */
  public final CloudSync injectCloudSync(CloudSync instance) {
    BaseSync_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    BaseSync_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    CloudSync_MembersInjector.injectConnection(instance, connectionProvider.get());
    CloudSync_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    return instance;
  }

  /**
   * Sets only the shared drawables helper.
   */
  public final DiscoveredDeviceListAdapter injectDiscoveredDeviceListAdapter(
      DiscoveredDeviceListAdapter instance) {
    DiscoveredDeviceListAdapter_MembersInjector.injectSpitemDrawables(instance, sPItemsDrawablesProvider.get());
    return instance;
  }

  /**
   * SpAppManager singleton, plus a FrwInvoker from a fresh module call.
   */
  public final FrwCheckDelegate injectFrwCheckDelegate(FrwCheckDelegate instance) {
    FrwCheckDelegate_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    FrwCheckDelegate_MembersInjector.injectFrwInvoker(instance, getFrwInvoker());
    return instance;
  }

  /**
   * AlarmManager read straight from the module. FloatingButton is the shared singleton, resolved
   * now instead of lazily as in LoginSelectHelper.
   */
  public final FFServerService injectFFServerService(FFServerService instance) {
    FFServerService_MembersInjector.injectAlarmManager(instance, AndroidModule_GetAlarmManagerFactory.getAlarmManager(androidModule));
    FFServerService_MembersInjector.injectFloatingButton(instance, floatingButtonProvider.get());
    return instance;
  }

  /**
   * Three singletons: SharedItemManager, SpAppManager and SyncManager.
   */
  public final SharingCenterPendingFragment injectSharingCenterPendingFragment(
      SharingCenterPendingFragment instance) {
    SharingCenterPendingFragment_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    SharingCenterPendingFragment_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    SharingCenterPendingFragment_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    return instance;
  }

  /**
   * Sets only the shared SharedItemManager.
   */
  public final SharingCenterTabByStickyIdFragment injectSharingCenterTabByStickyIdFragment(
      SharingCenterTabByStickyIdFragment instance) {
    SharingCenterTabByStickyIdFragment_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    return instance;
  }

  /**
   * Four singletons, including the SharingCenterHelper also given to the main list fragment.
   */
  public final SharingCenterTabByItemListAdapter injectSharingCenterTabByItemListAdapter(
      SharingCenterTabByItemListAdapter instance) {
    SharingCenterTabByItemListAdapter_MembersInjector.injectFaviconLoader(instance, iconToViewLoaderProvider.get());
    SharingCenterTabByItemListAdapter_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    SharingCenterTabByItemListAdapter_MembersInjector.injectSharingCenterHelper(instance, sharingCenterHelperProvider.get());
    SharingCenterTabByItemListAdapter_MembersInjector.injectSPitemDrawables(instance, sPItemsDrawablesProvider.get());
    return instance;
  }

  /**
   * Same competitive manager and AutofillData as the Oreo unlock activity, plus a new
   * PkgInfoManager per service.
   */
  public final AutofillServiceOPlus injectAutofillServiceOPlus(AutofillServiceOPlus instance) {
    AutofillServiceOPlus_MembersInjector.injectAutofillAPICompetitiveManager(instance, autofillAPICompetitiveManagerProvider.get());
    AutofillServiceOPlus_MembersInjector.injectAutofillData(instance, autofillDataProvider.get());
    AutofillServiceOPlus_MembersInjector.injectPkgInfoManager(instance, getPkgInfoManager());
    AutofillServiceOPlus_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    return instance;
  }

  /**
   * Two singletons: AndroidAppUtils and PermissionRequestController.
   */
  public final PermissionRequestActivity injectPermissionRequestActivity(
      PermissionRequestActivity instance) {
    PermissionRequestActivity_MembersInjector.injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    PermissionRequestActivity_MembersInjector.injectPermissionRequestController(instance, permissionRequestControllerProvider.get());
    return instance;
  }

  /**
   * Resources read straight from the module per call. The other three values are singletons.
   */
  public final SPItemsAdapter injectSPItemsAdapter(SPItemsAdapter instance) {
    SPItemsAdapter_MembersInjector.injectFaviconLoader(instance, iconToViewLoaderProvider.get());
    SPItemsAdapter_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    SPItemsAdapter_MembersInjector.injectResources(instance, AndroidModule_GetResourcesFactory.getResources(androidModule));
    SPItemsAdapter_MembersInjector.injectSpitemDrawables(instance, sPItemsDrawablesProvider.get());
    return instance;
  }

  /**
   * Only the base SettingsPref. The subclass helpers above repeat this call before their own
   * fields.
   */
  public final SpActivity injectSpActivity(SpActivity instance) {
    SpActivity_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    return instance;
  }

  /**
   * Context from the module and brand sync details from a fresh module call, plus SpAppManager.
   */
  public final SpcSyncCallbackImplNoUnlockLib injectSpcSyncCallbackImplNoUnlockLib(
      SpcSyncCallbackImplNoUnlockLib instance) {
    SpcSyncCallbackImplNoUnlockLib_MembersInjector.injectContext(instance, AndroidModule_GetApplicationFactory.getApplication(androidModule));
    SpcSyncCallbackImplNoUnlockLib_MembersInjector.injectBrandSyncDetails(instance, getBrandSyncDetails());
    SpcSyncCallbackImplNoUnlockLib_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    return instance;
  }

  /**
   * Two singletons and a new AccountsFilter per fragment.
   */
  public final SPItemsSearchListFragment injectSPItemsSearchListFragment(
      SPItemsSearchListFragment instance) {
    SPItemsSearchListFragment_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    SPItemsSearchListFragment_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    SPItemsSearchListFragment_MembersInjector.injectAccountsFilter(instance, getAccountsFilter());
    return instance;
  }

  /**
   * Collects the modules for one component. Its constructor is private, so builders come only from
   * DaggerAppComponent.builder().
   */
  public static final class Builder {
    /**
     * Required: build fails if this is still null.
     */
    public AndroidModule androidModule;

    /**
     * build fills this with a new BrandModule when it is still null.
     */
    public BrandModule brandModule;

    private Builder() {
    }

    /**
     * A null argument makes Preconditions.checkNotNull throw NullPointerException. Calling it
     * twice keeps the last module, and it returns this so calls can be chained.
     */
    public Builder androidModule(AndroidModule androidModule) {
      this.androidModule = Preconditions.checkNotNull(androidModule);
      return this;
    }

    /**
     * Throws IllegalStateException when androidModule was never set. Otherwise each call returns a
     * new component with its own providers.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(androidModule, AndroidModule.class);
      // The default is stored in the builder's field. A second build() on the same builder
      // therefore reuses that BrandModule instead of making another.
      if (brandModule == null) {
        this.brandModule = new BrandModule();
      }
      // Every build wires a fresh graph. Two components built this way each hold their own
      // SpAppManager, SettingsPref and other singletons, and share none of them.
      return new DaggerAppComponent(androidModule, brandModule);
    }
  }
}
