/*
 * Holds a WindowNode, an int position and an SPItem in final fields exposed through getters; it
 * does no checks, so nulls pass through unchanged.
 */
package com.cyvatro.android.autofill.fillData;

import com.cyvatro.android.autofill.windowtree.model.WindowNode;
import com.cyvatro.android.model.SPItem;

public class ElementFillValue {
    public final WindowNode windowNode;
    public final int position;
    public final SPItem spItem;

    public ElementFillValue(final WindowNode windowNode, final int position, final SPItem spItem) {
        this.windowNode = windowNode;
        this.position = position;
        this.spItem = spItem;
    }

    public SPItem getSPItem() {
        return spItem;
    }

    public int getPosition() {
        return position;
    }

    public WindowNode getWindowNodeReference() {
        return windowNode;
    }
}
