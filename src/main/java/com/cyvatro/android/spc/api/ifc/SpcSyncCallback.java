/*
 * Contract that native sync code calls back into: it reads the current database version, acquires
 * a database file together with its version, packed in AcquireDbCont, releases it with an int mode
 * and a file name, and merges two files into a long result.
 */
package com.cyvatro.android.spc.api.ifc;

public interface SpcSyncCallback {
    int UPDATE_MODE_SKIP = 0;
    int UPDATE_MODE_REPLACE = 1;

    class AcquireDbCont {
        public final String fileName;
        public final long dbVer;

        public AcquireDbCont(String fileName, long dbVer) {
            this.fileName = fileName;
            this.dbVer = dbVer;
        }

        public String getFileName() {
            return fileName;
        }

        public long getDbVer() {
            return dbVer;
        }
    }

    long getDbVer() throws SpcException;
    AcquireDbCont acquireDb() throws SpcException;
    void releaseDb(int whatToDo, String fileToMerge) throws SpcException;
    long mergeDb(String mergedFileName, String slaveFileName) throws SpcException;
}
