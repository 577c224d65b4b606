/*
 * Shows and edits a memo item, with a read-only header and a WebView rendering the memo's HTML,
 * plus an edit header with plain-text fields. updateWithSPItem fills both sets of views and
 * decides whether printing is offered, while startEdit and endEdit swap the two layouts.
 * loadSPItem copies the edited text onto a clone of the current item; saveSPItem validates that
 * clone and writes it to the database and the item manager, and isUnsavedChangesExists compares it
 * with the current item. The WebView is destroyed in onDestroy.
 */
package com.cyvatro.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.eset.passwordmanager.R;
import com.selvalix.spdb.iface.SpdbRetValException;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.Animations;
import com.cyvatro.android.misc.ClipboardUtils;
import com.cyvatro.android.misc.CompareUtils;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.webview.MyWebView;
import com.cyvatro.android.model.memo.Memo;

@SuppressLint("NewApi")
public class MemoFragment extends SPItemFragment<Memo> {

    /**
     * Caches the inflated layout, so onCreateInnerView builds the views and their listeners only
     * once.
     */
    public View v = null;
    public LinearLayout viewLayout;
    public LinearLayout editLayout;
    public View deleteButton;
    public EditText nameEdit;
    public TextView nameView;
    public EditText memoEdit;
    public MyWebView webView;
    /**
     * Set in updateWithSPItem and left null when the print service lookup or the adapter probe
     * fails; printSupported requires it to be non-null.
     */
    public PrintManager printManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        InjectorKt.getAppInjector(context).inject(this);
    }

    @Override
    public View onCreateInnerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_memo, container, false);
            viewLayout = v.findViewById(R.id.headerViewLayout);
            editLayout = v.findViewById(R.id.headerEditLayout);

            deleteButton = v.findViewById(R.id.deleteButton);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDeleteActualItemDialog();
                }
            });

            nameEdit = v.findViewById(R.id.nameEditText);
            nameView = v.findViewById(R.id.nameView);
            memoEdit = v.findViewById(R.id.memoEditText);

            webView = v.findViewById(R.id.webView);
            // Loads a near-empty page so the WebView has content before updateWithSPItem supplies
            // the memo's HTML.
            webView.loadData("<html><header><title> </title></header><body> \n\n</body></html>", "text/html; charset=utf-8", Xml.Encoding.UTF_8.toString());
            webView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));

            // Text zoom is a percentage, so 300 renders the text at three times the default size.
            webView.getSettings().setTextZoom(300);

            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setEnableSmoothTransition(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Copies the plain-text form of the memo, not the HTML. Returning true
                    // consumes the press so the WebView's own long-press handling does not run.
                    ClipboardUtils.copy(getSPItem().getPlainDoc(), getActivity());
                    return true;
                }
            });
            webView.setClickable(false);
        }
        return v;
    }

    /**
     * Printing needs API 19 or later, a non-empty name in the edit field (it becomes the job name)
     * and a print manager that survived the probe in updateWithSPItem.
     */
    public boolean printSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && !TextUtils.isEmpty(nameEdit.getText().toString())
                && printManager != null;
    }

    public void createWebPrintJob(){
        if (!printSupported()) {
            return;
        }

        // For example, the name "Shopping" gives the job name "Shopping-" followed by the app
        // name.
        String jobName = nameEdit.getText().toString() + "-" + getString(R.string.app_name);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    @Override
    public void updateWithSPItem(Memo memo) {
        nameEdit.setText(memo.getName());
        nameView.setText(memo.getName());
        memoEdit.setText(memo.getPlainDoc());
        // The view mode renders the HTML, while the edit field gets only the plain text.
        webView.loadData(memo.getHtmlDoc(), "text/html; charset=utf-8", Xml.Encoding.UTF_8.toString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
                // A null adapter is treated as a failure. Any throwable, including one from the
                // service lookup, clears printManager, which hides printing.
                if (webView.createPrintDocumentAdapter() == null) {
                    throw new Exception("Print adapter is NULL");
                }
            } catch (Throwable e) {
                printManager = null;
                SpLog.logException(e);
            }
        }
        // The menu item may be absent, so it is null-checked. Its visibility follows
        // printSupported, which reads the name that was just set above.
        final MenuItem printItem = toolbar.getMenu().findItem(R.id.menu_print);
        if (printItem != null) {
            printItem.setVisible(printSupported());
        }
    }

    @Override
    public void startEdit() {
        viewLayout.setVisibility(LinearLayout.GONE);
        editLayout.setVisibility(LinearLayout.VISIBLE);
        editLayout.startAnimation(Animations.getFadeIn());

        // A new item has nothing stored yet, so the delete button is hidden.
        if (getSPItem().isNew()) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }

        // When the item reports formatting, an alert is shown before editing, because the edit
        // field holds only plain text.
        if (getSPItem().isPresentFormatting()) {
            SpDialogs.showAlert(
                    1,
                    getString(R.string.warning),
                    getString(R.string.memo_edit_plain_warning),
                    getActivity());
        }

        super.startEdit();
    }

    @Override
    public void endEdit() {
        editLayout.setVisibility(LinearLayout.GONE);
        viewLayout.setVisibility(LinearLayout.VISIBLE);
        viewLayout.startAnimation(Animations.getFadeIn());

        deleteButton.setVisibility(View.GONE);

        super.endEdit();
    }

    public Memo loadSPItem(){
        // Working on a clone leaves the current item untouched, which isUnsavedChangesExists
        // relies on to compare the old values against the new ones.
        Memo result = (Memo) getSPItem().cloneSPItem();
        result.setName(nameEdit.getText().toString());
        result.setMemo(memoEdit.getText().toString());
        return result;
    }

    @Override
    public Memo saveSPItem() throws SaveSpItemException {
        final SPDBManager spdbManager = spAppManager.getSpdbManager();

        Memo memo = loadSPItem();

        // Only new memos must have a non-empty name and text; existing memos skip these checks.
        if (memo.isNew()) {
            if (TextUtils.isEmpty(memo.getName())) {
                throwValidationError(getResources().getString(R.string.provide_memo_name));
                return null;
            }
            if (TextUtils.isEmpty(memo.getMemo())) {
                throwValidationError(getResources().getString(R.string.provide_memo));
                return null;
            }
            try {
                final long memoId = spdbManager.insertMemo(memo);
                // Reloading by the returned id makes the item manager and the caller receive the
                // stored record rather than the unsaved clone.
                memo = spdbManager.loadMemoById(memoId);
                spItemManager.addMemo(memo);
                // Posting through runOnUi shows the snackbar on the UI thread, whichever thread
                // runs the save.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        SpDialogs.showSnackbar(getActivity(),
                                getResources().getString(R.string.memo_created),
                                false,
                                SpDialogs.ToastStyle.SUCCESS);
                    }
                });
            } catch (SpdbRetValException e) {
                // Database failures are rethrown with a user-facing message, and the original
                // exception is kept as the cause.
                throw new SimpleSaveAccountException(getResources().getString(R.string.could_not_create_memo), e);
            }
        } else {
            try {
                // The database is written first, so the item manager is not updated if the
                // database call throws.
                spdbManager.updateMemo(memo);
                spItemManager.updateMemo(memo);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        SpDialogs.showSnackbar(getActivity(),
                                getResources().getString(R.string.memo_saved),
                                false,
                                SpDialogs.ToastStyle.SUCCESS);
                    }
                });
            } catch (SpdbRetValException e) {
                throw new SimpleSaveAccountException(getResources().getString(R.string.could_not_save_memo), e);
            }
        }

        return memo;
    }

    @Override
    public boolean isUnsavedChangesExists() {
        Memo currMemo = getSPItem();
        Memo newMemo = loadSPItem();

        // For a new memo, any typed name or text counts as unsaved. For an existing memo, only a
        // changed name or plain text does; for example, an unchanged name and text return false.
        if (currMemo.isNew()) {
            return !TextUtils.isEmpty(newMemo.getName()) || !TextUtils.isEmpty(newMemo.getPlainDoc());
        } else {
            return
                    !CompareUtils.safeEquals(currMemo.getName(), newMemo.getName()) ||
                            !CompareUtils.safeEquals(currMemo.getPlainDoc(), newMemo.getPlainDoc());
        }

    }

    @Override
    public void onDestroy() {
        // The null check covers a view that was never created and makes a second destroy harmless;
        // nulling the field drops the reference to the destroyed view.
        if(null != webView){
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
