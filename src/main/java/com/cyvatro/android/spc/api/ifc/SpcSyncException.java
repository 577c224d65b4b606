/*
 * Sync-specific SpcException carrying the same three error values as another SpcException plus a
 * flag for database compatibility, which toString also prints.
 */
package com.cyvatro.android.spc.api.ifc;

public class SpcSyncException extends SpcException {

    public boolean isDbCompatible = false;

    public SpcSyncException(SpcException cause, boolean _isDbCompatible) {
        // Rebuilds from the cause's three values rather than handing the cause object itself to
        // super.
        super(cause.getSpcRet(), cause.getLastError(), cause.getLastSpcCode());
        isDbCompatible = _isDbCompatible;
    }

    public boolean isDbCompatible() {
        return isDbCompatible;
    }

    @Override
    public String toString() {
        return "SpcSyncException " + getSpcRet() + ": " + getLastError() + " lastSPCBCode: " + getLastSpcCode() + " isDbCompatible: " + isDbCompatible;
    }
}
