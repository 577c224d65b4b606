/*
 * Builds and shows a dialog for choosing the web account to link with, and reports the choice
 * through onAccountSelected. With more than one account it shows an explanatory text and a list
 * with icons, where a tap dismisses the dialog and passes the tapped account. Otherwise it names
 * the first account in bold-weight text and passes that account when OK is pressed. Cancel and
 * cancelling the dialog both pass null, so the callback must accept null.
 */
package com.cyvatro.android.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.eset.passwordmanager.R;
import com.cyvatro.android.fontviews.AssetsFontSpan;
import com.cyvatro.android.fontviews.AssetsFontTextView;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.android.misc.favicons.IconToViewLoader;
import com.cyvatro.android.model.acc.AccountWeb;

import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class WebAccountChooserDialogHelper {

  @Inject
  public WebAccountChooserDialogHelper() {
  }

  @Inject
  public SPItemsDrawables spItemsDrawables;

  @Inject
  public IconToViewLoader faviconLoader;

  /**
   * webAccounts must hold at least one entry, because the single-account branch reads index 0.
   */
  public void showWebAccChooser(final FragmentActivity activity, final List<AccountWeb> webAccounts,
      final Function1<AccountWeb, Unit> onAccountSelected) {
    final SPDialog dialog = new SPDialog(activity);
    dialog.setUseMaxWidth(true);
    dialog.setTitle(R.string.add_new_linked_account);
    final LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.VERTICAL);

    if (webAccounts.size() > 1) {
      final String txt = activity.getString(R.string.appacc_can_be_created_from_list);
      SpannableString spannableString = new SpannableString(txt);
      spannableString.setSpan(new AssetsFontSpan(activity, "fonts/Roboto-Regular.ttf"), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      final AssetsFontTextView textView = new AssetsFontTextView(activity);

      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      textView.setTextColor(Color.BLACK);
      textView.setText(spannableString);
      layout.addView(textView);

      final ArrayAdapter<AccountWeb> adapter = new ArrayAdapter<AccountWeb>(activity, R.layout.simple_list_item_with_icon,
          android.R.id.text1, webAccounts) {

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
          final View view = super.getView(position, convertView, parent);

          final TextView tv = view.findViewById(android.R.id.text1);

          final ImageView fav = view.findViewById(R.id.imageView);

          final AccountWeb item = this.getItem(position);

          // A default item icon is set before the favicon load for the account URL targets the
          // same ImageView.
          fav.setImageDrawable(spItemsDrawables.getSpItemIcon(getContext(), (byte) 1));

          faviconLoader.loadFavicon(item.getUrl(), fav);

          // Replaces the text the base adapter bound, prefixing the name with two spaces.
          tv.setText("  " + item.getName());

          return view;
        }
      };

      final ListView listView = new ListView(activity);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          // The dialog is dismissed first, then the tapped row's account goes to the callback.
          dialog.dismiss();

          final AccountWeb item = adapter.getItem(i);
          onAccountSelected.invoke(item);
        }
      });
      layout.addView(listView);
    } // more wa

    else { // 1 wa

      final String s = webAccounts.get(0).getName();

      // bold web id
      final String txt = activity.getString(R.string.appacc_will_be_linked_with_X, s);
      SpannableString spannableString = new SpannableString(txt);
      // Uses the first occurrence of the name; for a 5-character name found at index 12, the
      // medium span covers 12 to 17, over the regular font set on the whole text.
      final int start = txt.indexOf(s);
      final int end = start + s.length();
      spannableString.setSpan(new AssetsFontSpan(activity, "fonts/Roboto-Regular.ttf"), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannableString.setSpan(new AssetsFontSpan(activity, "fonts/Roboto-Medium.ttf"), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      final AssetsFontTextView textView = new AssetsFontTextView(activity);

      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      textView.setTextColor(Color.BLACK);
      textView.setText(spannableString);
      layout.addView(textView);

      dialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
        @Override
        public void onClick(View viewRaw) {
          // Reads index 0 of the same list again at click time.
          final AccountWeb item = webAccounts.get(0);
          onAccountSelected.invoke(item);
        }
      });
    } // 1 wa

    dialog.setNeutralButton(activity.getString(R.string.cancel), new View.OnClickListener() {
      @Override
      public void onClick(View viewCancel) {
        // null means no account was chosen, here and in the cancel listener below.
        onAccountSelected.invoke(null);
      }
    });

    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        onAccountSelected.invoke(null);
      }
    });

    dialog.addWidgetView(layout);

    dialog.show();
  }

}
