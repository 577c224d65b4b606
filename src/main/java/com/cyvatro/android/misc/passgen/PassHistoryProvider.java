/*
 * Maps "SPDB" and "INTERNAL" to history stores; other names give null, and a null name throws.
 */
package com.cyvatro.android.misc.passgen;

public class PassHistoryProvider {

    public static PasswordHistoryInterface getProvider(String type){
        switch (type){
            case "SPDB":
                return new PassHistorySPDB();
            case "INTERNAL":
                return new PassHistory();

        }
        return null;
    }

}
