/*
 * Builds a configurable modal dialog: callers set title, message, list items, up to three buttons,
 * extra views and styling through fields and setters, and onCreate reads them once to build and
 * wire the layout. Most setters only store values, so they must be called before the first show(),
 * which leads to onCreate. setTitle, setMessage, setStyle and setUseMaxWidth also update views
 * that already exist. show() displays the window only after the overlay permission check passes,
 * and every dismissal runs the caller's listener, unregisters the window and emits on a shared
 * static relay. Touches and key events keep the app's autolock awake, and onStart/onStop bind the
 * secure-screen setting to the window.
 */
package com.cyvatro.android.misc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.eset.passwordmanager.R;
import com.github.taltalin.TaltaLinHelper;
import com.jakewharton.rxrelay2.PublishRelay;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.fontviews.AssetsFontTextView;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.drawables.SPDrawableTools;
import com.cyvatro.android.permissions.OverlayPermissionsCheck;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;

public class SPDialog extends Dialog {

    /**
     * Window type used when the dialog is not attached to an Activity: TYPE_SYSTEM_ALERT below API
     * 26, TYPE_APPLICATION_OVERLAY from API 26, where the older alert types are no longer allowed
     * for apps.
     */
    public static final int WINDOW_TYPE = Build.VERSION.SDK_INT < 26 ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT :
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

    /**
     * Same API split for toast-style windows: TYPE_TOAST below API 26, the application overlay
     * type from 26 on.
     */
    public static final int TOAST_TYPE = Build.VERSION.SDK_INT < 26 ? WindowManager.LayoutParams.TYPE_TOAST :
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

    // Emits whenever any SPDialog is dismissed
    public static final PublishRelay<Unit> dismissRelay = PublishRelay.create();

    /**
     * Injected in onCreate, so it is null until the dialog is first created; onStart relies on it
     * being set by then.
     */
    @Inject public SettingsPref settingsPref;

    public final Context context;
    /**
     * Holds the secure-screen subscription from onStart until onStop disposes it.
     */
    public Disposable onStartSubscriptions;

    /**
     * Caller's dismiss listener; kept here rather than passed to the superclass so the internal
     * listener set in the constructor stays installed.
     */
    public OnDismissListener onDismissListener;
    public OverlayPermissionsCheck permissionsCheck;

    /**
     * -1 means no style chosen; the value is only stored, and setStyle hides the icon once the
     * views exist.
     */
    public int style = -1;
    public String title = null;
    public String message = null;
    public SpannableString messageSpan = null;
    public boolean dismissOnClick = true;
    public boolean useMaxWidth = true;
    public boolean useSPIcon = false;
    public boolean discardWidgetPaddings = false;

    public ListAdapter itemsAdapter = null;
    public CharSequence[] items = null;
    public AdapterView.OnItemClickListener onItemClickListener = null;

    public String positiveButtonText = null;
    public View.OnClickListener positiveButtonOnClickListener = null;
    public String negativeButtonText = null;
    public View.OnClickListener negativeButtonOnClickListener = null;
    public String neutralButtonText = null;
    public View.OnClickListener neutralButtonOnClickListener = null;

    public View view = null;

    /**
     * Views queued by addContentView; onCreate appends them to the content area after the view set
     * through setView.
     */
    public final List<View> contentViews = new ArrayList<>();
    /**
     * Views queued by addWidgetView; onCreate inserts each at index 0 of the widgets area, so the
     * last one added ends up first.
     */
    public final List<View> widgetViews = new ArrayList<>();

    public MaxSizeLinearLayout dialogLayout = null;
    public LinearLayout buttonsLayout = null;
    public TextView titleView = null;
    public AssetsFontTextView messageView = null;
    public ImageView iconView = null;
    public Button positiveButton = null;
    public Button negativeButton = null;
    public Button neutralButton = null;

    public int buttonsOrientation = LinearLayout.HORIZONTAL;

    /**
     * -1 means keep the padding the layout already has on that side; any other value replaces it
     * in onCreate.
     */
    public int contentPaddingLeft = -1;
    public int contentPaddingRight = -1;
    public int contentPaddingTop = -1;
    public int contentPaddingBottom = -1;

