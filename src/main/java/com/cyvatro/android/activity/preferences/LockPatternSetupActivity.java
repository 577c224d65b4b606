/*
 * Records a lock pattern in two passes of the same activity. An instance started with
 * "set_lockpattern" hashes the drawn pattern with SHA-256 and starts a second instance in confirm
 * mode that carries the hash. The second instance hashes its own pattern and, on a match, stores
 * the alternative-unlock credentials and the pattern hash, then returns RESULT_OK. The first
 * instance finishes with RESULT_OK only when the confirming instance does.
 */
package com.cyvatro.android.activity.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.base.SpProtectedActivity;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.ToolbarUtils;
import com.cyvatro.android.misc.lockpattern.OnPasswordCompleteListener;
import com.cyvatro.android.misc.lockpattern.PasswordGrid;

public class LockPatternSetupActivity extends SpProtectedActivity implements OnPasswordCompleteListener {
    public boolean setLockPattern = false;
    public boolean confirmLockPattern = false;

    public PasswordGrid grid;

    /**
     * SHA-256 hash from the first pass, compared with the hash of the pattern drawn in confirm
     * mode.
     */
    public String LockPatternToConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SpLog.log("LockPatternSetupActivity oncreate");

        setLockPattern = getIntent().getBooleanExtra("set_lockpattern",setLockPattern);
        confirmLockPattern = getIntent().getBooleanExtra("confirm_lockpattern",confirmLockPattern);
        LockPatternToConfirm = getIntent().getStringExtra("lockpattern_to_confirm");

        // The result defaults to cancelled, so backing out at any point reports RESULT_CANCELED to
        // the caller.
        setResult(Activity.RESULT_CANCELED);

        setContentView(R.layout.activity_lockpattern);

        grid = findViewById(R.id.password_grid);
        grid.setListener(this);

        ((TextView)findViewById(R.id.unlockUseMaster)).setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        // Any instance without set_lockpattern, including one with neither flag, shows the confirm
        // title.
        ToolbarUtils.setTitleWithFont(toolbar, setLockPattern ? getResources().getString(R.string.set_lockpattern) : getResources().getString(R.string.confirm_lockpattern));
    }

    @Override
    public void onPasswordComplete(final String password) {
        // Only the hash is passed on; the raw pattern string is neither saved nor forwarded.
        String hash = MiscMethods.getSHA256Hash(password);

        processPin(hash);
    }

    public final void processPin(String enteredPin) {
        // With neither flag set, a completed pattern is ignored.
        if (setLockPattern) {
            Intent intent = new Intent(this, LockPatternSetupActivity.class);
            intent.putExtra("confirm_lockpattern", true);
            intent.putExtra("lockpattern_to_confirm", enteredPin);
            // 32146 ties this confirm request to the check in onActivityResult.
            startActivityForResult(intent, 32146);
        }
        else if (confirmLockPattern) {
            if (enteredPin.equals(LockPatternToConfirm)) {
                CyvaTroApp.getAppContext().getSpAppManager().storeCredentialsForAlternativeUnlockMethod();

                SettingsPref.getInstance().setLockpattern(enteredPin);
                setResult(Activity.RESULT_OK);
                finish();
            }
            else {
                // On a mismatch the grid is cleared and this instance stays open for another try;
                // the first pass is not repeated.
                grid.reset();
                SpDialogs.showToast(this, getResources().getString(R.string.lockpattern_confirm_unsuccessful), true, SpDialogs.ToastStyle.ERROR);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled confirmation leaves this instance open, so the user can draw a new pattern.
        if (requestCode==32146 && resultCode==Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
