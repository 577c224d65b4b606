package com.cyvatro.android.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.eset.passwordmanager.R;
import com.cyvatro.android.activity.base.SpProtectedActivity;
import com.cyvatro.android.logging.SpLog;

import java.io.File;

/**
 * Lets the user pick a file and returns it as the result data (a file: URI).
 * Extras: "action" is the title; "folder" is where browsing starts (external storage when absent);
 * "extension" is the file ending shown (database files when absent); with "disableNavigation" the
 * chooser lists every matching file below the folder instead of letting the user walk folders.
 */
public class FileChooserActivity extends SpProtectedActivity implements FileListFragment.Callbacks {

    /**
     * The fragment argument holding the folder a list shows.
     */
    public static final String PATH = "path";

    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_FOLDER = "folder";
    public static final String EXTRA_EXTENSION = "extension";
    public static final String EXTRA_DISABLE_NAVIGATION = "disableNavigation";

    /**
     * The app's own database files, which the import takes.
     */
    public static final String DEFAULT_EXTENSION = ".spdb";

    public String extension;
    public boolean disableNavigation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setResult(Activity.RESULT_CANCELED);

        final Intent intent = getIntent();
        final String action = intent.getStringExtra(EXTRA_ACTION);
        if (!TextUtils.isEmpty(action)) {
            setTitle(action);
        }
        String folder = intent.getStringExtra(EXTRA_FOLDER);
        if (TextUtils.isEmpty(folder)) {
            folder = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        extension = intent.getStringExtra(EXTRA_EXTENSION);
        if (TextUtils.isEmpty(extension)) {
            extension = DEFAULT_EXTENSION;
        }
        disableNavigation = intent.getBooleanExtra(EXTRA_DISABLE_NAVIGATION, false);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The retained list fragment survives recreation, so it is added only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.contentLayout, newListFragment(folder))
                    .commit();
        }
    }

    public final FileListFragment newListFragment(String folder) {
        // Mode 1 searches the whole folder tree for matching files, mode 0 lists one folder.
        return FileListFragment.newSearchInstance(folder, extension, disableNavigation ? 1 : 0);
    }

    @Override
    public void onFileSelected(File file) {
        SpLog.log("FileChooserActivity onFileSelected " + file.getAbsolutePath());
        if (file.isDirectory()) {
            if (!disableNavigation) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentLayout, newListFragment(file.getAbsolutePath()))
                        .addToBackStack(file.getAbsolutePath())
                        .commit();
            }
            return;
        }
        final Intent result = new Intent();
        result.setData(Uri.fromFile(file));
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back goes up one folder first, then leaves without a result.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
