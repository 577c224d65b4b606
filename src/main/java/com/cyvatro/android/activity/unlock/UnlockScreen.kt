/*
 * Lists the unlock flow states and maps each one to the fragment that shows it through the
 * abstract createFragment. Each call builds a new fragment instance, and INIT and UNLOCKED have no
 * real protection screen.
 */
package com.cyvatro.android.activity.unlock

import androidx.fragment.app.Fragment

import com.cyvatro.android.activity.unlock.protectionfragment.FingerprintFragment
import com.cyvatro.android.activity.unlock.protectionfragment.LockPatternFragment
import com.cyvatro.android.activity.unlock.protectionfragment.MasterPasswordFragment
import com.cyvatro.android.activity.unlock.protectionfragment.PinFragment
import com.cyvatro.android.activity.unlock.protectionfragment.TFABypassCodeFragment
import com.cyvatro.android.activity.unlock.protectionfragment.TFACodeFragment

enum class UnlockScreen {

    INIT {
        // INIT yields an empty placeholder Fragment with no UI of its own.
        override fun createFragment() = Fragment()
    },
    MASTER_PASSWORD {
        override fun createFragment() = MasterPasswordFragment()
    },
    PIN {
        override fun createFragment() = PinFragment()
    },
    FINGERPRINT {
        override fun createFragment() = FingerprintFragment()
    },
    LOCK_PATTERN {
        override fun createFragment() = LockPatternFragment()
    },
    TFA_CODE {
        override fun createFragment() = TFACodeFragment()
    },
    TFA_BYPASS_CODE {
        override fun createFragment() = TFABypassCodeFragment()
    },
    UNLOCKED {
        // UNLOCKED has no screen, so asking for its fragment throws and callers must check for
        // this state first.
        override fun createFragment() = throw IllegalStateException()
    };


    abstract fun createFragment(): Fragment

}
