package com.selvalix.spdb.iface.constants;

import android.util.SparseArray;

import com.selvalix.spdb.iface.SpdbRetValException;

/**
 * Return codes of the database layer. 0 means success; every other value is an error. The values
 * must stay unique because they are keys in desc.
 */
public class RetVal {
    public  static final int SPDB_RET_OK                          = 0;
    public  static final int SPDB_RET_MALLOC                      = 1;   // malloc
    public  static final int SPDB_RET_BAD_PARAMETER               = 2;   // bad parameter
    public  static final int SPDB_RET_CRYPTO_ALREADY_DEFINED      = 3;   // crypto ID already in use
    public  static final int SPDB_RET_CRYPTO_NOT_FOUND            = 4;   // crypto ID not found
    public  static final int SPDB_RET_BUFFER_TO_SMALL             = 5;   // Buffer is too small
    public  static final int SPDB_RET_FILE_NOT_FOUND              = 6;   // Database file not found
    public  static final int SPDB_RET_INCORRECT_PASSWORD          = 7;   // Invalid master password
    public  static final int SPDB_RET_PASSWORD_TIMEOUT			    = 8;   // Stored key expired
    public  static final int SPDB_RET_INVALID_DBHANDLE			= 9;   // Invalid db handle
    public  static final int SPDB_RET_NOT_FOUND                   = 10;  // User not found in db
    public  static final int SPDB_RET_GROUP_NOT_EXISTS			= 11;  // Group not in db
    public  static final int SPDB_RET_ALREADY_EXISTS      		= 12;  // Already in db or file already exists
    public  static final int SPDB_RET_INDEX_OUT_OF_RANGE			= 13;  // Index is out of range index..i.e. bad index parameter in call.
    public  static final int SPDB_RET_TEXT_TOO_LONG			    = 14;  // database cannot contain the parameter text string
    public  static final int SPDB_RET_UNKNOWN					    = 15;  // undocumented error
    public  static final int SPDB_RET_NOT_IMPL					= 16;  // not yet implemented
    public  static final int SPDB_RET_CALLBACK_TERMINATES		    = 17;  // callback function returns nonzer value hence terminates function
    public  static final int SPDB_RET_SQL_ERROR					= 18;  // sql failure will be reported with this
    public  static final int SPDB_RET_NOT_EXISTS                  = 19;  // item does not exist eg. return value of a get call
    public  static final int SPDB_RET_CRYPTOERR                   = 20;  // cyphering/decyphering error
    public  static final int SPDB_RET_ICON_NOT_EXISTS			    = 21;  // Icon not in db
    public  static final int SPDB_RET_CONSISTENCY_ERROR          = 22;  // consistency error in db
    public  static final int SPDB_RET_INCOMPATIBLE_FILE          = 23;  // incompatible file, old format

    /**
     * Maps each code to readable text. SparseArray keys on int, so lookups need no boxing.
     */
    public static final SparseArray<String> desc;

    static {
        // Filled once when the class loads. A new constant needs an entry here, or getDesc falls
        // back to generic text. The numbers written inside each text must match the constants.
        desc = new SparseArray<String>();
        desc.put(SPDB_RET_OK,                     "SPDB_RET_OK (0) - no error");
        desc.put(SPDB_RET_MALLOC,                 "SPDB_RET_MALLOC (1) - memory allocation error");
        desc.put(SPDB_RET_BAD_PARAMETER,          "SPDB_RET_BAD_PARAMETER (2) - invalid value for some parameter");
        desc.put(SPDB_RET_CRYPTO_ALREADY_DEFINED, "SPDB_RET_CRYPTO_ALREADY_DEFINED (3) - crypto provider with given name is already registered.");
        desc.put(SPDB_RET_CRYPTO_NOT_FOUND,       "SPDB_RET_CRYPTO_NOT_FOUND (4) - crypto provider not found.");
        desc.put(SPDB_RET_BUFFER_TO_SMALL,        "SPDB_RET_BUFFER_TO_SMALL (5) - given buffer is too small.");
        desc.put(SPDB_RET_FILE_NOT_FOUND,         "SPDB_RET_FILE_NOT_FOUND (6) - file not found or is not accessible");
        desc.put(SPDB_RET_INCORRECT_PASSWORD,     "SPDB_RET_INCORRECT_PASSWORD (7) - master password is incorrect");
        desc.put(SPDB_RET_PASSWORD_TIMEOUT,       "SPDB_RET_PASSWORD_TIMEOUT (8) - stored key for wrappedTypes access expired");
        desc.put(SPDB_RET_INVALID_DBHANDLE,       "SPDB_RET_INVALID_DBHANDLE(9) - specified DB handle is not valid");
        desc.put(SPDB_RET_NOT_FOUND,              "SPDB_RET_NOT_FOUND(10) - user not found in database");
        desc.put(SPDB_RET_GROUP_NOT_EXISTS,       "SPDB_RET_GROUP_NOT_EXISTS(11) - group not found in database");
        desc.put(SPDB_RET_ALREADY_EXISTS,         "SPDB_RET_ALREADY_EXISTS(12) - user already exists in database, file already exists");
        desc.put(SPDB_RET_INDEX_OUT_OF_RANGE,     "SPDB_RET_INDEX_OUT_OF_RANGE(13) - entry with given index doesn--t exists");
        desc.put(SPDB_RET_TEXT_TOO_LONG,          "SPDB_RET_TEXT_TOO_LONG(14) - parameter contains longer string than is possible to store in wrappedTypes model");
        desc.put(SPDB_RET_UNKNOWN,                "SPDB_RET_UNKNOWN(15) - unknown or unspecified error");
        desc.put(SPDB_RET_NOT_IMPL,               "SPDB_RET_NOT_IMPL(16) - not implemented in this version");
        desc.put(SPDB_RET_CALLBACK_TERMINATES,    "SPDB_RET_CALLBACK_TERMINATES(17) - callback (enum fn) returned nonzero value");
        desc.put(SPDB_RET_SQL_ERROR,              "SPDB_RET_SQL_ERROR(18) - sqlite operation failed");
        desc.put(SPDB_RET_NOT_EXISTS,             "SPDB_RET_NOT_EXISTS(19) - not found in database");
        desc.put(SPDB_RET_CRYPTOERR,              "SPDB_RET_CRYPTOERR(20) - crypto callback returns error");
        desc.put(SPDB_RET_ICON_NOT_EXISTS,        "SPDB_RET_ICON_NOT_EXISTS(21) - Icon not found in database");
        desc.put(SPDB_RET_CONSISTENCY_ERROR,      "SPDB_RET_CONSISTENCY_ERROR(22) - db consistency error");
        desc.put(SPDB_RET_INCOMPATIBLE_FILE,      "SPDB_RET_INCOMPATIBLE_FILE(23) - old or incompatible DB file");

    }

    /**
     * Codes without an entry, including negative values, get generic text that still shows the
     * number.
     */
    public static String getDesc(final int i) {
        final String d = desc.get(i);
        if (d == null) {
            return "Unknown result number ("+i+")";
        } else {
            return d;
        }
    }

    /**
     * Throws for any nonzero code. The exception carries only the number; use getDesc to turn it
     * into readable text.
     */
    public static void checkRetValOk(int retVal) {
        if (retVal != SPDB_RET_OK) {
            throw new SpdbRetValException(retVal);
        }
    }
}
