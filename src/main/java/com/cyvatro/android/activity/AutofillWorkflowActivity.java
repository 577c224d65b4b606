/*
 * Prompts the user to turn on autofill. onCreate sets the text and buttons: skip finishes the
 * activity, and turn_on starts the autofill settings workflow with true. Each onResume colors the
 * system bars and starts the workflow with false. When the workflow reports back through
 * serviceEnabled, the activity's task is moved to the front. The subscriptions field is created in
 * onResume and disposed in onPause.
 */
package com.cyvatro.android.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.activity.base.SpActivity;
import com.cyvatro.android.autofill.AutofillSettingsWorkflow;
import com.cyvatro.android.autofill.interfaces.AutofillSettingsFinished;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.statusbar.ActivityStatusBarUtilsKt;
import com.cyvatro.android.misc.statusbar.SystemBarColors;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class AutofillWorkflowActivity extends SpActivity implements AutofillSettingsFinished {

    /**
     * Hides SpActivity's field of the same name. The superclass still creates and disposes its own
     * subscription, and this class manages a separate one.
     */
    public Disposable subscriptions;

    @Override
    public void serviceEnabled() {
        // Brings this task back over the settings screen once autofill is enabled.
        // MOVE_TASK_NO_USER_ACTION marks the move as not caused by the user.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autofill_workflow);
        TextView tv = findViewById(R.id.active_autofill_textView);
        tv.setText(getString(R.string.active_autofill_text, getString(R.string.app_name)));

        (findViewById(R.id.skipEset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        (findViewById(R.id.skipSticky)).setVisibility(View.GONE);


        (findViewById(R.id.turn_on)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap passes true, while the automatic call in onResume passes false.
                AutofillSettingsWorkflow.startAutofillTypeSettings(AutofillWorkflowActivity.this,
                        AutofillWorkflowActivity.this, true);
            }
        });
    }


    @Override
    public void onResume() {
        SpLog.log(AutofillWorkflowActivity.class.getName() + " " + "SpActivity onResume");
        super.onResume();
        // Applies background_main to both bars, after super.onResume has subscribed the default
        // colors.
        subscriptions = ActivityStatusBarUtilsKt.subscribeActivity(this,
                Observable.just(new SystemBarColors(this, R.color.background_main, R.color.background_main)));
        // Runs the workflow again each time the screen returns, for example back from system
        // settings.
        AutofillSettingsWorkflow.startAutofillTypeSettings(this, this, false);
    }

    @Override
    public void onPause() {
        SpLog.log(AutofillWorkflowActivity.class.getName() + " " + "SpActivity onPause");
        // Must run before super.onPause, which disposes the superclass's own subscription
        // separately.
        subscriptions.dispose();
        super.onPause();
    }
}
