/*
 * Base for helpers that build and refresh one section of an IdentityFragment. Subclasses must
 * implement view creation, the editable toggle and filling from an Identity. The nested-save,
 * unsaved-changes and visibility hooks default to doing nothing, and loadIdentity returns its
 * argument unchanged.
 */
package com.cyvatro.android.fragment.identity;

import android.view.View;
import android.widget.LinearLayout;

import com.cyvatro.android.fragment.SPItemFragment;
import com.cyvatro.android.fragment.SaveSpItemTools;
import com.cyvatro.android.model.id.Identity;

import java.util.ArrayList;

public abstract class AbstractIdentityViewsManager {

	/*
      Attributes
    */
    public ExpandingHeaderWrapper expandingHeaderWrapper;

    public final ArrayList<LinearLayout> linearLayoutList = new ArrayList<>();
    public final IdentityFragment fragment;

    /*
      Abstract methods
    */
    public abstract void onCreateView(View rootView);
    public abstract void updateViewEditable(boolean isEditable);
    public abstract void updateWithIdentity(Identity identity);

    /*
      Constructors
    */
    public AbstractIdentityViewsManager(IdentityFragment fragment) {
        this.fragment = fragment;
    }

    /*
      Methods
    */
    public boolean hasUnsavedNestedChanges() {
        // Default says nothing is pending, so only subclasses holding nested items need to
        // override it.
        return false;
    }
    public void saveNestedItems(SaveSpItemTools saveSpItemTools) throws SPItemFragment.SaveSpItemException {}
    public Identity loadIdentity(Identity id) { return id; }

    public void processDetailsVisibility() {}

    /**
     * Throws if onViewRestored is called before a subclass sets expandingHeaderWrapper.
     */
    public final void onViewRestored() {
        expandingHeaderWrapper.onViewRestored();
    }

}
