/*
 * Returns SharedPreferences by name, sending the package's default preferences name to
 * PreferenceManager so that name and the default preferences resolve to the same store.
 */
package com.cyvatro.android.misc.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesProvider
{
    /**
     * Passes the default name, so this always ends up in getDefaultSharedPreferences.
     */
    public static SharedPreferences getCustomSharedPreferences(Context context) 
    {
        return getCustomSharedPreferences(context, context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Example: package a.b with name a.b_preferences uses getDefaultSharedPreferences and ignores
     * mode; any other name opens that file with the given mode.
     */
    public static SharedPreferences getCustomSharedPreferences(Context context, String name, int mode) 
    {
        SharedPreferences ret;
        String defaultPreferencesName = context.getPackageName() + "_preferences";

        {
            if (name.equals(defaultPreferencesName))
            {
                ret = PreferenceManager.getDefaultSharedPreferences(context);
            }
            else
            {
                ret = context.getSharedPreferences(name, mode);
            }
        }

        return ret;
    }
}
