/*
 * Base screen for showing and editing one stored item of type T inside a shared toolbar layout.
 * Subclasses supply the inner view, the field binding, the change check and the save itself. State
 * lives in item and editMode, and every refresh runs updateToolbar, updateWithSPItem and
 * updateViewEditable in that order. Leaving edit mode goes through a save-or-discard choice before
 * endEdit either redisplays the item or closes the screen. Saves run off the UI thread and, on
 * success, store the returned instance, refresh the view and request a sync.
 */
package com.cyvatro.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.eset.passwordmanager.R;
import com.cyvatro.android.activity.mydata.HasBack;
import com.cyvatro.android.activity.mydata.MenuIconsHelper;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.async.AsyncTaskWithDialog;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.EditTextFocus;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.ScreenItemOwnerFragment;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.ToolbarUtils;
import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.android.model.SPItem;
import com.cyvatro.android.model.SpItemScreenItem;
import com.cyvatro.android.model.acc.AccountApp;
import com.cyvatro.android.model.acc.AccountWeb;
import com.cyvatro.android.model.bm.Bookmark;
import com.cyvatro.android.model.id.Identity;
import com.cyvatro.android.model.memo.Memo;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.sync.SyncManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public abstract class SPItemFragment<T extends SPItem> extends Fragment implements ScreenItemOwnerFragment<SpItemScreenItem<T>>, HasBack {

  @Inject public SpAppManager spAppManager;
  @Inject public SpItemManager spItemManager;
  @Inject public SyncManager syncManager;
  @Inject public SharedItemManager sharedItemManager;
  @Inject public SPItemsDrawables spitemDrawables;
  @Inject public ConfirmDeleteDialogHelper confirmDeleteDialogHelper;
  @Inject public MenuIconsHelper menuIconsHelper;

  /**
   * Set only by startEdit and endEdit; it selects the menu, the title and the flag passed to
   * updateViewEditable.
   */
  public boolean editMode = false;

  public Toolbar toolbar;

  public T item;

  public SpItemScreenItem<T> screenItem;

  /**
   * Scratch list refilled by each startEdit with the visible EditTexts in depth-first order; the
   * first entry receives focus.
   */
  public List<EditText> mArr = new ArrayList<>();

  public SPItemFragment() {}

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Keeps this instance, and with it item and editMode, across configuration changes instead of
    // rebuilding it.
    setRetainInstance(true);
  }

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_spitem_toolbar_and_container, container, false);

    // The toolbar exists only from here on, so updateToolbar and updateToolbarMenu must not run
    // before onCreateView.
    toolbar = view.findViewById(R.id.toolbar);

    final ViewGroup innerContainer = view.findViewById(R.id.innerContainer);

    // The subclass must return a view without a parent, because addView below attaches it and
    // would throw otherwise.
    final View innerView = onCreateInnerView(inflater, innerContainer, savedInstanceState);

    innerContainer.addView(innerView);

    return view;
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    updateToolbar();
    updateWithSPItem(getSPItem());
    updateViewEditable(isEditMode());
  }

  @Override
  public boolean onBack() {
    // In edit mode the back press is consumed (true) and edit mode ends only after the
    // save-or-discard choice; outside edit mode false lets the host handle it.
    if (isEditMode()) {
      MiscMethods.hideKeyboard(getActivity());
      checkUnsavedChangesAndThen(() -> endEdit());
      return true;
    }
    return false;
  }

  public void checkUnsavedChangesAndThen(final Runnable runnable) {
    if (isUnsavedChangesExists()) {
      // Only SAVE and DISCARD continue; any other result leaves runnable unrun. For SAVE, runnable
      // runs only after a successful save.
      DiscardChangesDialog.discardChangesDialog(getActivity()).subscribe(result -> {
        switch (result) {
          case SAVE: saveSPItem(runnable); break;
          case DISCARD: runnable.run(); break;
        }
      });
    } else {
      runnable.run();
    }
  }

  @SuppressLint("StaticFieldLeak")
  public void saveSPItem(final Runnable afterSave) {
    // An unchanged stored item needs no write, so afterSave runs at once; a new item is always
    // saved even without edits.
    if (!isUnsavedChangesExists() && !getSPItem().isNew()) {
      afterSave.run();
    } else {
      new AsyncTaskWithDialog(getActivity()) {

        public SaveSpItemException exception;
        public T savedItem;

        @Override
        public Object doInBackground(Object... params) {
          try {
            // A SaveSpItemException is kept for the snackbar and leaves savedItem null, so
            // afterSave (for example endEdit) and the sync are skipped.
            savedItem = SPItemFragment.this.saveSPItem();
          } catch (SaveSpItemException e) {
            SpLog.logException(e);
            exception = e;
          }
          return null;
        }

        @Override
        public void onPostExecute(final Object result) {
          super.onPostExecute(result);

          if (exception != null) {
            runOnUi(new Runnable() {
              @Override public void run() {
                SpDialogs.showSnackbar(SPItemFragment.this.getActivity(), exception.getErrorMsg().toString(), false, SpDialogs.ToastStyle.ERROR);
              }
            });
          }

          if (savedItem != null) {
            SPItemFragment.this.item = savedItem;

            // The view may be gone when the task finishes; item is still replaced so a later view
            // shows the saved instance.
            if (SPItemFragment.this.getView() != null) {
              updateToolbar();
              updateWithSPItem(SPItemFragment.this.item);
              updateViewEditable(isEditMode());
            }

            // afterSave runs before the sync request and after item is replaced, so an endEdit
            // here checks the saved instance.
            afterSave.run();

            // sync manager after item modification
            syncManager.syncOnItemModified(SPItemFragment.this.getActivity(), savedItem);
          }
        }
      }.execute();

    }
  }

  public void startEdit() {
    // Set before the toolbar refresh below so the edit menu and edit title are chosen.
    editMode = true;
    try {
      mArr.clear();
      // A failure while collecting or focusing fields is logged and editing still starts.
      getVisibleEditTexts((ViewGroup)getView());
      if(! mArr.isEmpty()){
        EditTextFocus.requestFocus(mArr.get(0));
      }
    }catch (Exception ex){
      SpLog.logException(ex);
    }

    updateToolbar();
    updateViewEditable(editMode);
  }

  /**
   * Descends into every ViewGroup whatever its visibility and adds leaf EditTexts whose own
   * visibility is VISIBLE; it appends to mArr without clearing it.
   */
  public final void getVisibleEditTexts(ViewGroup v) {
    if (v==null){
      return;
    }
    try{
      for(int i=0; i<v.getChildCount(); i++){
        View child = v.getChildAt(i);
        if(child instanceof ViewGroup){
          getVisibleEditTexts((ViewGroup)child);
        }else{
          if(child instanceof EditText && child.getVisibility()==View.VISIBLE){
            mArr.add((EditText)child);
          }
        }
      }
    }catch(Exception ex){
      SpLog.logException(ex);
    }
  }

  public void endEdit() {
    editMode = false;

    // A stored, saved item is redisplayed read-only; a never-saved new item, or one spItemManager
    // no longer holds, closes the screen through the activity's back handling.
    if (spItemManager.contains(getSPItem()) && !getSPItem().isNew()) {
      updateToolbar();
      updateWithSPItem(getSPItem());
      updateViewEditable(editMode);
    } else {
      getActivity().onBackPressed();
    }
  }

  public boolean isEditMode() {
    return editMode;
  }

  public boolean checkResume() {
    T item = getSPItem();
    // New items are not stored yet and pass unchanged; saved ones are swapped for the stored copy,
    // and false means the stored copy is gone.
    if (!item.isNew()) {
      final SPItem dbitem = spItemManager.get(item);
      if (dbitem == null) {
        return false;
      }
      item = (T)dbitem;
      setSPItem(item);
    }
    return true;
  }

  @Override
  public SpItemScreenItem<T> getScreenItem() {
    // Requires setScreenItem to have run; the screen item is refreshed with the current item,
    // which may be a newer saved instance.
    screenItem.setSpItem(getSPItem());

    return screenItem;
  }

  public void setScreenItem(SpItemScreenItem<T> screenItem) {
    this.screenItem = screenItem;
    setSPItem(screenItem.getSpItem());
  }

  public void setSPItem(T item) {
    this.item = item;

    if (getView() != null) {
      updateToolbar();
      // In edit mode the fields are not rebound, so unsaved input is kept, and the call is logged
      // as an exception.
      if (!isEditMode()) {
        updateWithSPItem(item);
      } else {
        SpLog.logException(new Exception("setSPItem() in edit mode"));
      }
      updateViewEditable(isEditMode());
    }
  }

  public T getSPItem() {
    return item;
  }

  public abstract boolean isUnsavedChangesExists();

  public abstract View onCreateInnerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

  /**
   * Does nothing by default; subclasses override it to enable or lock their fields.
   */
  public void updateViewEditable(final boolean editMode) {

  }

  public abstract void updateWithSPItem(T item);

  /**
   * @return new saved item (instance), or null
   */
  public abstract T saveSPItem() throws SaveSpItemException;

  public void updateToolbar() {
    final String title = getTitle();
    ToolbarUtils.setTitleWithFont(toolbar, title);

    // Requires the host to be a MyDataActivity; the back arrow shows when the pager has more than
    // one page or while editing, otherwise the navigation icon is removed.
    if (((MyDataActivity) getActivity()).getPagerAdapter().getCount() > 1 || isEditMode()) {
      ToolbarUtils.setBackNav(toolbar, getActivity());
    }
    else {
      toolbar.setNavigationIcon(null);
    }

    updateToolbarMenu();
  }

  public final void updateToolbarMenu() {
    // Cleared first so each inflate replaces the previous actions instead of adding to them.
    toolbar.getMenu().clear();

    if (isEditMode()) {
      toolbar.inflateMenu(R.menu.activity_account_edit);
    } else {
      toolbar.inflateMenu(R.menu.activity_account);
    }

    menuIconsHelper.handleMenuIcons(toolbar.getMenu());

    toolbar.setOnMenuItemClickListener(item -> {
        switch (item.getItemId()) {
          case R.id.menu_edit: {
            startEdit();
            break;
          }
          case R.id.menu_save: {
            // endEdit runs only after a successful save, or at once when a stored item has no
            // changes.
            saveSPItem(() -> endEdit());
            break;
          }
          case R.id.menu_print: {
            final MemoFragment mf = (MemoFragment) this;
            mf.createWebPrintJob();
            break;
          }
        }
        // Every click is reported as not consumed.
        return false;
      });
  }



  public String getTitle() {
    final T item = getSPItem();
    String title = "";
    if (isEditMode()) {
      String itemName = item.getName();
      if (itemName == null) {
        itemName = "";
      }

      // New items get a type-specific add-new title; types outside the four checked keep their
      // name, or an empty title when the name is null.
      if (item.isNew()) {
        title = itemName;
        if (item instanceof AccountWeb || item instanceof AccountApp) {
          title = getResources().getString(R.string.add_new_account_short);
        } else if (item instanceof Bookmark) {
          title = getResources().getString(R.string.add_new_bookmark);
        } else if (item instanceof Identity) {
          title = getResources().getString(R.string.add_new_identity);
        } else if (item instanceof Memo) {
          title = getResources().getString(R.string.add_new_memo_short);
        }
      } else {
        title = getResources().getString(R.string.edit);
      }
    } else {
      String itemName = item.getName();
      // In view mode web and app accounts show an empty title, other items their name or an empty
      // string when it is null.
      if (item instanceof AccountWeb || item instanceof AccountApp) {
        itemName = "";
      }
      title = itemName != null ? itemName : "";
    }

    return title;
  }


  public void startDeleteActualItemDialog() {
    final T item = getSPItem();

    confirmDeleteDialogHelper.showConfirmDeleteDialog(getActivity(), item, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // After the delete, endEdit closes the screen if spItemManager no longer holds the item;
          // any failure shows an error toast, and the sync in finally runs in both cases.
          spAppManager.getSpdbManager().deleteItem(item, spItemManager);

          SpDialogs.showToast(getActivity(), getResources().getString(R.string.record_deleted), false, SpDialogs.ToastStyle.SUCCESS);

          endEdit();
        } catch (Exception e) {
          SpLog.logException(e);
          SpDialogs.showToast(getActivity(), getResources().getString(R.string.could_not_delete_record), false, SpDialogs.ToastStyle.ERROR);
        } finally {
          // final sync
          syncManager.syncOnItemModified(getActivity(), item);
        }
      }
    });

  }

  public void runOnUi(final Runnable runnable) {
    final Activity activity = getActivity();
    // When the fragment is detached the runnable is dropped rather than run.
    if (activity != null) {
      activity.runOnUiThread(runnable);
    }
  }

  /**
   * For subclasses' saveSPItem: the message becomes the error snackbar text shown by
   * saveSPItem(Runnable).
   */
  public static void throwValidationError(String message) throws SaveSpItemException {
    throw new SimpleSaveAccountException(message);
  }

  /**
   * Save failures expose a SpannableString message that saveSPItem(Runnable) shows as an error
   * snackbar.
   */
  public static abstract class SaveSpItemException extends Exception {

    public SaveSpItemException() {
    }

    public SaveSpItemException(Throwable throwable) {
      super(throwable);
    }

    public abstract SpannableString getErrorMsg();

  }

  /**
   * Wraps a plain message in a SpannableString without spans, optionally with a cause.
   */
  public static class SimpleSaveAccountException extends SaveSpItemException {

    public SpannableString spannableString;

    public SimpleSaveAccountException(String messageStr) {
      spannableString = new SpannableString(messageStr);
    }

    public SimpleSaveAccountException(String messageStr, Throwable throwable) {
      super(throwable);
      spannableString = new SpannableString(messageStr);
    }

    @Override
    public SpannableString getErrorMsg() {
      return spannableString;
    }

  }

}
