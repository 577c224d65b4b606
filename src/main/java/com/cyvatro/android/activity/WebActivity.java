/*
 * Runs an in-app tabbed web browser. A ViewPager shows one WebFragment page per tab, supplied by
 * WebFragmentAdapter. A second ViewPager above it draws one clickable header per page, and an
 * address field feeds validateUrlAndLoad and loadUrl. onCreate wires the views, restores or
 * creates tabs, calls postCreate to read preferences and attach pager listeners, and then routes
 * the launching Intent through openUrlFromIntent. Tab changes go through addTab, closeTab and
 * notifyTabAdapter, which rebuild the headers with updateTabWidths and the menu with
 * updateToolbarMenu; updateActionBar recolors the toolbar from the current page's colors, and
 * onDestroy empties the tabs and, in incognitoMode, the cookies.
 */
package com.cyvatro.android.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebIconDatabase;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.eset.passwordmanager.R;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.selvalix.spdb.iface.SpdbRetValException;
import com.nineoldandroids.view.ViewHelper;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.base.SpProtectedActivity;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.apps.DynamicShareActionProvider;
import com.cyvatro.android.browser.HistoryItemAdapter;
import com.cyvatro.android.browser.ProxySelectorHelper;
import com.cyvatro.android.browser.ToolbarColorizeHelper;
import com.cyvatro.android.browser.WebFragmentAdapter;
import com.cyvatro.android.config.BrandConfiguration;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.dialogs.ListSelectWithSearchDialogHelper;
import com.cyvatro.android.filechooser.FileChooserActivity;
import com.cyvatro.android.filechooser.FileUtils;
import com.cyvatro.android.fontviews.AssetsFontEditText;
import com.cyvatro.android.fragment.WebFragment;
import com.cyvatro.android.lists.AccountsFilter;
import com.cyvatro.android.lists.SearchSPItemAdapter;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.misc.ColorUtil;
import com.cyvatro.android.misc.EditTextFocus;
import com.cyvatro.android.misc.ExportUtils;
import com.cyvatro.android.misc.KeyboardHandler;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.SafetyNetImpl;
import com.cyvatro.android.misc.ShortcutsHelper;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.SpItemSortUtils;
import com.cyvatro.android.misc.ToolbarUtils;
import com.cyvatro.android.misc.UrlUtils;
import com.cyvatro.android.misc.UserAgentUtils;
import com.cyvatro.android.misc.drawables.SPDrawableTools;
import com.cyvatro.android.misc.favicons.IconToViewLoader;
import com.cyvatro.android.misc.statusbar.SystemBarColors;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;
import com.cyvatro.android.misc.tracker.TrackersWrapper;
import com.cyvatro.android.misc.webarchive.MHTUtil;
import com.cyvatro.android.misc.webarchive.WebArchiveReader;
import com.cyvatro.android.misc.webcache.AdBlock;
import com.cyvatro.android.misc.webview.MyWebView;
import com.cyvatro.android.model.bm.Bookmark;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.OkUrlFactory;

/**
 * onCreate and onPostCreate pass null to their superclass versions, so the base activity never
 * sees saved state; tab state is read from savedInstanceState directly by webAdapter instead.
 */
@SuppressLint("NewApi")
public class WebActivity extends SpProtectedActivity {

    /**
     * Filled by InjectorKt.getAppInjector(this).inject(this) at the very start of onCreate; every
     * injected field here is null before that call, so no code may use them earlier.
     */
    @Inject
    public SpItemManager spItemManager;
    @Inject
    public SpAppManager spAppManager;
    /**
     * Used only by isRunningBaseActivity to scan the running tasks.
     */
    @Inject
    public ActivityManager am;
    @Inject
    public BrandConfiguration brandConfiguration;
    /**
     * Filters the bookmark list by the phrase typed into the bookmark picker in
     * showBookmarksDialog.
     */
    @Inject
    public AccountsFilter accountsFilter;
    /**
     * Loads each tab header's favicon, looked up by the tab's last URL, into the header's
     * ImageView in createTabView.
     */
    @Inject
    public IconToViewLoader faviconLoader;
    /**
     * Used only when the native libraries failed to load, to export the database as it is while
     * the error dialog is shown.
     */
    @Inject
    public ExportUtils exportUtils;

    /**
     * Owns the tab list. Index i of its fragments list is page i of webPager and header i of
     * tabPager, and getCurrentWebFragment, closeTab and the header click handlers all depend on
     * that match.
     */
    public WebFragmentAdapter webAdapter;

    static {
        new HashMap<>();
    }

    public Toolbar toolbar;
    public ViewPager webPager;
    public ViewPager tabPager;
    public LinearLayout tabLayout;
    public ImageView addTab;
    /**
     * Holds the URL for the current tab; loadUrl and validateUrlAndLoad read what to load from its
     * text, so callers write the text first and then trigger a load.
     */
    public AutoCompleteTextView addressEdit;
    public ImageButton refreshImage;
    /**
     * Replaced on every updateTabWidths call, so it always refers to the adapter most recently set
     * on tabPager.
     */
    public PagerAdapter tabPagerAdapter;

    /**
     * Defaults used when a preference is missing; postCreate overwrites all four from the stored
     * keys restore_tabs, adblock, theme_color and anonimus_mode.
     */
    public boolean restoreTabs = false;
    public boolean adblockEnabled = false;
    public boolean themesEnabled = false;
    public boolean incognitoMode = true;
	/**
	 * Created in postCreate whether or not adblock is enabled, so clearAfterWork can always clear
	 * its database; the block list is loaded only when adblockEnabled is true.
	 */
	public AdBlock adblock;
	
	/**
	 * Carries the color override pushed by updateActionBar; it starts with an override of two
	 * nulls, and getSystemBarColorsObservable combines each value with the browser's default
	 * colors.
	 */
	public final BehaviorRelay<SystemBarColors> systemBarColorsOverrideRelay =
			BehaviorRelay.createDefault(new SystemBarColors(null, null));

	/**
	 * Called when a tab starts loading url. Only the tab shown in webPager writes into the address
	 * field, so a background tab that navigates leaves the visible address alone; an empty url
	 * changes nothing there.
	 */
	public void notifyUrlStarted(String url, WebFragment fragment) {
        if (!TextUtils.isEmpty(url) && fragment == getCurrentWebFragment()) {
            addressEdit.clearFocus();
            addressEdit.setText(url);
		}
        // Runs for any tab, current or not, so header titles and the menu are refreshed whenever
        // any page starts loading.
        notifyTabAdapter();
	}

    /**
     * Rebuilds the tab headers and the toolbar menu, then, when restore_tabs is on, saves the open
     * tabs so each change is kept for the next launch.
     */
    public void notifyTabAdapter() {
        updateTabWidths();
		updateToolbarMenu();
		if (restoreTabs){
            webAdapter.saveTabsForRestore(this);
		}
	}    
	
	/**
	 * Called from onDestroy. Empties the adapter and the tab strip on the main thread, then clears
	 * cookies (only in incognitoMode) and the adblock database on a background task; any throwable
	 * is logged and swallowed so the rest of the teardown still runs.
	 */
	public final void clearAfterWork() {
		try {
			if (webAdapter != null) {
				webAdapter.clean();			
				tabPager.removeAllViews();
				webAdapter.notifyDataSetChanged();
				tabPagerAdapter.notifyDataSetChanged();	
			}

			MiscMethods.executeTask(new AsyncTask<Void, Void, Void>() {
			
				@Override
				protected Void doInBackground(Void... params) {
					if (incognitoMode) {
						// API 22 and later use removeAllCookies with a null callback, followed by
						// flush to persist the change; older releases go through the
						// CookieSyncManager that onCreate creates for them, with its own
						// exceptions logged.
						if (Build.VERSION.SDK_INT >= 22) {
							CookieManager.getInstance().removeAllCookies(null);
							CookieManager.getInstance().flush();
						} else {
							try {
								CookieSyncManager cs = CookieSyncManager.getInstance();
								CookieManager.getInstance().removeAllCookie();
								CookieManager.getInstance().removeSessionCookie();
								cs.sync();
								cs.stopSync();
							} catch(Exception e) {
								SpLog.logException(e);
							}
						}
					}
					// adblock is null only if postCreate never ran.
					if (adblock != null){
						adblock.clearDb(WebActivity.this);
					}
					return null;
				}
			});			
		} catch (Throwable e) {
			SpLog.logException(e);
		}
	}

