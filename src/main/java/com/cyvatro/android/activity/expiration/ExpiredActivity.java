/*
 * Shows the screen for a missing license. The activity inflates the unlock frame layout, wires the
 * toolbar's back arrow to this activity, and adds the view built by NoLicenseSharingViewFactory
 * into the content container.
 */
package com.cyvatro.android.activity.expiration;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.eset.passwordmanager.R;
import com.cyvatro.android.activity.base.SpActivity;
import com.cyvatro.android.fragment.sharing.NoLicenseSharingViewFactory;
import com.cyvatro.android.misc.ToolbarUtils;

public class ExpiredActivity extends SpActivity {

    public Toolbar mActionBarToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_frame);

        mActionBarToolbar = findViewById(R.id.toolbar);
        ToolbarUtils.setBackNav(mActionBarToolbar, this);

        final ViewGroup savedView = findViewById(R.id.contentLayout);
        // addView without an index appends, so the factory view comes after any children the
        // layout already declares inside contentLayout.
        savedView.addView(NoLicenseSharingViewFactory.createNoLicenseView(this, getLayoutInflater()));
    }
}
