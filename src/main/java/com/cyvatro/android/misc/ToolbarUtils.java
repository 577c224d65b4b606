/*
 * Toolbar helpers that show the title in a font loaded from the app assets and install a tinted
 * back icon that triggers the activity's back handling.
 */
package com.cyvatro.android.misc;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.eset.passwordmanager.R;
import com.cyvatro.android.fontviews.AssetsFontSpan;
import com.cyvatro.android.misc.drawables.SPDrawableTools;

public class ToolbarUtils {
    public static void setTitleWithFont(Toolbar toolbar, int titleResId){
        // Resolves the string resource and hands the text to the CharSequence overload.
        setTitleWithFont(toolbar, toolbar.getResources().getString(titleResId));
    }

    public static void setTitleWithFont(Toolbar toolbar, CharSequence title){

        SpannableString spannableString = new SpannableString(title);
        // The span runs from 0 to the full length, so every character of the title uses the Roboto
        // asset font.
        spannableString.setSpan(new AssetsFontSpan(toolbar.getContext(), "fonts/Roboto-Regular.ttf"), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        toolbar.setTitle(spannableString);
    }

    public static void setBackNav(Toolbar toolbar, final Activity activity){
        toolbar.setNavigationIcon(SPDrawableTools.getTintedDrawable(activity, R.drawable.ic_back, R.color.tint_icon));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation clicks go through the activity's own back handling, just like the
                // system back button.
                activity.onBackPressed();
            }
        });
    }
}
