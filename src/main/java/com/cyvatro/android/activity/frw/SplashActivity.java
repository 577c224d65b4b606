/*
 * Launch screen of the app. It injects its dependencies and finishes at once if the launch only
 * brought an existing task to the front. Otherwise it passes the launch intent to the developer
 * tools. If the native libraries are not loaded, it shows an error dialog that closes the activity
 * and starts a database export. If they are loaded, it shows a SplashFragment whose callback opens
 * MyDataActivity and finishes this screen. It also reports every key event as user presence and
 * tracks pause state in an atomic flag.
 */
package com.cyvatro.android.activity.frw;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.unlock.protectionfragment.SplashFragment;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.ExportUtils;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Starts true and stays true until the first onResume.
     */
    public final AtomicBoolean paused = new AtomicBoolean(true);
    @Inject
    public DeveloperTools developerTools;
    @Inject
    public ExportUtils exportUtils;

    @Override
    public void onPause() {
        super.onPause();
        paused.set(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused.set(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        paused.set(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpLog.logError(MiscMethods.intentToString(getIntent()));
        // Injection has to come first, because developerTools and exportUtils are used just below.
        InjectorKt.getAppInjector(this).inject(this);

        // When the activity was only brought to the front of an existing task, just finish.
        try {
            final int flags = getIntent().getFlags();
            if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }

            final Intent intent = getIntent();
            developerTools.processDeveloperIntent(intent);
        } catch (Throwable th) {
            SpLog.logException(th);
        }

        setContentView(R.layout.activity_container);

        if (!CyvaTroApp.isAllLibsLoaded()) {
            final SPDialog dlg = new SPDialog(this);
            dlg.setUseSPIcon(true);
            dlg.setStyle(2);
            dlg.setTitle(getString(R.string.error));
            dlg.setMessage(getString(R.string.err_spdb_library, getString(R.string.app_name)));
            // Both the OK button and cancelling the dialog finish the activity, so the user cannot
            // get past this error.
            dlg.setPositiveButton(getString(R.string.ok), v -> finish());
            dlg.setOnCancelListener(dialog -> finish());
            dlg.show();
            // The export starts right after the dialog is shown and does not wait for the user's
            // answer.
            exportUtils.databaseExportAsIs(this);
        } else {
            final Intent intent = new Intent(this, MyDataActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MyDataActivity already in the task and clears the
            // activities above it, instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            SplashFragment splashFragment = new SplashFragment();
            splashFragment.setCallback(() -> {
                startActivity(intent);
                finish();
            });

            // The fragment is added synchronously, and the commit does not throw if the activity
            // state has already been saved.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.contentLayout, splashFragment)
                    .commitNowAllowingStateLoss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is counted as user presence before normal dispatch, whether or not a
        // view handles it.
        CyvaTroApp.getAppContext().getSpAppManager().getSpUserPresence().notifyAboutUserPresence();

        return super.dispatchKeyEvent(event);
    }
}
