/*
 * Builds three web links by formatting string resources that take a language code as their
 * argument, and that code also comes from resources. Each getter reads the resources again on
 * every access, so the links follow the app's current configuration.
 */
package com.cyvatro.android.misc

import android.app.Application
import com.eset.passwordmanager.R
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppLinkFactory @Inject constructor(
    val context: Application
) {

    val forgottenPasswordUrl: String
        get() = context.getString(
            R.string.i_forgot_my_password,
            context.getString(R.string.eset_web_lang_code)
        )

    val eulaUrl: String
        get() = context.getString(
            R.string.eula_url,
            context.getString(R.string.eset_web_lang_code)
        )

    val privacyPolicyUrl: String
        get() = context.getString(
            R.string.privacy_policy_url,
            context.getString(R.string.eset_web_lang_code)
        )
}
