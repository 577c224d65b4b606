/*
 * Shows app-picker dialogs for choosing an installed app. openAppPathChooser loads the preloaded
 * app list in a background task and sorts it by display name with the shared collator. It builds
 * the dialog only in the result callback, then hands the chosen entry or a cancellation back
 * through Kotlin function callbacks. showDialog takes a list that is already built and adds a
 * switch bound to RememberChoicePreference, so a pick can also record that app's package name as
 * the remembered choice.
 */
package com.cyvatro.android.apps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.eset.passwordmanager.R;
import com.cyvatro.android.core.async.AsyncTaskWithDialog;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.fragment.AndroidAppInfo;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.SortKt;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class AndroidAppChooserDialogHelper {

    public static void openAppPathChooser(final Activity activity,
                                          final Function1<AndroidAppInfo, Unit> onAppSelected,
                                          final Function0<Unit> onCancel) {


        MiscMethods.executeTask(new AsyncTaskWithDialog<List<AndroidAppInfo>>(activity) {
            @Override
            public List<AndroidAppInfo> doInBackground(Object... params) {
                // The list comes from the package manager helper and is sorted in place below, so
                // this same object is what the dialog adapter and the click handler index into.
                final List<AndroidAppInfo> list = InjectorKt.getLegacyInjector().getPackageManagerHelper().getPreloadAppsList();

                Collections.sort(list, new Comparator<AndroidAppInfo>() {
                    // One collator is fetched per sort and kept in the comparator, so every
                    // comparison reuses it; names are ordered by the collator's locale rules
                    // rather than by plain String compareTo.
                    public final Collator collator = SortKt.getCollator();

                    @Override
                    public int compare(AndroidAppInfo appInfo, AndroidAppInfo other) {
                        return collator.compare(appInfo.getName(),
                                other.getName());
                    }
                });

                return list;
            }

            @Override
            public void onPostExecute(final List<AndroidAppInfo> list) {
                super.onPostExecute(list);
                final SPDialog dialog = new SPDialog(activity);
                dialog.setTitle(R.string.choose_your_app);
                dialog.setItems(new AndroidAppInfoArrayAdapter(activity, list),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // The chooser is closed before the callback runs, so anything the
                                // callback opens is not left behind the chooser.
                                dialog.dismiss();
                                // Position i maps straight into list because the adapter was built
                                // on this same list object.
                                final AndroidAppInfo app = list.get(i);
                                onAppSelected.invoke(app);
                            }
                        });

                // Cancelling the dialog reports through onCancel rather than onAppSelected, and it
                // carries no app.
                dialog.setOnCancelListener((di) -> {
                    onCancel.invoke();
                });
                dialog.show();
            }
        });
    }

    public static void showDialog(Activity activity, final List<AndroidAppInfo> list,
                                  final RememberChoicePreference rememberPreference,
                                  final Function1<AndroidAppInfo, Unit> onAppSelected) {
        final SPDialog dialog = new SPDialog(activity);
        dialog.setTitle(R.string.open_with);
        dialog.setItems(new AndroidAppInfoArrayAdapter(activity, list), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final AndroidAppInfo appInfo = list.get(i);
                // The package is stored only while the switch below is on; with it off, the pick
                // is passed on without being remembered.
                if (rememberPreference.isRememberChoiceEnabled()) {
                    rememberPreference.setRememberChoicePackage(appInfo.getPackageName());
                }
                onAppSelected.invoke(appInfo);
            }
        });
        // Inflated without a parent because the dialog attaches it itself through addWidgetView.
        final View widgetView = LayoutInflater.from(activity).inflate(R.layout.simple_checkbox, null);
        final TextView checkBoxText = widgetView.findViewById(R.id.checkboxText);
        final SwitchCompat check = widgetView.findViewById(R.id.checkBoxSimple);
        checkBoxText.setText(R.string.make_it_default);
        // The switch starts from the stored flag, and every toggle writes straight back to the
        // preference whether or not an item is ever chosen.
        check.setChecked(rememberPreference.isRememberChoiceEnabled());
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                rememberPreference.setRememberChoiceEnabled(isChecked);
            }
        });
        dialog.addWidgetView(widgetView);
        dialog.show();
    }
}
