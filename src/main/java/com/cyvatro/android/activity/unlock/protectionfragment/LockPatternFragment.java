/*
 * Shows a lock-pattern grid and unlocks when the drawn pattern's hash matches the stored one. The
 * grid calls onPasswordComplete with the pattern string, which is hashed through
 * AsyncUtils.startOnMain and compared against SettingsPref. On a match, the stored credentials go
 * to the activity's unlock controller through a weak reference set in onAttach. Wrong attempts
 * raise the controller's counter until the limit handler takes over.
 */
package com.cyvatro.android.activity.unlock.protectionfragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.unlock.UnlockActivity;
import com.cyvatro.android.activity.unlock.callback.UnlockEventListener;
import com.cyvatro.android.core.data.UnlockEncryptedValueManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.lockpattern.OnPasswordCompleteListener;
import com.cyvatro.android.misc.lockpattern.PasswordGrid;

import java.lang.ref.WeakReference;

import io.reactivex.functions.Action;

public class LockPatternFragment extends Fragment implements OnPasswordCompleteListener, UnlockActivity.BackgroundColorOverride {

  public View view = null;
  public PasswordGrid grid;
  public WeakReference<UnlockEventListener> unlockEventListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.activity_lockpattern, container, false);

    SpLog.log("LockPatternFragment oncreate");
    grid = view.findViewById(R.id.password_grid);
    grid.setListener(this);

    TextView textView = view.findViewById(R.id.unlockUseMaster);
    textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        unlockEventListener.get().onUnlockWannaInputMasterPassword();
      }
    });

    Toolbar unlockToolbarView = view.findViewById(R.id.toolbar_actionbar);
    unlockToolbarView.setVisibility(View.GONE);
    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must be an UnlockActivity, or the cast throws. The weak reference does not keep the
    // controller alive.
    unlockEventListener = new WeakReference<>(((UnlockActivity) context).unlockController);
  }

  @Override
  public void onPasswordComplete(final String s) {
    SpLog.logError(LockPatternFragment.class.getName() + " onPasswordComplete");
    // Hashing and checking are handed to AsyncUtils.startOnMain rather than run inside the grid
    // callback.
    AsyncUtils.startOnMain(new Action() {
      @Override
      public void run() {
        String checksum = MiscMethods.getSHA256Hash(s);
        processLockPattern(checksum);
      }
    });
  }

  public final void processLockPattern(String enteredPattern) {
    String realPattern = SettingsPref.getInstance().getLockpattern();
    // The grid is cleared before comparing, so it resets on both success and failure.
    grid.reset();

    if (enteredPattern.equals(realPattern)) {
      UnlockEncryptedValueManager unlockEncryptedValueManager =
          CyvaTroApp.getAppContext().getSpAppManager().getUnlockEncryptedValueManager();
      unlockEventListener.get().onUnlockStoredCredentials(
          unlockEncryptedValueManager.getXMasterPassword(),
          unlockEncryptedValueManager.getXTfaKey()
      );
    } else {
      // The counter lives on the controller and is shared with the PIN screen. Example: from 0,
      // misses one to four show a toast; the fifth raises it to 5 and calls onUnlockLimitExceed.
      if (++((UnlockActivity) requireActivity()).unlockController.invalidAttemptCounter < 5) {
        SpDialogs.showToast(
            getActivity(),
            getResources().getString(R.string.invalid_lockpattern),
            true,
            SpDialogs.ToastStyle.ERROR
        );
      } else {
        unlockEventListener.get().onUnlockLimitExceed(
            getResources().getString(R.string.invalid_pattern_quota)
        );
      }
    }
  }

  @Override
  public int getBgColor() {
    // Supplies the light unlock background to UnlockActivity through BackgroundColorOverride.
    return getResources().getColor(R.color.background_unlock_light);
  }
}
