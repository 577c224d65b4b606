/*
 * Wizard screen with one connect button that hands control to the injected FrwInvoker to start the
 * account connection flow, passing this activity and null.
 */
package com.cyvatro.android.activity.frw;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.eset.passwordmanager.R;
import com.cyvatro.android.di.InjectorKt;

import javax.inject.Inject;

public class FrwActivity_2 extends FrwAbstractActivity {
	@Inject public FrwInvoker frwInvoker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after the base onCreate has injected the base fields, and fills frwInvoker before
		// the button can be tapped.
		InjectorKt.getAppInjector(this).inject(this);
		setContentView(R.layout.activity_frw_2);

		Button btnConnect = findViewById(R.id.connectButton);
		btnConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startConnectAccountActivity();
			}
		});
	}

	public final void startConnectAccountActivity() {
		frwInvoker.startConnectAccount(this, null);
	}
}