    /**
     * Mirrors the flag passed to setCancelable so onTouchEvent can decide whether an outside touch
     * cancels.
     */
    public boolean cancelable;
    /**
     * Sort keys for the button row, lowest first; with the defaults 3, 2, 1 the row reads neutral,
     * negative, positive.
     */
    public int positiveButtonOrder = 3;
    public int negativeButtonOrder = 2;
    public int neutralButtonOrder = 1;

    /**
     * -1 means no background resource; a Drawable in the matching field below is applied
     * afterwards and wins if both are set.
     */
    public int positiveButtonDrawableId = -1;
    public int negativeButtonDrawableId = -1;
    public int neutralButtonDrawableId = -1;
    public Drawable positiveButtonDrawable = null;
    public Drawable negativeButtonDrawable = null;
    public Drawable neutralButtonDrawable = null;

    /**
     * -1 means keep the button's default text color.
     */
    public int positiveButtonTextColor = -1;
    public int negativeButtonTextColor = -1;
    public int neutralButtonTextColor = -1;

    /**
     * Static accessor for the relay; subscribers only get dismissals that happen after they
     * subscribe.
     */
    public static PublishRelay<Unit> getDismissRelay() {
        return dismissRelay;
    }

    /**
     * Stores the listener instead of replacing the superclass listener, so the unregister and
     * relay steps below still run on every dismissal.
     */
    @Override public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public SPDialog(Context context) {
        super(context, R.style.Theme_SPDialog);
        // Outside an Activity there is no window token, so the window becomes an overlay type;
        // showing it then needs the overlay permission that show() checks.
        if (!(context instanceof Activity))
            getWindow().setType(WINDOW_TYPE);
        this.context = context;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#aa000000")));
        setCancelable(true);
        permissionsCheck = new OverlayPermissionsCheck(this.context);

        // Single internal dismiss listener: caller's listener first, then the window is
        // unregistered from the helper, then the relay emits.
        super.setOnDismissListener(dialogInterface -> {
            if (onDismissListener != null) onDismissListener.onDismiss(dialogInterface);

            TaltaLinHelper.getInstance().unregisterDialogWindow(this);

            dismissRelay.accept(Unit.INSTANCE);
        });
    }

    /*
     * Start of setters & getters & actions
     */

    public void setStyle(int style) {
        this.style = style;

        // Only hides the icon after onCreate has found the views; before that the style is just
        // stored.
        if(titleView != null && iconView != null)
            iconView.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if(title != null)
            this.title = title.toString();
        else
            this.title = null;

        if(titleView != null)
            titleView.setText(title);
    }

    @SuppressWarnings("WeakerAccess")
    public void setMessage(String message) {
        this.message = message;
        if(messageView != null)
            messageView.setText(message);
    }

    /**
     * Stored separately from the plain message; onCreate shows the plain message if both are set.
     */
    public void setMessage(SpannableString message) {
        this.messageSpan = message;
        if(messageView != null)
            messageView.setText(message);
    }

    /**
     * Only stored; onCreate prefers an adapter set by the other overload over this array.
     */
    public void setItems(CharSequence[] items, AdapterView.OnItemClickListener onItemClickListener) {
        this.items = items;
        this.onItemClickListener = onItemClickListener;
    }

    public void setItems(ListAdapter adapter, AdapterView.OnItemClickListener onItemClickListener) {
        this.itemsAdapter = adapter;
        this.onItemClickListener = onItemClickListener;
    }

