package com.cyvatro.android.apps;

/**
 * A stored "remember my choice" setting for an app picker: whether the choice is remembered, and
 * the package that was chosen.
 */
public interface RememberChoicePreference {

    boolean isRememberChoiceEnabled();

    void setRememberChoiceEnabled(boolean enabled);

    String getRememberChoicePackage();

    void setRememberChoicePackage(String packageName);
}
