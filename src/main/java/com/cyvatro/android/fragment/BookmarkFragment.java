/*
 * Lets the user view and edit a bookmark's name and URL, switching between a read-only and an edit
 * layout. onCreateInnerView inflates the layout and wires the copy, open and delete actions.
 * updateWithSPItem fills the views from an item, and loadSPItem builds an edited clone from the
 * fields. saveSPItem fixes the URL scheme, validates new bookmarks, inserts or updates through
 * SPDBManager, caches the row read back and shows a success snackbar. isUnsavedChangesExists
 * compares the stored item with what loadSPItem builds now.
 */
package com.cyvatro.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.selvalix.spdb.iface.SpdbRetValException;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.apps.AndroidAppLauncher;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.fragment.identity.IdentityFieldUtils;
import com.cyvatro.android.misc.CompareUtils;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.UrlUtils;
import com.cyvatro.android.misc.favicons.IconToViewLoader;
import com.cyvatro.android.model.bm.Bookmark;

import javax.inject.Inject;

public class BookmarkFragment extends SPItemFragment<Bookmark> {

    /**
     * These view fields are assigned in onCreateInnerView and are null before it runs.
     */
    public ScrollView scrollView;
    public LinearLayout viewLayout;
    public LinearLayout editLayout;
    public ImageView imageView;

    public EditText nameEdit;
    public TextView nameView;
    public EditText urlEdit;
    public TextView bookmarkView;

    public Button openUrlButton;
    public Button deleteButton;

    @Inject
    public AndroidAppLauncher androidAppLauncher;

    @Inject
    public IconToViewLoader faviconLoader;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The injected launcher and favicon loader stay null until this runs.
        InjectorKt.getAppInjector(context).inject(this);
    }

    @Override
    public View onCreateInnerView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        scrollView =
                (ScrollView) inflater.inflate(R.layout.fragment_bookmark, container, false);

        viewLayout = scrollView.findViewById(R.id.headerViewLayout);
        editLayout = scrollView.findViewById(R.id.headerEditLayout);
        imageView = scrollView.findViewById(R.id.imageView);

        nameEdit = scrollView.findViewById(R.id.nameEditText);
        nameView = scrollView.findViewById(R.id.nameView);
        urlEdit = scrollView.findViewById(R.id.urlEditText);
        bookmarkView = scrollView.findViewById(R.id.urlView);
        // A long press copies the shown URL, using the url string as its label.
        bookmarkView.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.url)));

        openUrlButton = scrollView.findViewById(R.id.launchButton);
        openUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSPItem() is read at click time, so the button opens the current item rather
                // than the one shown when it was wired.
                androidAppLauncher.openBrowserChooser(getActivity(), (Bookmark) getSPItem());
            }
        });

        deleteButton = scrollView.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDeleteActualItemDialog();
            }
        });

        return scrollView;
    }

    @Override
    public void updateWithSPItem(Bookmark bookmark) {
        nameEdit.setText(bookmark.getName());
        nameView.setText(bookmark.getName());

        urlEdit.setText(bookmark.getUrl());
        bookmarkView.setText(bookmark.getUrl());

        // The generic bookmark icon is set before loadFavicon is asked for this URL's icon on the
        // same view.
        imageView.setImageDrawable(spitemDrawables.getSpItemIcon(getContext(), (byte) 4));
        faviconLoader.loadFavicon(bookmark.getUrl(), imageView);
    }

    @Override
    public void updateViewEditable(boolean isEditable) {
        super.updateViewEditable(isEditable);
        IdentityFieldUtils.setVisibleWhenReadOnly(viewLayout, isEditable);
        IdentityFieldUtils.setVisibleWhenEditable(editLayout, isEditable);

        // Delete is shown only while editing a stored bookmark; a new one has nothing to delete.
        if (isEditable && !getSPItem().isNew()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    public Bookmark loadSPItem() {
        Bookmark bookmark = (Bookmark) getSPItem().cloneSPItem();

        bookmark.setName(nameEdit.getText().toString());
        // Stores the raw text. The scheme is fixed only in saveSPItem, so isUnsavedChangesExists
        // compares the text as typed.
        bookmark.setBookmark(urlEdit.getText().toString());

        return bookmark;
    }

    @Override
    public Bookmark saveSPItem() throws SaveSpItemException {
        // Computed from the same text loadSPItem reads.
        String fixedUrl = UrlUtils.fixUrlScheme(urlEdit.getText().toString());

        SPDBManager spdbManager = spAppManager.getSpdbManager();
        Bookmark bookmark = loadSPItem();
        // When fixUrlScheme gives null or empty, the raw text is kept.
        if (!TextUtils.isEmpty(fixedUrl)) {
            bookmark.setBookmark(fixedUrl);
        } else {
            bookmark.setBookmark(urlEdit.getText().toString());
        }
        // Name and URL are checked only for new bookmarks; updates go straight to the database.
        if (bookmark.isNew()) {
            if (bookmark.getName() == null || TextUtils.isEmpty(bookmark.getName().trim())) {
                String validationMessage =
                        getResources().getString(R.string.provide_bookmark_name);
                SPItemFragment.throwValidationError(validationMessage);
            }

            String url = bookmark.getUrl();
            if (url == null || TextUtils.isEmpty(url.trim())) {
                String validationMessage =
                        getResources().getString(R.string.provide_bookmark);
                SPItemFragment.throwValidationError(validationMessage);
            }

            try {
                long bookmarkId = spdbManager.insertBookmark(bookmark);
                // Read back by the new ID, and the stored copy is what gets cached and returned.
                bookmark = spdbManager.loadBookmarkById(bookmarkId);
                spItemManager.addBookmark(bookmark);

                // The snackbar is posted through runOnUi rather than shown directly.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        SpDialogs.showSnackbar(getActivity(), getResources().getString(R.string.bookmark_created), false, SpDialogs.ToastStyle.SUCCESS);
                    }
                });
            } catch (SpdbRetValException e) {
                // The database exception is kept as the cause of the save error.
                throw new SimpleSaveAccountException(getResources().getString(R.string.could_not_create_bookmark), e);
            }
        } else {
            try {
                spdbManager.updateBookmark(bookmark);
                bookmark = spdbManager.loadBookmarkById(bookmark.getId());
                spItemManager.updateBookmark(bookmark);

                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        SpDialogs.showSnackbar(getActivity(), getResources().getString(R.string.bookmark_saved), false, SpDialogs.ToastStyle.SUCCESS);
                    }
                });

            } catch (SpdbRetValException e) {
                throw new SimpleSaveAccountException(getResources().getString(R.string.could_not_save_bookmark), e);
            }
        }

        return bookmark;
    }

    @Override
    public boolean isUnsavedChangesExists() {
        Bookmark bookmark = (Bookmark) getSPItem();
        Bookmark newState = loadSPItem();

        // True when compareTwoSPItems reports that the stored item and the field contents differ.
        return !CompareUtils.compareTwoSPItems(bookmark, newState);
    }
}