    public void setButtonsOrientation(int orientation) {
        buttonsOrientation = orientation;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    /*
     * Start of life-cycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills settingsPref before onStart, which subscribes through it.
        InjectorKt.getAppInjector(getContext()).inject(this);
        setContentView(R.layout.dialog_layout);

        dialogLayout = findViewById(R.id.dialogLayout);

        final ListView itemsListView = findViewById(R.id.listView);
        itemsListView.setSelector(R.drawable.search_list_selector);
        final ScrollView contentScrollView = findViewById(com.daimajia.easing.R.id.scrollView);
        final LinearLayout contentLayout = findViewById(R.id.contentLayout);
        final LinearLayout widgetsLayout = findViewById(R.id.widgetsLayout2);

        // Must be applied before widget views are added; it clears only the widgets area's own
        // padding.
        if (discardWidgetPaddings) {
            widgetsLayout.setPadding(0, 0, 0, 0);
        }

        titleView = findViewById(R.id.titleView);
        iconView = findViewById(R.id.iconView);
        positiveButton = findViewById(R.id.positiveButton);
        negativeButton = findViewById(R.id.negativeButton);
        neutralButton = findViewById(R.id.neutralButton);

        // Built in code rather than found in the layout, and added to the content area only when a
        // message is set.
        messageView = new AssetsFontTextView(getContext());
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        messageView.setTextColor(Color.BLACK);
        messageView.setGravity(Gravity.CENTER_VERTICAL);

        if (useSPIcon) {
            findViewById(R.id.iconSPView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iconSPView).setVisibility(View.GONE);
        }

        // Applies the stored width choice now that dialogLayout exists; it reads items, so list
        // dialogs get fixed title and message line counts.
        setUseMaxWidth(useMaxWidth);

        if (positiveButtonDrawableId != -1) {
            positiveButton.setBackgroundResource(positiveButtonDrawableId);
        }
        if (negativeButtonDrawableId != -1) {
            negativeButton.setBackgroundResource(negativeButtonDrawableId);
        }
        if (neutralButtonDrawableId != -1) {
            neutralButton.setBackgroundResource(neutralButtonDrawableId);
        }

        // Runs after the resource ids above, so a Drawable overrides a background resource set for
        // the same button.
        if (positiveButtonDrawable != null) {
            positiveButton.setBackground(positiveButtonDrawable);
        }
        if (negativeButtonDrawable != null) {
            negativeButton.setBackground(negativeButtonDrawable);
        }
        if (neutralButtonDrawable != null) {
            neutralButton.setBackground(neutralButtonDrawable);
        }

        if (positiveButtonTextColor != -1) {
            positiveButton.setTextColor(positiveButtonTextColor);
        }

        if (negativeButtonTextColor != -1) {
            negativeButton.setTextColor(negativeButtonTextColor);
        }

        if (neutralButtonTextColor != -1) {
            neutralButton.setTextColor(neutralButtonTextColor);
        }

        buttonsLayout = findViewById(R.id.buttonsLayout);

        final List<Integer> list = new ArrayList<>();
        list.add(positiveButtonOrder);
        list.add(negativeButtonOrder);
        list.add(neutralButtonOrder);
        // Sorting the three order values decides the order buttons are appended below.
        Collections.sort(list);
        buttonsLayout.removeAllViews();
        // Each sorted value re-appends every button with that order; removeView first avoids
        // adding a view that already has a parent. With a shared value the last pass wins, e.g.
        // positive 1, negative 1, neutral 2 gives [1,1,2] and the row ends negative, positive,
        // neutral.
        for (final int index : list) {
            if (index == negativeButtonOrder) {
                buttonsLayout.removeView(negativeButton);
                buttonsLayout.addView(negativeButton);
            }
            if (index == neutralButtonOrder) {
                buttonsLayout.removeView(neutralButton);
                buttonsLayout.addView(neutralButton);
            }
            if (index == positiveButtonOrder) {
                buttonsLayout.removeView(positiveButton);
                buttonsLayout.addView(positiveButton);
            }
        }

        //Update everything
        setStyle(style);
        setTitle(title);

        // List dialogs hide the scrolling content area, show a tinted check icon and use the
        // adapter, falling back to an ArrayAdapter over items.
        if (items != null || itemsAdapter != null) {
            contentScrollView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(SPDrawableTools.getTintedDrawable(context, R.drawable.ic_check_white_48dp, R.color.tint_icon));

            if(itemsAdapter == null)
                itemsListView.setAdapter(new ArrayAdapter<>(MiscMethods.getThemedContext(context), R.layout.simple_list_item, items));
            else
                itemsListView.setAdapter(itemsAdapter);

            itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(parent, view, position, id);
                    // The caller's item listener runs before the dialog dismisses, and only
                    // dismisses while dismissOnClick is true.
                    if (dismissOnClick)
                        dismiss();
                }
            });
            // Lets focusable views inside list rows take focus before the list itself.
            itemsListView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
        } else {
            itemsListView.setVisibility(View.GONE);
        }

        // The plain message wins over the spannable one; only one message view is added.
        if(message != null) {
            contentLayout.addView(messageView);
            setMessage(message);
        } else if (messageSpan != null) {
            contentLayout.addView(messageView);
            setMessage(messageSpan);
        }

        buttonsLayout.setOrientation(buttonsOrientation);
        // Vertical rows stretch to full width and get a 15 dp inset on left, top and right,
        // converted to pixels; at density 2.0 that is 30 px.
        if(buttonsOrientation == LinearLayout.VERTICAL) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonsLayout.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics());
            buttonsLayout.setPadding(padding, padding, padding, 0);
            buttonsLayout.setLayoutParams(params);

            // Set buttons full width
            params = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
            positiveButton.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
            negativeButton.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) neutralButton.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
            neutralButton.setLayoutParams(params);
        }

        // A button without text is GONE; with text, its click runs the caller's listener and then
        // dismisses if dismissOnClick is true.
        if (positiveButtonText != null) {
            positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (positiveButtonOnClickListener != null)
                        positiveButtonOnClickListener.onClick(view);
                    if (dismissOnClick)
                        dismiss();
                }
            });
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        if (negativeButtonText != null) {
            negativeButton.setText(negativeButtonText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (negativeButtonOnClickListener != null)
                        negativeButtonOnClickListener.onClick(view);
                    if (dismissOnClick)
                        dismiss();
                }
            });
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        if (neutralButtonText != null) {
            neutralButton.setText(neutralButtonText);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (neutralButtonOnClickListener != null)
                        neutralButtonOnClickListener.onClick(view);
                    if (dismissOnClick)
                        dismiss();
                }
            });
        } else {
            neutralButton.setVisibility(View.GONE);
        }

        // Content order is the setView view first, then queued content views in the order they
        // were added.
        if(view != null)
            contentLayout.addView(view);
        for (View contentView : contentViews)
            contentLayout.addView(contentView);
        for (View widgetView : widgetViews)
            widgetsLayout.addView(widgetView, 0);

        // Each side uses the stored padding unless it is -1, in which case the parent's current
        // padding is kept.
        LinearLayout linearLayout = (LinearLayout) contentLayout.getParent();
        int paddingLeft = contentPaddingLeft == -1 ? linearLayout.getPaddingLeft() : contentPaddingLeft;
        int paddingTop = contentPaddingTop == -1 ? linearLayout.getPaddingTop() : contentPaddingTop;
        int paddingRight = contentPaddingRight == -1 ? linearLayout.getPaddingRight() : contentPaddingRight;
        int paddingBottom = contentPaddingBottom == -1 ? linearLayout.getPaddingBottom() : contentPaddingBottom;
        linearLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Empty areas are hidden so they take no space; a list dialog's scroll area is already
        // hidden above.
        if(contentLayout.getChildCount() == 0)
            contentScrollView.setVisibility(View.GONE);

        if(widgetsLayout.getChildCount() == 0) {
            widgetsLayout.setVisibility(View.GONE);
        }

        dialogLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        // When no button is visible, list dialogs drop the whole row; other dialogs keep it by
        // making the positive button invisible and disabled, so it still holds its height.
        if (buttonsLayout.getChildCount() == 0 ||
                (negativeButton.getVisibility() == View.GONE && positiveButton.getVisibility() == View.GONE && neutralButton.getVisibility() == View.GONE)) {
            if(isNeedToHideButtonsLayout()) // hide buttons layout completely (list case)
                buttonsLayout.setVisibility(View.GONE);
            else {
                // hide just positive button, to sustain buttons layout height (normal case)
                positiveButton.setEnabled(false);
                positiveButton.setVisibility(View.INVISIBLE);
            }
        }

        // Invisible full-size view under mainLayout whose touch listener keeps the autolock awake;
        // it returns false so the touch is not consumed there.
        Context transparentContext = new ContextWrapper(getContext());
        View touchView = new View(transparentContext);
        touchView.setTag(getClass().getName());
        touchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        touchView.setAlpha(0f);
        touchView.setFocusable(false);
        touchView.setClickable(false);
        touchView.setLongClickable(false);
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                SpLog.log("OnTouchDetected #2");
                CyvaTroApp.getAppContext().getSpAppManager().getSpAutolock().keepAliveUnlocked();
                return false;
            }
        });
        ((ViewGroup) findViewById(R.id.mainLayout)).addView(touchView);

        // Walks the finished layout and caps each ListView's height against dialogLayout's maximum
        // height.
        calculateDialogHeightForList(dialogLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Autofill exclusion exists only from API 26, hence the version guard.
            disable3rdPartyAutoFill();
        }
    }

    @TargetApi(26)
    public final void disable3rdPartyAutoFill() {
        try {
            // Excludes the whole dialog tree, including descendants, from autofill; any failure is
            // logged rather than thrown.
            getWindow().getDecorView().setImportantForAutofill(
                    View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        } catch (Exception e) {
            SpLog.logException(e);
        }
    }

    /**
     * Depth-first walk: each ListView found is passed with dialogLayout and its max height to the
     * height fixer, other ViewGroups are searched recursively, and a ListView's own children are
     * not visited. Errors are logged so creation continues.
     */
    public final void calculateDialogHeightForList(View view) {
        if(view == null)
            return;

        try {
            if(view instanceof ListView) {
                ListView listView = (ListView) view;
                DialogsListHeightFixer adjuster = new DialogsListHeightFixer();
                adjuster.calculateMaxHeight(dialogLayout, listView, dialogLayout.getMaxHeight());
            } else if(view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++)
                    calculateDialogHeightForList(viewGroup.getChildAt(i));
            }
        } catch (Throwable e) {
            SpLog.logException(e);
        }
    }

