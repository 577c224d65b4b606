/*
 * Immutable value that identifies a fill by an item id. Equality and hash depend only on spItemId,
 * so two events for the same item can stand in for each other in sets and maps.
 */
package com.cyvatro.android.autofill;

public final class HistoryFillEvent {

    public final int spItemId;

    public HistoryFillEvent(int spItemId) {
        this.spItemId = spItemId;
    }

    public final int getSpItemId() {
        return this.spItemId;
    }

    public boolean equals(Object other) {
        if (other != null) {
            if (this == other) {
                return true;
            }

            if (other instanceof HistoryFillEvent) {
                HistoryFillEvent otherEvent = (HistoryFillEvent) other;

                if (this.spItemId == otherEvent.spItemId) {
                    return true;
                }

                return false;
            }
        }

        return false;
    }

    public int hashCode() {
        // Returning the id as the hash keeps it consistent with equals, since equal events share
        // the same id.
        return this.spItemId;
    }

    public String toString() {
        return "HistoryFillEvent(spItemId=" + this.spItemId + ")";
    }

}
