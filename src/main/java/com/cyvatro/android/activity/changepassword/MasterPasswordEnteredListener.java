package com.cyvatro.android.activity.changepassword;

/**
 * Implemented by the activity hosting the master-password steps. Each step hands over the text
 * its field holds; the host decides what it means for the current step.
 */
public interface MasterPasswordEnteredListener {

    void onMasterPasswordEntered(String password);
}