    @Override public void onStart() {
        super.onStart();

        // Ties the secure-screen setting to this window for as long as the dialog is started.
        onStartSubscriptions = settingsPref.subscribeSecureScreen(getWindow());
    }

    @Override public void onStop() {
        // Disposed before the superclass stops, ending the subscription made in onStart.
        onStartSubscriptions.dispose();

        super.onStop();
    }

    // The buttons layout is hidden completely only when the dialog shows a list
    public final boolean isNeedToHideButtonsLayout() {
        boolean result;
        if(items == null && itemsAdapter == null) {
            result = false;
            SpLog.logError("hideButtonsInLayout: false");
        } else {
            result = true;
            SpLog.logError("hideButtonsInLayout: true (list)");
        }

        return result;
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButtonText = text;
        positiveButtonOnClickListener = listener;
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButtonText = text;
        negativeButtonOnClickListener = listener;
    }

    public void setNeutralButton(String text, View.OnClickListener listener) {
        neutralButtonText = text;
        neutralButtonOnClickListener = listener;
    }

    public void setButtonOrders(int positiveButtonOrder, int negativeButtonOrder, int neutralButtonOrder) {
        this.positiveButtonOrder = positiveButtonOrder;
        this.negativeButtonOrder = negativeButtonOrder;
        this.neutralButtonOrder = neutralButtonOrder;
    }

