package com.cyvatro.android.misc;

/**
 * Marks a list adapter whose rows change with a search query. Dialogs showing such a list keep it
 * at a fixed height, so it does not jump while the user types.
 */
public interface SearchableAdapter {
}