    public GestureDetector gestureDetector;
    public View.OnTouchListener gestureListener;
    /**
     * Attaches a touch listener that feeds every event to a SwipeGestureDetector, which hides or
     * shows the bars on vertical flings. A null layout is ignored. The detector is rebuilt inside
     * onTouch if it was cleared, and any exception returns false so the touch still reaches other
     * handlers.
     */
    public void setSwipeListener(View layout) {
        if (layout == null) {
            return;
        }

        gestureDetector = new GestureDetector(this, new SwipeGestureDetector());
        gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (gestureDetector == null) {
                        gestureDetector = new GestureDetector(WebActivity.this, new SwipeGestureDetector());
                    }
                    return gestureDetector.onTouchEvent(event);
                } catch (Exception e) {
                    SpLog.logException(e);
                    return false;
                }
            }
        };

        layout.setOnTouchListener(gestureListener);
    }

    /**
     * True while the toolbar and tab strip are collapsed. Each hide or show method acts only from
     * the opposite state and then flips it, so repeated calls in the same direction do nothing.
     */
    public boolean collapsed = false;
    public boolean isNavbarHidden() {
		return collapsed;
	}

    /**
     * Skips collapsing when no more than two view heights of page remain below the scroll
     * position, so short pages and the end of a page keep their bars. Example: content height 3000
     * at scale 1, scrollY 1000 and view height 1200 leave 2000, which is not above 2400, so the
     * method returns early.
     */
    public void hideNavBar() {
		if (webAdapter != null && webAdapter.fragments.size() > 0 && webAdapter.fragments.size() >= webPager.getCurrentItem()) {
			MyWebView wv = getCurrentWebFragment().getWebView();
			if (wv != null) {
				if ((wv.getContentHeight() * wv.getScale() - wv.getScrollY()) <= (wv.getMeasuredHeight() * 2)) {
					return;
				}
			}
		}
		if (!collapsed) {
            MiscMethods.collapseView(toolbar);
            MiscMethods.collapseView(tabLayout);
			collapsed = !collapsed;
		}
	}

    /**
     * Collapses the bars without the remaining-content check that hideNavBar makes.
     */
    public void forcedHideNavBar() {
        if (!collapsed) {
            MiscMethods.collapseView(toolbar);
            MiscMethods.collapseView(tabLayout);
            collapsed = !collapsed;
        }
    }

	public void showNavBar() {
		if (collapsed) {
            MiscMethods.expandView(toolbar);
            MiscMethods.expandView(tabLayout);
			collapsed = !collapsed;
		}
	}

    /**
     * Last Intent passed to trackBrowserOpening. Intent does not override equals, so this compares
     * identity: the same Intent object passed again, as when onCreate and a later call see it, is
     * reported only once.
     */
    public Intent lastTrackedIntent = null;
    /**
     * Reports how the browser was opened. ACTION_VIEW, ACTION_MAIN and any other action map to
     * fixed labels; an Intent with no action reports its launchSource extra instead, which may be
     * null.
     */
    public final void trackBrowserOpening(Intent intent) {
        if (lastTrackedIntent == null || !lastTrackedIntent.equals(intent)) {
            if (intent.getAction() != null) {
                TrackersWrapper.trackOpenBrowserEvent(intent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW) ? "3-rd party app as browser" :
                        intent.getAction().equalsIgnoreCase(Intent.ACTION_MAIN) ? "from launcher icon (from apps list)" :
                                "from some external app; impossible detect the source");
            } else {
                TrackersWrapper.trackOpenBrowserEvent(intent.getStringExtra("launchSource"));
            }
        }
        lastTrackedIntent = intent;
    }

    /**
     * setIntent runs before the URL is opened, so later getIntent calls return this newest Intent
     * rather than the one that first created the activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openUrlFromIntent(intent);
    }

    /**
     * Tries four sources in order: the url extra, the Intent data, the data string in the extras
     * Bundle, then the data string extra read directly. The first that parses wins. Uri.parse
     * throws on a null string and getExtras may be null, so each missing source drops through its
     * catch to the next. Returns null when none is present.
     */
    public final String getUriFromIntent(Intent intent) {
        Uri uriToUse = null;
        try {
            uriToUse = Uri.parse(intent.getStringExtra("url"));
        } catch (Exception ex) {
            uriToUse = null;
        }
        if (uriToUse == null) {
            try {
                uriToUse = intent.getData();
            } catch (Exception ex) {
                uriToUse = null;
            }
        }
        if (uriToUse == null) {
            try {
                uriToUse = Uri.parse(intent.getExtras().getString("data"));
            } catch (Exception ex) {
                uriToUse = null;
            }
        }
        if (uriToUse == null) {
            try {
                uriToUse = Uri.parse(intent.getStringExtra("data"));
            } catch (Exception ex) {
                uriToUse = null;
            }
        }
        return uriToUse != null ? uriToUse.toString() : null;
    }

	public final void openUrlFromIntent(Intent intent) {
		SpLog.log("WebActivity: " + MiscMethods.intentToString(intent));
        trackBrowserOpening(intent);
		
		for (WebFragment fragment : webAdapter.fragments) {
			if (fragment != null) {
				if (fragment.getWebView() != null) {
					fragment.getWebView().requestLayout();
					fragment.getWebView().invalidate();
				}
			}
		}
		String uriString = getUriFromIntent(intent);
        if (!TextUtils.isEmpty(uriString)) {
            if (!uriString.startsWith("http://") && !uriString.startsWith("https://")) {
                uriString = "http://" + uriString;
            }

            // If the current tab already shows an address, the URL opens in a new tab. Otherwise
            // it is written into the empty current tab and loaded 750 ms later through
            // validateUrlAndLoad, which reads it back from the field.
            if (!TextUtils.isEmpty(addressEdit.getText())) {
                openNewTab(uriString);
            } else {
                addressEdit.clearFocus();
                addressEdit.setText(uriString);
                addressEdit.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        validateUrlAndLoad();
                    }
                }, 750);
            }
        } else {
            // With no URL, the address field takes focus so the user can type one.
            EditTextFocus.requestFocus(addressEdit);
        }
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
        // The adapter writes its tab state into the Bundle before the superclass saves; onCreate
        // reads it back through webAdapter.restoreInstanceState.
        webAdapter.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
    // Tab state is restored in onCreate through the web adapter
    @Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {	
	}

    /**
     * Must run after onCreate has created webAdapter, webPager, tabPager and addressEdit, because
     * it builds tab headers and attaches pager listeners that use all of them. Tabs from the
     * previous session are restored last, and only when restore_tabs is set.
     */
    public final void postCreate() {
        SharedPreferences defaultSettings = SharedPreferencesProvider.getCustomSharedPreferences(WebActivity.this);
        restoreTabs = defaultSettings.getBoolean("restore_tabs", restoreTabs);
        adblockEnabled = defaultSettings.getBoolean("adblock", adblockEnabled);
        themesEnabled = defaultSettings.getBoolean("theme_color", themesEnabled);
        incognitoMode = defaultSettings.getBoolean("anonimus_mode", incognitoMode);

        adblock = new AdBlock(WebActivity.this);
        if (adblockEnabled) {
            adblock.loadList(WebActivity.this);
        }
		
		updateTabWidths();
		// Fades and shrinks pages as they move off center. At position 0 alpha and scale are 1 and
		// there is no shift. At ±0.5 alpha is 0.5 and scale has already reached its floor of 0.85.
		// At ±1 alpha is 0. A shrunk side page is shifted toward the center by its horizontal
		// margin minus half its vertical margin.
		webPager.setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				ViewHelper.setAlpha(page, Math.abs(Math.abs(position) - 1));
				final float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
				final float vertMargin = page.getHeight() * (1 - scaleFactor) / 2;
				final float horzMargin = page.getWidth() * (1 - scaleFactor) / 2;

				if (position < 0) {
					ViewHelper.setTranslationX(page, horzMargin - vertMargin / 2);
				} else {
					ViewHelper.setTranslationX(page, -horzMargin + vertMargin / 2);
				}
				ViewHelper.setScaleX(page, scaleFactor);
				ViewHelper.setScaleY(page, scaleFactor);
			}
		});		
		
		webPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Invalidates the WebViews and pager children at position and position + 1, the
				// two pages visible during a swipe; the size check keeps position + 1 inside the
				// fragments list.
				if (webAdapter.fragments.get(position).getWebView() != null) {
					webAdapter.fragments.get(position).getWebView().invalidate();
				}
				if (webPager.getChildAt(position) != null) {
					webPager.getChildAt(position).invalidate();
				}
				if (position < webAdapter.fragments.size() - 1) {
					if (webAdapter.fragments.get(position + 1).getWebView() != null) {
						webAdapter.fragments.get(position + 1).getWebView().invalidate();
					}
				}
				if (webPager.getChildAt(position + 1) != null) {
					webPager.getChildAt(position + 1).invalidate();
				}			
			}

			@Override
			public void onPageSelected(int position) {				
				// Shows the selected tab's last URL only when that tab already has a WebView, then
				// redraws and scrolls the header strip to the same index and recolors the toolbar
				// for that tab.
				MyWebView wv;
				wv = webAdapter.fragments.get(position).getWebView();
				if (wv != null) {
                    addressEdit.clearFocus();
                    addressEdit.setText(webAdapter.fragments.get(position).getLastUrl());
					wv.invalidate();
				}

                tabPagerAdapter.notifyDataSetChanged();
                tabPager.setCurrentItem(position, true);
				updateActionBar();
			}
		});

        // When the app is unlocked, sets a deviceId cookie holding the stored uuid secure value
        // for the address named by the portal_cookie string, so requests there carry it.
        if (spAppManager.isUnlocked()) {
            String deviceUid = spAppManager.getSecureValueManager().getSecureValue("uuid");
            CookieManager.getInstance().setCookie(getString(R.string.portal_cookie), "deviceId=" + deviceUid);
        }

        // The refresh button reloads whichever tab is current at the time of the click.
        refreshImage = findViewById(R.id.refreshImage);
        refreshImage.setImageDrawable(SPDrawableTools.getTintedDrawable(this, R.drawable.ic_refresh, R.color.icons_browser));
        refreshImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getCurrentWebFragment().reload();
            }
        });
        if (restoreTabs) {
            webAdapter.restoreTabs(WebActivity.this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection must come first because the rest of the method uses injected fields.
        // super.onCreate gets null, so the FragmentManager does not restore saved fragments by
        // itself.
        InjectorKt.getAppInjector(this).inject(this);
        WebIconDatabase db = WebIconDatabase.getInstance();
        // The favicon database is opened on a computation thread, off the main thread.
        AsyncUtils.startOnComputation(() -> db.open(getCacheDir().getAbsolutePath()));
        super.onCreate(null);

        // The maximize preference applies fullscreen before the layout is set; the menu item of
        // the same name toggles it later.
        if (SharedPreferencesProvider.getCustomSharedPreferences(WebActivity.this).getBoolean("maximize", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        setContentView(R.layout.activity_web);

        toolbar = findViewById(R.id.toolbar_actionbar);
        ToolbarUtils.setBackNav(toolbar, this);
        // Below API 22, both branches end with a CookieSyncManager created and syncing before
        // cookies are used; on API 22 and later nothing is done here.
        if (savedInstanceState == null) {
            if (Build.VERSION.SDK_INT < 22) {
                CookieSyncManager.createInstance(this);//A single CookieSyncManager object SHOULD be instantiated before CookieManager is instantiated
                CookieSyncManager.getInstance().startSync();
            }

            if (Build.VERSION.SDK_INT < 22) {
                CookieSyncManager.getInstance().startSync();
            }
        } else {
            if (Build.VERSION.SDK_INT < 22) {
                CookieSyncManager.createInstance(this);
                CookieSyncManager.getInstance().startSync();
            }
        }
        CookieManager.getInstance().setAcceptCookie(true);
        webPager = findViewById(R.id.viewPager);
        // Keeps one tab on each side of the current one attached, which limits how many WebViews
        // stay live at once.
        webPager.setOffscreenPageLimit(1);

        webAdapter = new WebFragmentAdapter(getSupportFragmentManager());
        // A recreated activity gets its tabs back from the Bundle; a fresh one starts with a
        // single new tab, so postCreate and openUrlFromIntent find at least one fragment.
        if (savedInstanceState != null) {
            webAdapter.restoreInstanceState(savedInstanceState);
        } else {
            webAdapter.newTab();
        }

        webPager.setAdapter(webAdapter);

        tabLayout = findViewById(R.id.tabLayout);
        tabPager = findViewById(R.id.tabScrollView);
        addTab = findViewById(R.id.addTabButton);
        addTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Null url and message open an empty tab and put focus in the address field.
                addTab(null, null);
            }
        });

        addressEdit = findViewById(R.id.urlEditText);
        addressEdit.setThreshold(0);
        // Picking a history entry loads it at once; AutoCompleteTextView has already put the
        // chosen text in the field before calling this listener.
        addressEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long id) {
                validateUrlAndLoad();
            }
        }
        );
        addressEdit.setSelectAllOnFocus(true);
        addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The Done key loads the typed text and consumes the event; other keys are left to
                // the field.
                if (KeyboardHandler.isDonePressed(textView, actionId, event)) {
                    validateUrlAndLoad();
                    return true;
                }
                return false;
            }
        }
        );
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On gaining focus, the history drop-down opens on the next UI pass; any exception
                // from showDropDown is logged rather than thrown.
                if (hasFocus) {
                    addressEdit.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                addressEdit.showDropDown();
                            } catch (Exception ex) {
                                SpLog.logException(ex);
                            }
                        }
                    });
                }
            }
        });

        // The library check is read before postCreate and acted on after it, so the views and
        // listeners exist even when the error dialog is shown. If libraries are missing, the
        // dialog finishes the activity on OK or cancel and the Intent is never opened; otherwise
        // the launching Intent is loaded.
        boolean allLibsLoaded = CyvaTroApp.isAllLibsLoaded();
        postCreate();

        if (!allLibsLoaded) {
            final SPDialog spdb = new SPDialog(this);
            spdb.setUseSPIcon(true);
            spdb.setStyle(2);
            spdb.setTitle(getString(R.string.error));
            spdb.setMessage(getString(R.string.err_spdb_library, getString(R.string.app_name)));
            spdb.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            spdb.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            spdb.show();

            exportUtils.databaseExportAsIs(this);
        } else {
            openUrlFromIntent(getIntent());
        }
    }

	@Override
    public Observable<SystemBarColors> getSystemBarColorsObservable() {
        // hide() gives callers a plain Observable, so only this class can push overrides. Each
        // override is combined through coveredWith with a fresh default SystemBarColors built from
        // the browser toolbar and main background colors.
        return systemBarColorsOverrideRelay.hide()
				.map(override -> new SystemBarColors(this,
						R.color.background_toolbar_browser,
						R.color.background_main)
						.coveredWith(override));
    }

    /**
     * Recolors the toolbar, refresh icon, address text and address frame from the current tab's
     * active colors, falling back to resource colors when the tab has none. The address text is
     * black when trueDarkColor reports the foreground dark, white otherwise. The frame is blended
     * with white, ratio 0.85, on a dark background, and with black otherwise. The background color
     * then goes to the relay for both system bars.
     */
    public void updateActionBar() {
        Integer tabBackgroundColor = null;
        if (webAdapter.getItem(webPager.getCurrentItem()) != null) {
            tabBackgroundColor = webAdapter.getItem(webPager.getCurrentItem()).getActiveTabColorBg();
        }

        Integer tabForegroundColor = null;
        if (webAdapter.getItem(webPager.getCurrentItem()) != null) {
            tabForegroundColor = webAdapter.getItem(webPager.getCurrentItem()).getActiveTabColorText();
        }

        Drawable srcRefresh = SPDrawableTools.getDrawable(this, R.drawable.ic_refresh);
        Drawable tintRefresh;

        Drawable srcDropdown = SPDrawableTools.getDrawable(this, android.R.drawable.editbox_dropdown_light_frame);
        Drawable tintDropdown;

        ImageView refreshImage = findViewById(R.id.refreshImage);
        View urlInputLayout = findViewById(R.id.urlInputLayout);

        if (tabForegroundColor != null) {
            ToolbarColorizeHelper.colorizeToolbar(toolbar, tabForegroundColor, this);
            tintRefresh = SPDrawableTools.createTintedDrawable(srcRefresh, tabForegroundColor);
            refreshImage.setImageDrawable(tintRefresh);
            addressEdit.setTextColor(ColorUtil.trueDarkColor(tabForegroundColor) ? Color.BLACK : Color.WHITE);
        } else {
            int defaultForegroundColor = ContextCompat.getColor(this, R.color.tint_icon);
            ToolbarColorizeHelper.colorizeToolbar(toolbar, defaultForegroundColor, this);
            tintRefresh = SPDrawableTools.createTintedDrawable(srcRefresh, defaultForegroundColor);
            refreshImage.setImageDrawable(tintRefresh);
            addressEdit.setTextColor(Color.BLACK);
        }

        if (tabBackgroundColor != null) {
            if (urlInputLayout != null) {
                tintDropdown = SPDrawableTools.createTintedDrawable(srcDropdown,
                        ColorUtil.trueDarkColor(tabBackgroundColor)
                                ? ColorUtil.blend(tabBackgroundColor, Color.WHITE, 0.85)
                                : ColorUtil.blend(tabBackgroundColor, Color.BLACK, 0.85)
                );
                ViewCompat.setBackground(urlInputLayout, tintDropdown);
            }
            toolbar.setBackground(new ColorDrawable(tabBackgroundColor));
        } else {
            if (urlInputLayout != null) {
                ViewCompat.setBackground(urlInputLayout, srcDropdown);
            }
            toolbar.setBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.background_toolbar_browser)));
        }
		
		systemBarColorsOverrideRelay.accept(new SystemBarColors(
				tabBackgroundColor, tabBackgroundColor));
    }

    @SuppressLint("StaticFieldLeak")
	public final void validateUrlAndLoad() {
        final String request = addressEdit.getText().toString().trim();
        SpLog.logError("WebActivity.validateUrlAndLoad() - " + request);
        MiscMethods.executeTask(new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
                return UrlUtils.fixUrlScheme(request);
			}
			
			@Override
			protected void onPostExecute(String url) {
				if (TextUtils.isEmpty(url)) {
					url = request;
				}
				SpLog.logError("WebActivity.onPostExecute() - " + url);
				final String url2Check = url;
				SafetyNetImpl.checkUrl(url, new Runnable() {
						
						@Override
						public void run() {
							SpLog.logError("WebActivity.SafetyNetImpl() - OK");
							addressEdit.setText(url2Check);
							loadUrl();							
						}
					}, 
					
					new Runnable() {

						@Override
						public void run() {
							String urlToShow = url2Check;
							try {
								URL urlParser = new URL(url2Check);
								String schema = urlParser.getProtocol() + "://" + urlParser.getHost();
								String file = urlParser.getFile() != null ? urlParser.getFile() : "";
								if (urlToShow.length() > (schema.length() + file.length() + 3)) {
									urlToShow = schema + "..." + file;
								}
							} catch (Exception e) {
								SpLog.logException(e);
							}
							addressEdit.setText("about:blank");
							SpDialogs.showToast(WebActivity.this, 
												urlToShow + " - " + getString(R.string.webview_error_unsafe_resource),
												false,
												SpDialogs.ToastStyle.ERROR);
							SpLog.logException(new Exception("SafetyNetImpl detect malicious URL: " + url2Check));
						}
					});
			}
		});	
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// Passes null to the superclass, as onCreate does, so no saved state reaches the base
		// activity's post-create step.
		super.onPostCreate(null);
	}
	
	public void loadUrl(){
		try {
			if (getCurrentWebFragment() == null || getCurrentWebFragment().getWebView() == null) {
				SpLog.logError("Tab is null");
				return;
			}
		} catch (Exception e) {
			SpLog.logException(e);
            return;
		}
		String url = addressEdit.getText().toString().trim();
		SpLog.logError("WebActivity.loadUrl() - " + url);
		if (TextUtils.isEmpty(url)){
			url = "https://google.com";
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (UrlUtils.isWebUrl("http://" + url.toLowerCase())) {
                url = "http://" + url;
			}
		}
		// URLEncoder turns spaces into + and escapes reserved characters, so a rejected query a
		// b&c is sent as q=a+b%26c.
		if (!UrlUtils.isWebUrl(url)) {
			url = "https://google.com/search?q=" + URLEncoder.encode(url);
		}
		// These headers apply to this load only: DNT set to 1, an empty Referer plus a no-referrer
		// policy header, and fixed Accept and Accept-Encoding values.
		Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Encoding", "gzip, deflate, compress");
        headers.put("Accept", "text/html, application/xhtml+xml, application/xml;q=0.9, image/webp, image/jpg, */*;q=0.8");
		headers.put("DNT", "1");
		headers.put("Referer", "");
		headers.put("Referrer-Policy", "no-referrer");
        getCurrentWebFragment().getWebView().loadUrl(url, headers);

		// The keyboard closes and focus moves to the page once the load has been started.
		MiscMethods.hideKeyboard(WebActivity.this);
        getCurrentWebFragment().getWebView().requestFocus();
	}

	/**
	 * True when FileUtils maps the path to an image, audio or video MIME type; an unknown type
	 * counts as not media. updateToolbarMenu uses this to hide page actions while a media file is
	 * shown.
	 */
	public final boolean isMedia(String path) {
		String mimeType = FileUtils.getMimeType(path);
		if (mimeType == null){
			return false;
		}
		return mimeType.contains("image/") || mimeType.contains("audio/") || mimeType.contains("video/");
	}

    @Override
	public void onResume() {
		super.onResume();
		if (spAppManager.isLocked()) {
			return;
		}
		invalidateTimer = new Timer();
        invalidateTimer.schedule(new InvalidateTask(), 888, 888);
        updateActionBar();

        HistoryItemAdapter adapter = new HistoryItemAdapter(this);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        addressEdit.setAdapter(adapter);
	}

    @Override
	public void onPause() {
		// Stops the redraw timer that onResume started; it is null if the activity was locked on
		// every resume so far.
		if (invalidateTimer != null){
			invalidateTimer.cancel();
		}
		super.onPause();
	}

    @Override
	public void onDestroy() {
		SpLog.log("webactivity destroy");
        // clearAfterWork runs before the superclass teardown, while webAdapter and the pagers are
        // still set.
        clearAfterWork();
        spAppManager.getSpAutolock().resetWaitForUserInteraction();
        super.onDestroy();
    }

    /**
     * A cancelled Timer cannot be scheduled again, which is why onResume creates a new one each
     * time and onPause cancels it.
     */
    public Timer invalidateTimer;
    /**
     * Runs on the Timer's own thread, so it only looks up the current WebView there and posts the
     * invalidate to the UI thread; any throwable in either step is logged.
     */
    public class InvalidateTask extends TimerTask {

        private InvalidateTask() {
        }

        @Override
        public void run() {
            try {
                WebFragment currentFragment = webAdapter.getItem(webPager.getCurrentItem());
                if (currentFragment != null) {
                    final MyWebView webView = currentFragment.getWebView();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (webView != null) {
                                    webView.invalidate();
                                }
                            } catch (Exception e) {
                                SpLog.logException(e);
                            }
                        }
                    });
                }
            } catch (Throwable e) {
                SpLog.logException(e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        spAppManager.getSpAutolock().resetWaitForUserInteraction();
        switch (requestCode) {
            case 1:
                if (resultCode != RESULT_OK) {
                    return;
                }
                File file = FileUtils.getFile(this, intent);
                if (!readWebArchive(file)) {
                    SpDialogs.showToast(WebActivity.this, getString(R.string.general_error), true, SpDialogs.ToastStyle.ERROR);
                }
                break;
            case 319:
                if (uploadMessage != null) {
                    Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }	

	/**
	 * Builds the header for tab i: title or unknown, favicon, close button and click-to-select.
	 * The current tab gets bold marquee text and its own background or a fixed light gray, and it
	 * also recolors the whole strip and the add-tab button. Other tabs get their color blended
	 * with transparent. Tab 0 never shows a left divider, and no tab except the current one shows
	 * both.
	 */
	public final View createTabView(final int i) {
		Integer tabForegroundColor = null;
		View view = getLayoutInflater().inflate(R.layout.web_tab_layout, null);
		view.setClickable(true);
		view.setFocusable(false);
		// Headers are clickable but not focusable in touch mode, so the first tap selects the tab
		// instead of only taking focus.
		view.setFocusableInTouchMode(false);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// i is fixed when the header is built; adding or removing tabs rebuilds every
				// header through updateTabWidths, which keeps it in step.
				webPager.setCurrentItem(i, true);
			}
		});
		WebFragment fragment = webAdapter.getItem(i);
		TextView textView = view.findViewById(R.id.text1);
		if (fragment.getLastTitle() != null) {
			textView.setText(fragment.getLastTitle());
		} else {
			textView.setText(R.string.unknown);
		}
		final ImageView icon = view.findViewById(R.id.imageView);
		final ImageButton closeButton = view.findViewById(R.id.closeButton);
        if (i == webPager.getCurrentItem()) {
            textView.setTypeface(null, Typeface.BOLD);
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSelected(true);

            Integer tabBackgroundColor = null;
            if (webAdapter.getItem(webPager.getCurrentItem()) != null) {
                tabBackgroundColor = webAdapter.getItem(webPager.getCurrentItem()).getActiveTabColorBg();
            }

            if (webAdapter.getItem(webPager.getCurrentItem()) != null) {
                tabForegroundColor = webAdapter.getItem(webPager.getCurrentItem()).getActiveTabColorText();
            }

            if (tabBackgroundColor != null) {
                view.findViewById(R.id.tabContent).setBackgroundColor(tabBackgroundColor);
                tabLayout.setBackgroundColor(ColorUtil.blend(tabBackgroundColor, Color.TRANSPARENT));
                Drawable src = SPDrawableTools.getDrawable(this, R.drawable.ic_plus);
                Drawable tint = SPDrawableTools.createTintedDrawable(src, tabForegroundColor);
                addTab.setImageDrawable(tint);
            } else {
                view.findViewById(R.id.tabContent).setBackgroundColor(Color.parseColor("#eeeeee"));
                tabLayout.setBackgroundColor(Color.parseColor("#dddddd"));
                addTab.setImageDrawable(SPDrawableTools.getTintedDrawable(this, R.drawable.ic_plus, R.color.icons_browser));
            }

            if (i == 0) {
                view.findViewById(R.id.dividerLeft).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.dividerLeft).setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.dividerRight).setVisibility(View.VISIBLE);
        } else {
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSelected(false);

            Integer tabBackgroundColor = null;
            if (webAdapter.getItem(i) != null) {
                tabBackgroundColor = webAdapter.getItem(i).getActiveTabColorBg();
            }

            if (webAdapter.getItem(i) != null) {
                tabForegroundColor = webAdapter.getItem(i).getActiveTabColorText();
            }

            if (tabBackgroundColor != null) {
                view.findViewById(R.id.tabContent).setBackgroundColor(ColorUtil.blend(tabBackgroundColor, Color.TRANSPARENT));
            } else {
                view.findViewById(R.id.tabContent).setBackgroundColor(Color.TRANSPARENT);
            }
            if (i < webPager.getCurrentItem()) {
                if (i == 0) {
                    view.findViewById(R.id.dividerLeft).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.dividerLeft).setVisibility(View.VISIBLE);
                }
                view.findViewById(R.id.dividerRight).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.dividerLeft).setVisibility(View.GONE);
                view.findViewById(R.id.dividerRight).setVisibility(View.VISIBLE);
            }
        }
        // Set only in the branch taken above; null turns the icons gray and leaves the text color
        // from the layout.
        if (tabForegroundColor != null) {
            textView.setTextColor(tabForegroundColor);
            Drawable triangle = SPDrawableTools.getDrawable(this, R.drawable.icon_favicon_default);
            Drawable tint = SPDrawableTools.createTintedDrawable(triangle, tabForegroundColor);
            icon.setImageDrawable(tint);

            Drawable src = SPDrawableTools.getDrawable(this, R.drawable.ic_incorrect);
            Drawable tint2 = SPDrawableTools.createTintedDrawable(src, tabForegroundColor);
            closeButton.setBackground(tint2);
        } else {
            Drawable triangle = SPDrawableTools.getTintedDrawable(this, R.drawable.icon_favicon_default, R.color.gray);
            icon.setImageDrawable(triangle);
            Drawable src = SPDrawableTools.getTintedDrawable(this, R.drawable.ic_incorrect, R.color.gray);
            closeButton.setBackground(src);
        }

		// The close handler looks up the fragment's index at click time instead of reusing i, so
		// it still closes this tab if positions have shifted since the header was built.
		faviconLoader.loadFavicon(fragment.getLastUrl(), icon);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				closeTab(webAdapter.fragments.indexOf(fragment));
			}
		});

		ViewPager.LayoutParams params = new ViewPager.LayoutParams();
		params.width = ViewPager.LayoutParams.WRAP_CONTENT;
		view.setLayoutParams(params);
		
		// The toolbar menu is rebuilt each time a header is created.
		updateToolbarMenu();

		return view;
	}

	/**
	 * Gives the tab strip a new adapter whose page width is 1/tab count of the screen, clamped so
	 * each header is 150 to 350 dp wide. Example: a 1080 px screen at density 3 gives limits of
	 * 450 and 1050 px. Four tabs give 270 px, below the minimum, so the width becomes 450/1080 ≈
	 * 0.417. One tab gives 1080 px, above the maximum, so it becomes 1050/1080 ≈ 0.972. With zero
	 * tabs the fraction is infinite and the maximum clamp applies.
	 */
	public final void updateTabWidths() {	
		final float surfaceDensity = 1.0f;
		// The scroll position is read before the views are removed so the strip can return to the
		// same header once the new adapter is set.
		int scrollAtIndex = tabPager.getCurrentItem();
		tabPager.removeAllViews();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		final float screenWidth = metrics.widthPixels;
		final float minTabWidth =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
		final float maxTabWidth =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, getResources().getDisplayMetrics());
		float tabWidth = surfaceDensity * (1f / (float) webAdapter.getCount());
		if ((screenWidth * tabWidth) < minTabWidth) {
			tabWidth = minTabWidth / screenWidth;
		}
		if ((screenWidth * tabWidth) > maxTabWidth) {
			tabWidth = maxTabWidth / screenWidth;
		}
		
		final float customTabWidth = tabWidth;
		
		PagerAdapter tabPagerAdapter = new PagerAdapter() {		
			
			@Override
			public float getPageWidth(int position) {
				return customTabWidth;
			}
			
			@Override
			public int getCount() {
				return webAdapter.getCount();
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = createTabView(position);
				if (view != null && container != null) {
					container.addView(view);
				}
				return view;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View)object);		
			}
			
			@Override
			public int getItemPosition(Object object) {
				// Makes every header rebuild on notifyDataSetChanged, because titles, colors and
				// dividers depend on which tab is current.
				return POSITION_NONE;
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		};
		tabPager.setAdapter(tabPagerAdapter);		
		this.tabPagerAdapter = tabPagerAdapter;		
		tabPager.setCurrentItem(scrollAtIndex, false);
	}
	
	@Override
	public void onBackPressed() {
        // Goes back within the current tab when it can. Otherwise closes the tab, and closing the
        // last tab shows the exit dialog instead.
        if (getCurrentWebFragment().getWebView() != null && getCurrentWebFragment().canGoBack()) {
            getCurrentWebFragment().onBack();
        } else {
			closeTab(webPager.getCurrentItem());
		}
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A rotation changes the screen width, so header widths are worked out again.
		updateTabWidths();
	}
	
	/**
	 * Reports whether another task of this package is running. Tasks whose top activity is this
	 * activity or WebActivityAlias are skipped; any other task whose base activity belongs to this
	 * package makes the result true. Any throwable gives false.
	 */
	public final boolean isRunningBaseActivity() {
		try {
			List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(Integer.MAX_VALUE);
			ComponentName runningActivity;
			ComponentName shortcutssActivity = new ComponentName(getPackageName(), "com.cyvatro.android.activity.WebActivityAlias");
			ComponentName webActivity = new ComponentName(getPackageName(), "com.cyvatro.android.activity.WebActivity");
			String packageName = getPackageName();
			for (ActivityManager.RunningTaskInfo task : rti) {
                if (task.topActivity.equals(shortcutssActivity) || task.topActivity.equals(webActivity)) {
                    continue;
                }
				runningActivity = task.baseActivity;
				if (runningActivity.getPackageName().equals(packageName)) {
					return true;
				}
			}
			return false;
		} catch (Throwable e) {
			SpLog.logException(e);
		}
		return false;
	}
	
	/**
	 * Locks the app only when no other task of the package is running, so closing the browser
	 * keeps the app unlocked while another of its tasks is still open; the activity finishes
	 * either way.
	 */
	public final void doExit() {
		if (!isRunningBaseActivity()) {
			spAppManager.lock();
		}
        finish();
	}	

	public final void showExitDialog() {
		final SPDialog spdb = new SPDialog(this);
		spdb.setUseSPIcon(true);
		spdb.setTitle(getResources().getString(R.string.exit));
		spdb.setMessage(getResources().getString(R.string.really_exit_browser));
		spdb.setPositiveButton(getResources().getString(R.string.exit), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming runs the same exit path as the exit menu item.
				doExit();		
			}
		});
		spdb.setNeutralButton(getResources().getString(R.string.cancel), null);
		spdb.show();
	}	

	/**
	 * Keeps the first bookmark seen for each URL, so bookmarks sharing a URL collapse to one, then
	 * sorts by name and shows a searchable picker; the chosen bookmark opens in a new tab. If none
	 * remain, an alert asks the user to create bookmarks first and no picker is shown.
	 */
	public final void showBookmarks() {
		HashSet<String> addedUrls = new HashSet<>();
		HashSet<Bookmark> filteredBookmarks = new HashSet<>();
        for (Bookmark bookmark : spItemManager.getBookmarks()) {
            String url = bookmark.getUrl();
            if (!addedUrls.contains(url)) {
                addedUrls.add(url);
                filteredBookmarks.add(bookmark);
			}
		}
		addedUrls.clear();
		List<Bookmark> bookmarks = SpItemSortUtils.sortSPItemsByName(filteredBookmarks);
		filteredBookmarks.clear();

		if (bookmarks.isEmpty()) {
			SpDialogs.showAlert(2,
                    getString(R.string.error),
                    getString(R.string.create_bookmarks_first),
                    WebActivity.this, true);
			return;
		}

		showBookmarksDialog(this, bookmarks, bookmark -> {
            String url = bookmark.getUrl();
            openNewTab(url);
            return null;
        });
	}
	
	/**
	 * Each new filter phrase from the dialog restarts filtering through switchMapSingle, dropping
	 * an earlier unfinished run. Filtering runs on the computation scheduler, and the adapter
	 * receives the results on the main thread. onSelect gets the picked bookmark.
	 */
	public final void showBookmarksDialog(final Context context, final List<Bookmark> bookmarks, Function1<Bookmark, Unit> onSelect) {
		final SearchSPItemAdapter adapter = new SearchSPItemAdapter(context);
		ListSelectWithSearchDialogHelper.INSTANCE.showListSelectWithSearchDialog(context, adapter, filterObservable -> filterObservable
				.switchMapSingle(filterPhrase -> accountsFilter.filterRx(bookmarks, filterPhrase)
						.subscribeOn(Schedulers.computation()))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(filteredBookmarks -> adapter.setItems(filteredBookmarks)), onSelect);
	}

	/**
	 * Opens the file chooser on the private webarchive folder with request code 1, which
	 * onActivityResult handles. The extension is .mht from API 19; before that it is the one the
	 * MIME map gives for application/x-webarchive-xml, and .xml when the map has none. Any failure
	 * is logged and shown as a toast.
	 */
	public final void openWebPage() {
		try {
			Intent intent = new Intent(this, FileChooserActivity.class);
			intent.putExtra("action", getString(R.string.opensavedpage_offline));
			intent.putExtra("folder", getFolder());
			String extension = null;
			if (MimeTypeMap.getSingleton().hasMimeType("application/x-webarchive-xml")) {
				extension = ".".concat(MimeTypeMap.getSingleton().getExtensionFromMimeType("application/x-webarchive-xml"));
			}
			if (Build.VERSION.SDK_INT >= 19) {
				extension = ".mht";
			}
			intent.putExtra("extension", !TextUtils.isEmpty(extension) ? extension : ".xml");
			intent.putExtra("disableNavigation", true);
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			SpLog.logException(e);
			SpDialogs.showToast(WebActivity.this, getString(R.string.general_error), false, SpDialogs.ToastStyle.ERROR);
		}
	}
	
	/**
	 * Asks for a file name, prefilled with the page title, and saves the current tab as an archive
	 * in the private webarchive folder, choosing the extension as openWebPage does. The dialog
	 * closes only through its buttons or Done. Without a web URL in the current tab, only an error
	 * toast appears.
	 */
	public final void saveWebPage() {
		if (!isUrlEmpty()) {
            final SPDialog spdb = new SPDialog(this);
            spdb.setUseSPIcon(true);
            spdb.setStyle(3);
            spdb.setTitle(getString(R.string.savepage_offline));

            View customLayout = LayoutInflater.from(MiscMethods.getThemedContext(this)).
                    inflate(R.layout.editfield_layout2, null);

            spdb.addWidgetView(customLayout);

            final AssetsFontEditText editText1 = customLayout.findViewById(R.id.urlEditText);
            editText1.setCustomHint(getString(R.string.enter_bookmark_name));
            editText1.setText(getCurrentWebFragment().getLastTitle());

            spdb.setCancelable(false);
            spdb.setDismissOnClick(false);
            EditTextFocus.requestFocus(editText1);
            editText1.setImeOptions(EditorInfo.IME_ACTION_DONE);

            final Runnable saveFile = new Runnable() {

                @Override
                public void run() {
                    spdb.dismiss();
					
					String extension = null;
					if (MimeTypeMap.getSingleton().hasMimeType("application/x-webarchive-xml")) {
						extension = ".".concat(MimeTypeMap.getSingleton().getExtensionFromMimeType("application/x-webarchive-xml"));
					}
					if (Build.VERSION.SDK_INT >= 19) {
						extension = ".mht";
					}
                    if (TextUtils.isEmpty(extension)) {
                        extension = ".xml";
                    }
					// A name of only spaces is rejected, but an accepted name is used untrimmed.
					if (!editText1.getText().toString().trim().isEmpty()) {						                 
						String filename = editText1.getText().toString() + extension;
						
						int result = saveWebArchive(getCurrentWebFragment().getWebView(), getFolder(), filename);
						if (result == -1) {
							MiscMethods.hideKeyboard(WebActivity.this);
                            addressEdit.clearFocus();
                            SpDialogs.showToast(WebActivity.this, getString(R.string.SUCCESS), true, SpDialogs.ToastStyle.SUCCESS);
						} else {
							// saveWebArchive returns 0 when the folder cannot be created and 1
							// when the file cannot, and those values index this array; index 0
							// names the folder with a trailing slash added.
							String[] errors = new String[]{
                                    getString(R.string.IOERROR, getFolder().endsWith("/") ? getFolder() : getFolder().concat("/")),
                                    getString(R.string.INVALIDFILENAME)
							};								   
							SpDialogs.showToast(WebActivity.this, getString(R.string.error) + ": " +  errors[result],
												true,
												SpDialogs.ToastStyle.ERROR);
						}
					} else {
						SpDialogs.showToast(WebActivity.this, 
                                getString(R.string.error) + ": " + getString(R.string.INVALIDFILENAME),
                                true, SpDialogs.ToastStyle.ERROR);
					}
                }
            };
            editText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                    if (KeyboardHandler.isDonePressed(v, actionId, event)) {
                        saveFile.run();
                        return true;
                    }
                    return false;
                }
            });
            spdb.setPositiveButton(getString(R.string.save), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveFile.run();
                }
            });
            spdb.setNeutralButton(getString(R.string.cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MiscMethods.hideKeyboard(WebActivity.this);
                    addressEdit.clearFocus();
                    spdb.dismiss();
                }
            });
            spdb.show();

        } else {
            SpDialogs.showToast(WebActivity.this, getString(R.string.general_error), false, SpDialogs.ToastStyle.ERROR);
        }	
	}	
	
	/**
	 * Ignores a null URL. Otherwise opens a new tab with addTab, which also makes it current,
	 * writes the URL to the address field and loads it 500 ms later through validateUrlAndLoad,
	 * which reads the field.
	 */
	public void openNewTab(String url) {
		if (url != null) {
			addTab(url, null);
            FrameLayout webView = webAdapter.getItem(webPager.getCurrentItem()).getWebView();
			if (webView != null) {
                webView.requestFocus();
            }
			addressEdit.clearFocus();
			addressEdit.setText(url);
			addressEdit.postDelayed(new Runnable() {

				@Override
				public void run() {
					validateUrlAndLoad();
				}
			}, 500);
		}
	}	

	/**
	 * Path of the app-private webarchive directory; getDir creates it if it does not exist.
	 */
	public final String getFolder() {
		ContextWrapper cw = new ContextWrapper(this);
		return cw.getDir("webarchive", Context.MODE_PRIVATE).getAbsolutePath();
	}

	/**
	 * Creates a launcher shortcut that starts activityClass with ACTION_MAIN and the page URL as
	 * data, so getUriFromIntent finds the URL when the shortcut is opened. Nothing happens when
	 * context or activityClass is null.
	 */
	public void addShortcut(Context context, Class activityClass, MyWebView webView, String title) {
		if (activityClass != null && context != null) {
			Intent shortcutIntent = new Intent(context, activityClass);
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			shortcutIntent.setData(Uri.parse(webView.getUrl()));
			Bitmap launcherIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_drawable);
			// Use a snapshot of the page, scaled to the launcher icon size, as the shortcut icon
			Bitmap pageSnapshot = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), SPDrawableTools.format);
			webView.draw(new Canvas(pageSnapshot));
			Bitmap shortcutIcon = SPDrawableTools.getResizedBitmap(pageSnapshot, launcherIcon.getWidth(), launcherIcon.getHeight());
			ShortcutsHelper.addShortcut(context, shortcutIntent, title, webView.getUrl(), shortcutIcon);
		}
	}

	/**
	 * Appends a tab with url as its last URL and resultMsg handed to the fragment, refreshes both
	 * adapters and header widths, then selects the new last index in both pagers. An empty or null
	 * url puts focus in the address field for typing.
	 */
	public void addTab(String url, Message resultMsg) {
        WebFragment fragment = webAdapter.newTab();
        fragment.setLastUrl(url);
        fragment.setWebViewMessage(resultMsg);
		webAdapter.notifyDataSetChanged();
        tabPagerAdapter.notifyDataSetChanged();
        updateTabWidths();
        webPager.setCurrentItem(webAdapter.getCount() - 1, true);
		if (TextUtils.isEmpty(url)){
			EditTextFocus.requestFocus(addressEdit);
		}
        tabPager.setCurrentItem(webAdapter.getCount() - 1, true);
		updateActionBar();
	}
	
	/**
	 * With more than one tab, removes index while webPager has no adapter, reattaches it and
	 * selects the same index, or the one before when the last tab was closed. Example: closing
	 * index 2 of three tabs leaves two, so index becomes 1. The address field then shows the new
	 * current tab's URL. With one tab left, the exit dialog appears instead.
	 */
	public final void closeTab(int index) {
		if (webAdapter.getCount() > 1) {
			webPager.setAdapter(null);
			webAdapter.remove(index);
			webPager.setAdapter(webAdapter);
			if (index == webAdapter.getCount()) {
				index--;
			}
			webPager.setCurrentItem(index);
			webAdapter.notifyDataSetChanged();
            tabPagerAdapter.notifyDataSetChanged();
            updateTabWidths();
            if (getCurrentWebFragment().getWebView() != null) {
                addressEdit.clearFocus();
                addressEdit.setText(getCurrentWebFragment().getLastUrl());
                getCurrentWebFragment().getWebView().requestFocus();
            }
			updateActionBar();
		} else {
			showExitDialog();
		}
	}

	public void reloadAll(){
		for (WebFragment fragment : webAdapter.fragments) {
			fragment.reload();
		}
	}

    /**
     * Relies on webPager's current item being a valid index into webAdapter.fragments.
     */
    public final WebFragment getCurrentWebFragment() {
        return webAdapter.fragments.get(webPager.getCurrentItem());
    }

    /**
     * Rebuilds the menu from scratch on each call. Check marks come from preferences and the proxy
     * settings. Shortcut, save and add-bookmark are hidden when the current tab has no web URL or
     * shows media, and the bookmark items also follow the brand configuration. A new share
     * provider works out its text when sharing: the tab's last URL, or the address text if that is
     * empty.
     */
    public void updateToolbarMenu() {
        toolbar.getMenu().clear();

        toolbar.inflateMenu(R.menu.activity_web);
        Menu menu = toolbar.getMenu();

        SharedPreferences defaultSettings = SharedPreferencesProvider.getCustomSharedPreferences(WebActivity.this);
        menu.findItem(R.id.menu_force_desktop).setChecked(defaultSettings.getBoolean("force_desktop_version", false));
        menu.findItem(R.id.menu_use_google_suggest).setChecked(defaultSettings.getBoolean("use_google_suggest", true));

        WebFragment currentFragment = getCurrentWebFragment();
        boolean mediaPage = currentFragment == null ? false : (isUrlEmpty() ? false : isMedia(currentFragment.getLastUrl()));
        if (isUrlEmpty() || mediaPage) {
            SpLog.log("WebActivity.onCreateOptionsMenu - disable");
            menu.findItem(R.id.menu_shortcut).setVisible(false);
            menu.findItem(R.id.menu_savepage).setVisible(false);
            menu.findItem(R.id.menu_add_bookmark).setVisible(false);
        } else {
            SpLog.log("WebActivity.onCreateOptionsMenu - enable");
            menu.findItem(R.id.menu_shortcut).setVisible(true);
            menu.findItem(R.id.menu_savepage).setVisible(true);
            menu.findItem(R.id.menu_add_bookmark).setVisible(brandConfiguration.getBookmarksEnabled());
        }

        menu.findItem(R.id.menu_bookmarks).setVisible(brandConfiguration.getBookmarksEnabled());

        menu.findItem(R.id.menu_browsershortcut).setChecked(defaultSettings.getBoolean("launcher_icon", false));

        menu.findItem(R.id.menu_maximize).setChecked(defaultSettings.getBoolean("maximize", false));
        menu.findItem(R.id.menu_reader_mode).setChecked(defaultSettings.getBoolean("reader_mode", false));

        menu.findItem(R.id.menu_proxy).setChecked(OkUrlFactory.getFactory().getProxySettings().isAppProxyEnabled());

        DynamicShareActionProvider provider = new DynamicShareActionProvider(this);
        provider.setShareDataType("text/plain");
        provider.setOnShareIntentUpdateListener(new DynamicShareActionProvider.OnShareIntentUpdateListener() {
            @Override
            public Bundle onShareIntentExtrasUpdate() {
                String url = addressEdit.getText().toString();
                if (getCurrentWebFragment() != null && getCurrentWebFragment().getWebView() != null) {
                    String lastLoadedWebViewUrl = getCurrentWebFragment().getLastUrl();
                    if (!TextUtils.isEmpty(lastLoadedWebViewUrl)) {
                        url = lastLoadedWebViewUrl;
                    }
                }
                Bundle result = new Bundle();
                result.putString(Intent.EXTRA_TEXT, url);
                return result;
            }
        });

        MenuItem itemShare = menu.findItem(R.id.menu_share);
        if (itemShare != null) {
            MenuItemCompat.setActionProvider(itemShare, provider);
        }

        menu.findItem(R.id.menu_go_back).setIcon(SPDrawableTools.getTintedDrawable(this, R.drawable.ic_back, R.color.icons_browser));
        menu.findItem(R.id.menu_go_forward).setIcon(SPDrawableTools.getTintedDrawable(this, R.drawable.ic_forward_browser, R.color.icons_browser));
        // Every toolbar item is routed to onToolbarMenuItemSelected.
        toolbar.setOnMenuItemClickListener(this::onToolbarMenuItemSelected);
    }

    /**
     * True when there is no current tab, or its last URL is empty or rejected by
     * UrlUtils.isWebUrl.
     */
    public final boolean isUrlEmpty() {
        WebFragment currentFragment = getCurrentWebFragment();
        return currentFragment == null
            || TextUtils.isEmpty(currentFragment.getLastUrl())
            || !UrlUtils.isWebUrl(currentFragment.getLastUrl());
    }

	/**
	 * Handles every toolbar action and always reports the event consumed. Toggle items flip their
	 * check mark first, then store the new state under the matching preference key before acting
	 * on it.
	 */
	public final boolean onToolbarMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button starts MyDataActivity as a new launcher-style task instead of
            // finishing the browser.
            case android.R.id.home:
                Intent intent = new Intent(this, MyDataActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.menu_add_bookmark:
                // URL and title are captured when the item is tapped, so the bookmark uses that
                // page even if the tab navigates while the dialog is open. An empty name shows an
                // alert. Otherwise the bookmark is inserted, loaded back by its new id and passed
                // to spItemManager; a database error shows a toast.
                if (!isUrlEmpty()) {
                    WebFragment currentFragment = webAdapter.getItem(webPager.getCurrentItem());
                    final String url = currentFragment.getLastUrl();
                    final String title = currentFragment.getLastTitle();

                    final SPDialog spd = new SPDialog(WebActivity.this);
                    spd.setUseSPIcon(true);
                    spd.setStyle(0);
                    spd.setTitle(getString(R.string.provide_bookmark_name));
                    View customLayout = LayoutInflater.from(MiscMethods.getThemedContext(this)).
                            inflate(R.layout.editfield_layout2, null);
                    spd.addWidgetView(customLayout);
                    final AssetsFontEditText name = customLayout.findViewById(R.id.urlEditText);
                    name.setCustomHint(getString(R.string.url));
                    name.setText(title);
                    EditTextFocus.requestFocus(name);
                    name.setImeOptions(EditorInfo.IME_ACTION_DONE);

                    final Runnable saveBookmark = new Runnable() {

                        @Override
                        public void run() {
                            spd.dismiss();

                            String name2 = name.getText().toString();

                            if (TextUtils.isEmpty(name2)) {
                                SpDialogs.showAlert(2,
                                        WebActivity.this.getResources().getString(R.string.cannot_save_bookmark),
                                        WebActivity.this.getResources().getString(R.string.provide_bookmark_name),
                                        WebActivity.this, true);
                                return;
                            }

                            SPDBManager sdb = spAppManager.getSpdbManager();
                            try {
                                Bookmark bookmark = new Bookmark();
                                bookmark.setName(name2);
                                bookmark.setBookmark(url);
                                bookmark = sdb.loadBookmarkById(sdb.insertBookmark(bookmark));
                                spItemManager.addBookmark(bookmark);
                                SpDialogs.showToast(WebActivity.this,
                                        WebActivity.this.getResources().getString(R.string.bookmark_created),
                                        false, SpDialogs.ToastStyle.SUCCESS);
                            } catch (SpdbRetValException e) {
                                SpDialogs.showToast(WebActivity.this,
                                        WebActivity.this.getResources().getString(R.string.could_not_create_bookmark),
                                        false, SpDialogs.ToastStyle.ERROR);
                            }
                        }
                    };

                    name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                            if (KeyboardHandler.isDonePressed(v, actionId, event)) {
                                saveBookmark.run();
                                return true;
                            }
                            return false;
                        }
                    });

                    spd.setPositiveButton(getString(R.string.save), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            saveBookmark.run();
                        }
                    });
                    spd.setNeutralButton(getString(R.string.close), null);
                    spd.show();
                } else {
                    SpDialogs.showToast(WebActivity.this, getString(R.string.general_error), false, SpDialogs.ToastStyle.ERROR);
                }
                break;
            case R.id.menu_bookmarks:
                showBookmarks();
                break;
            case R.id.menu_browsershortcut:
                item.setChecked(!item.isChecked());
                SharedPreferencesProvider.getCustomSharedPreferences(WebActivity.this).edit().putBoolean("launcher_icon", item.isChecked()).apply();
                if (item.isChecked()) {
                    // Enables or disables the WebActivityAlias component to match the
                    // launcher_icon preference; DONT_KILL_APP keeps the running process alive
                    // through the change.
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), "com.cyvatro.android.activity.WebActivityAlias"),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                } else {
                    getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), "com.cyvatro.android.activity.WebActivityAlias"),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                }
                break;
            case R.id.menu_exit:
                doExit();
                break;
            case R.id.menu_find:
                // Opens the WebView's find-on-page bar with an empty search string.
                getCurrentWebFragment().getWebView().showFindDialog("", true);
                break;
            case R.id.menu_force_desktop:
                item.setChecked(!item.isChecked());
                SharedPreferencesProvider.getCustomSharedPreferences(WebActivity.this).edit().putBoolean("force_desktop_version", item.isChecked()).apply();
                // Applies to every tab that has a WebView. When checked: a desktop user agent with
                // wide viewport and overview mode on. When unchecked: the mobile agent with both
                // off. Each tab then reloads so the page is requested again with the new agent.
                for (WebFragment fragment : webAdapter.fragments) {
                    if (fragment != null) {
                        if (fragment.getWebView() != null) {
                            if (item.isChecked()) {
                                fragment.getWebView().getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36");
                            } else {
                                fragment.getWebView().getSettings().setUserAgentString(UserAgentUtils.USER_AGENT_MOBILE);
                            }
                            fragment.getWebView().getSettings().setUseWideViewPort(item.isChecked());
                            fragment.getWebView().getSettings().setLoadWithOverviewMode(item.isChecked());
                            fragment.reload();
                        }
                    }
                }
                break;
            case R.id.menu_go_back:
                if (getCurrentWebFragment().getWebView().canGoBack()) {
                    getCurrentWebFragment().getWebView().goBack();
                }
                break;
            case R.id.menu_go_forward:
                if (getCurrentWebFragment().getWebView().canGoForward()) {
                    getCurrentWebFragment().getWebView().goForward();
                }
                break;
            case R.id.menu_maximize:
                item.setChecked(!item.isChecked());
                SharedPreferencesProvider.getCustomSharedPreferences(WebActivity.this).edit().putBoolean("maximize", item.isChecked()).apply();
                // The two fullscreen flags are swapped as a pair so fullscreen and forced
                // non-fullscreen are never both set; the focused view then lays out again.
                if (item.isChecked()) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().getCurrentFocus().requestLayout();
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().getCurrentFocus().requestLayout();
                }
                break;
            case R.id.menu_opensavedpage:
                openWebPage();
                break;
            case R.id.menu_proxy:
                new ProxySelectorHelper().proxySelector(WebActivity.this);
                break;
            case R.id.menu_reader_mode:
                item.setChecked(!item.isChecked());
                SharedPreferencesProvider.getCustomSharedPreferences(WebActivity.this).edit().putBoolean("reader_mode", item.isChecked()).apply();

                // Stops image loading in every tab with a WebView when checked and restores it
                // when unchecked; each tab reloads so the change applies to the page already
                // shown.
                for (WebFragment fragment : webAdapter.fragments) {
                    if (fragment != null) {
                        if (fragment.getWebView() != null) {
                            if (item.isChecked()) {
                                fragment.getWebView().getSettings().setLoadsImagesAutomatically(false);
                                fragment.getWebView().getSettings().setBlockNetworkImage(true);
                            } else {
                                fragment.getWebView().getSettings().setLoadsImagesAutomatically(true);
                                fragment.getWebView().getSettings().setBlockNetworkImage(false);
                            }
                            fragment.reload();
                        }
                    }
                }
                break;
            case R.id.menu_savepage:
                saveWebPage();
                break;
            case R.id.menu_shortcut:
                // The WebView is captured when the item is tapped. A non-empty name becomes the
                // shortcut title, with this activity as the target; an empty name shows an error
                // toast.
                if (!isUrlEmpty()) {
                    final MyWebView webView = getCurrentWebFragment().getWebView();
                    final SPDialog spd = new SPDialog(WebActivity.this);
                    spd.setUseSPIcon(true);
                    spd.setStyle(3);
                    spd.setTitle(getString(R.string.page_shortcut));

                    View customLayout = LayoutInflater.from(MiscMethods.getThemedContext(this)).
                            inflate(R.layout.editfield_layout2, null);

                    spd.addWidgetView(customLayout);

                    final AssetsFontEditText editText1 = customLayout.findViewById(R.id.urlEditText);
                    editText1.setCustomHint(getString(R.string.enter_bookmark_name));
                    editText1.setText(getCurrentWebFragment().getLastTitle());

                    spd.setCancelable(false);
                    spd.setDismissOnClick(false);
                    editText1.setImeOptions(EditorInfo.IME_ACTION_DONE);

                    final Runnable saveBookmark = new Runnable() {
                        @Override
                        public void run() {
                            spd.dismiss();
                            if (!editText1.getText().toString().isEmpty()) {
                                addShortcut(WebActivity.this, WebActivity.class, webView, editText1.getText().toString());
                                MiscMethods.hideKeyboard(WebActivity.this);
                                addressEdit.clearFocus();

                                SpDialogs.showToast(WebActivity.this, getString(R.string.ok), false, SpDialogs.ToastStyle.SUCCESS);
                            } else {
                                SpDialogs.showToast(WebActivity.this, getString(R.string.error), false, SpDialogs.ToastStyle.ERROR);
                            }
                        }
                    };

                    EditTextFocus.requestFocus(editText1);

                    editText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                            if (KeyboardHandler.isDonePressed(v, actionId, event)) {
                                saveBookmark.run();
                                return true;
                            }
                            return false;
                        }
                    });
                    spd.setPositiveButton(getString(R.string.save), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveBookmark.run();
                        }
                    });
                    spd.setNeutralButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MiscMethods.hideKeyboard(WebActivity.this);
                            addressEdit.clearFocus();
                            spd.dismiss();
                        }
                    });
                    spd.show();
                } else {
                    SpDialogs.showToast(WebActivity.this, getString(R.string.general_error), false, SpDialogs.ToastStyle.ERROR);
                }
                break;
            case R.id.menu_test:
                // Calls startTest on the current tab.
                webAdapter.getItem(webPager.getCurrentItem()).startTest();
                break;
            case R.id.menu_use_google_suggest:
                // Only flips and stores the preference; nothing else is done here.
                item.setChecked(!item.isChecked());
                SharedPreferencesProvider.getCustomSharedPreferences(WebActivity.this).edit().putBoolean("use_google_suggest", item.isChecked()).apply();
                break;
        }

        return true;
    }
	
	@TargetApi(11)
	public final int saveWebArchive(MyWebView webView, String folder, String filename) {
		if (!folder.endsWith("/")) {
			folder = folder.concat("/");
		}
		
		String file = folder.concat(filename);
		SpLog.log(file);
		
		try {
			File dir = new File(folder);
			if (!dir.exists()) {
				if (!dir.mkdirs()){
					return 0;
				}
			}		
		} catch (Exception e)  {
			SpLog.logException(e);
			return 0;
		}
		
		try {
			File dir = new File(file);
			if (!dir.exists()) {
				if (!dir.createNewFile()) {
					return 1;
				}
			}
			// The file only checks that the name is writable; it is removed before saving
			dir.delete();
		} catch (Exception e)  {
			SpLog.logException(e);
			return 1;
		}
		
		webView.saveWebArchive(file);
		
		return -1;
	}
	
	/**
	 * Opens a saved page in a new last tab, rejecting null, missing or empty files. Only .mht and
	 * .webarchive names are handled, and true is returned only when one of those loads succeeds.
	 * For .webarchive, WebArchiveReader parses the file, and its onFinished puts the current tab's
	 * own WebViewClient back and reloads.
	 */
	public final boolean readWebArchive(File file) {
		if (file == null || !file.exists() || file.length() == 0) {
			return false;
		}	
		
		webAdapter.newTab();
		webAdapter.notifyDataSetChanged();
		webPager.setCurrentItem(webAdapter.getCount() - 1, true);	
		// The tab strip's parent loses all margins before the archive tab is shown.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)((RelativeLayout)tabLayout.getParent()).getLayoutParams();
		layoutParams.setMargins(0, 0, 0, 0);
		((RelativeLayout)tabLayout.getParent()).setLayoutParams(layoutParams);
		tabPager.setCurrentItem(webAdapter.getCount() - 1, true);
		updateTabWidths();
		final MyWebView webView = getCurrentWebFragment().getWebView();
		final WebArchiveReader wvr = new WebArchiveReader(getCurrentWebFragment().getWebClient()) {
            @Override
			public void onFinished(MyWebView view) {
                view.setWebViewClient(getCurrentWebFragment().getWebClient());
                view.reload();
			}
		};
		try {	
			if (file.getName().endsWith(".mht")) {				
				// From API 19 the .mht file loads directly as a file URI. Earlier releases unpack
				// it with MHTUtil into a folder next to it named after the file, so saved.mht
				// unpacks into saved/index.html, which is then loaded.
				if (Build.VERSION.SDK_INT >= 19) {
					webView.loadUrl(Uri.fromFile(file).toString());
					updateActionBar();
					return true;
				} else {
					File folder = new File(file.getParent(), file.getName().substring(0, file.getName().lastIndexOf(".")));
					if (!folder.exists()) {
						folder.mkdirs();
					}
					String filePath = MHTUtil.exportHtml(file.getAbsolutePath(), folder.getAbsolutePath(), "index.html");
					// Uri.encode leaves / and \ as they are, so the path keeps its separators
					// while other characters are escaped, a space becoming %20.
					webView.loadUrl("file://" + Uri.encode(filePath, "/\\"));
					updateActionBar();
					return true;
				}
			} else if (file.getName().endsWith(".webarchive")) {
				boolean read = false;
                if (wvr.readWebArchive(new FileInputStream(file))) {
					read = wvr.loadToWebView(webView, null, null);
                }
				if (read) {
					updateActionBar();
					return read;
				}
			}
		} catch (Exception e) {
			SpLog.logException(e);			
		}		
		// This is reached for unsupported extensions, failed archive loads and after exceptions, and it removes the tab
		// opened above.
		closeTab(webAdapter.getCount() - 1);
		return false;
	}	
	
	public String appName = null;
	/**
	 * Scans installed applications for packageName; on a match, stores its label in appName and
	 * returns true. appName is reset to null first, so it is null after a false result.
	 */
	public boolean isAppInstalled(Context context, String packageName) {
		appName = null;
		PackageManager pm = context.getApplicationContext().getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if(packageInfo.packageName.equals(packageName)) {
				appName = packageInfo.loadLabel(pm).toString();
				return true;
			}			
		}
		return false;
	}

	/**
	 * Judges a fling only by its vertical movement. Moving up more than 20 px with vertical speed
	 * above 100 px/s hides the bars, and moving down as far shows them. Example: y from 500 to 400
	 * at -900 px/s gives a difference of 100, so the bars hide. Returning false leaves the events
	 * to other handlers.
	 */
	public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

		private SwipeGestureDetector() {
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
								float velocityY) {
			try {
				float diffAbs = e1.getY()- e2.getY();				
				if ((diffAbs > 20) && Math.abs(velocityY) > 100) {
					hideNavBar();
				} else if ((-diffAbs > 20) && Math.abs(velocityY) > 100){
					showNavBar();
				}
			} catch (Exception e) {
				SpLog.logException(e);
			}
			return false;
		}
	}

    /**
     * Pending callback for a file upload; onActivityResult answers and clears it for request 319.
     */
    public ValueCallback<Uri> uploadMessage = null;
}