    @SuppressWarnings("WeakerAccess")
    public void setView(View view) {
        this.view = view;
    }

    /**
     * Ignores the layout params and only queues the view; onCreate adds it with the content area's
     * default params, and views added after onCreate are not placed.
     */
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        contentViews.add(view);
    }

    public void addWidgetView(View view) {
        widgetViews.add(view);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        this.cancelable = flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        // A touch outside the dialog box, compared in screen coordinates, cancels a cancelable
        // dialog; e.g. a box at (100,400)-(980,1200) and a touch at (50,300) cancels. If the box
        // has no visible rect, or the dialog is not cancelable, the superclass handles it.
        if(cancelable && dialogLayout != null) {
            Rect frame = new Rect();
            if(dialogLayout.getGlobalVisibleRect(frame) && !frame.contains((int)event.getRawX(),(int)event.getRawY())) {
                cancel();
                result = true;
            } else
                result = super.onTouchEvent(event);
        } else
            result = super.onTouchEvent(event);

        return result;
    }

    public void setDiscardWidgetsPadding(boolean discardWidgetPaddings) {
        this.discardWidgetPaddings = discardWidgetPaddings;
    }

    public void setUseSPIcon(boolean useSPIcon) {
        this.useSPIcon = useSPIcon;
    }

    /**
     * Stored for onCreate; when views exist and the value is true, the box fills the width and
     * wraps its height, and list dialogs get exactly 2 title lines and 3 message lines, reserved
     * even for shorter text.
     */
    public void setUseMaxWidth(boolean useMaxWidth) {
        this.useMaxWidth = useMaxWidth;
        if (dialogLayout != null) {
            if (useMaxWidth) {
                ViewGroup.LayoutParams layoutParams = dialogLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialogLayout.setLayoutParams(layoutParams);
                if (items != null || itemsAdapter != null) {
                    if (titleView != null) {
                        titleView.setMaxLines(2);
                        titleView.setLines(2);
                    }
                    if (messageView != null) {
                        messageView.setMaxLines(3);
                        messageView.setLines(3);
                    }
                }
            }
        }
    }

    /**
     * Need this override to check either overlay permissions or not
     * Note: It might not do visual changes to UI until the permission will not be called.
     */
    @Override public void show() {
        try {
            // The first Runnable runs when the permission is granted and actually shows the
            // dialog; the second runs when it is not, calling the caller's dismiss listener with a
            // null dialog, so that listener must accept null.
            permissionsCheck.checkForPermissions(new Runnable() {
                @Override public void run() {
                    SPDialog.super.show();

                    // Add dialog window for mockup checks
                    TaltaLinHelper.getInstance().registerDialogWindow(SPDialog.this);

                    Log.i("SPDialog", "Showed dialog '" + toString() + " " + title + "', isshown: " + isShowing());
                }
            }, new Runnable() {
                @Override public void run() {
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(null);
                    }
                }
            });
        } catch (Throwable e) {
            SpLog.logException(e);
        }
    }

    @SuppressLint("NewApi")
    public final void fixCursorLeak(View rootView) {
        if (rootView == null) {
            return;
        }
        try {
            if (rootView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) rootView;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    fixCursorLeak(viewGroup.getChildAt(i));
                }
            } else if (rootView instanceof EditText) {
                EditText et = (EditText) rootView;
                if (et.isCursorVisible()) {
                    et.setCursorVisible(false);
                }
            }
        } catch (Throwable e) {
            SpLog.logException(e);
        }
    }

    @Override public void dismiss() {
        // Cursors are hidden before the window goes away; exceptions from the superclass dismiss
        // are logged instead of thrown.
        View rootView = findViewById(android.R.id.content);
        fixCursorLeak(rootView);

        try {
            super.dismiss();
            Log.i("SPDialog", "Dismiss dialog '" + toString() + " " + title);
        } catch (Throwable e) {
            SpLog.logException(e);
        }
    }

    @Override public void cancel() {
        // Same cursor handling as dismiss; a failed cancel is logged and not rethrown.
        View rootView = findViewById(android.R.id.content);
        fixCursorLeak(rootView);

        try {
            super.cancel();
            Log.i("SPDialog", "Cancel dialog '" + toString() + " " + title);
        } catch (Throwable e) {
            SpLog.logException(e);
        }
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        // Register user interaction on dialogs
        CyvaTroApp.getAppContext().getSpAppManager().getSpAutolock().keepAliveUnlocked();
        return super.dispatchKeyEvent(event);
    }
}
