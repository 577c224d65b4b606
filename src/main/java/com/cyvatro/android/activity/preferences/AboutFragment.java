package com.cyvatro.android.activity.preferences;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.eset.passwordmanager.R;
import com.cyvatro.android.activity.mydata.HasBack;
import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.misc.AppLinkFactory;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.tracker.TrackersWrapper;

import de.psdev.licensesdialog.LicenseHelper;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

public class AboutFragment extends PreferenceFragment implements HasBack {

  /**
   * True while the info layout is showing and false while the license list is. switchView and
   * onBack both read it, so it must stay in step with which layout is visible.
   */
  public boolean infoVisible = true;
  public View infoLayout;
  public View root;
  public ListView licenseLayout;
  public ArrayAdapter adapter;
  /**
   * Backing list for adapter. It stays null until onCreateView creates it, so readLicenses must
   * not run before then.
   */
  public ArrayList<LicenseInfoHolder> licenseInfoHolders = null;
  @Inject
  public DefaultPref defaultPref;
  @Inject
  public AppLinkFactory appLinkFactory;
  @Inject
  public AndroidAppUtils androidAppUtils;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fills the @Inject fields; onCreateView reads defaultPref straight away, so this has to run
    // first.
    InjectorKt.getAppInjector(activity).inject(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Returning the cached view means the adapter, listeners and license load are set up only once
    // per fragment instance, even if the view is requested again.
    if (root != null) {
      return root;
    }
    root = inflater.inflate(R.layout.activity_about, null);

    getActivity().setTitle(getString(R.string.about));

    // A stored autofill version of 1 shows the same fixed string as the app version line; any
    // other value, such as 3, is shown as its decimal text "3".
    final int autofillVersion = defaultPref.getAutofillVersion();

    ((TextView) root.findViewById(R.id.autofillVersionView)).setText(autofillVersion == 1 ? "2.0.4332" : String.valueOf(autofillVersion));
    ((TextView) root.findViewById(R.id.app_version_name)).setText("2.0.4332");
    ((TextView) root.findViewById(R.id.app_copyright)).setText(getString(R.string.app_copyright, Calendar.getInstance().get(Calendar.YEAR)));
    final ScrollView scrollView = root.findViewById(com.daimajia.easing.R.id.scrollView);

    // Each row gets its title styled by setupSelector. The license row toggles the view in place,
    // while the other two hand a URL to androidAppUtils to open.
    setupSelector(root.findViewById(R.id.thirdpartylicenses), R.string.third_party_software, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switchView();
      }
    });
    setupSelector(root.findViewById(R.id.eula), R.string.eula, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final String url = appLinkFactory.getEulaUrl();
        androidAppUtils.openUrl(getActivity(), url);
      }
    });
    setupSelector(root.findViewById(R.id.policy), R.string.privacy_policy, new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final String url = appLinkFactory.getPrivacyPolicyUrl();
        androidAppUtils.openUrl(getActivity(), url);
      }
    });

    infoLayout = root.findViewById(R.id.infoLayout);
    licenseLayout = root.findViewById(R.id.licenseLayout);

    // The new list is both assigned to licenseInfoHolders and held by the adapter, so items added
    // to that list later show up once notifyDataSetChanged is called.
    adapter = new ArrayAdapter<LicenseInfoHolder>(getActivity(), R.layout.license_item, android.R.id.text1, licenseInfoHolders = new ArrayList<LicenseInfoHolder>()) {
      public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated by the base adapter from license_item, and their five text views
        // are cached in the view's tag; recycled rows reuse that tag and skip the lookups.
        if (convertView == null) {
          // The base class also writes the item's toString into text1, which the name set below
          // overwrites.
          convertView = super.getView(position, null, parent);
          holder = new ViewHolder();
          holder.name = convertView.findViewById(android.R.id.text1);
          holder.copyright = convertView.findViewById(R.id.licenseCopyright);
          holder.url = convertView.findViewById(R.id.licenseUrl);
          holder.licName = convertView.findViewById(R.id.licenseInfoName);
          holder.licInfo = convertView.findViewById(R.id.licenseInfo);
          convertView.setTag(holder);
        } else {
          holder = (ViewHolder) convertView.getTag();
        }

        final LicenseInfoHolder item = getItem(position);

        holder.name.setText(item.name);
        holder.copyright.setText(item.copyright);
        holder.url.setText(item.url);
        holder.licName.setText(item.licenseInfoText1);
        holder.licInfo.setText(item.licenseInfoText2);
        return convertView;
      }

      class ViewHolder {
        TextView name;
        TextView copyright;
        TextView url;
        TextView licName;
        TextView licInfo;
      }
    };
    licenseLayout.setAdapter(adapter);
    readLicenses();
    return root;
  }

  /**
   * Expects v to contain a TextView with id android.R.id.title. The click listener goes on the
   * whole row, not just the title.
   */
  public final void setupSelector(View v, int name, View.OnClickListener onClickListener) {
    final TextView tv = v.findViewById(android.R.id.title);
    tv.setText(name);
    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
    v.setOnClickListener(onClickListener);
  }

  @Override
  public boolean onBack() {
    if (!infoVisible) {
      switchView();
      return true;
    }
    return false;
  }

  /**
   * Both branches play the two slides together with the platform's medium animation time. The
   * listener on the license list's animation makes the incoming layout visible at its start and
   * hides the outgoing one at its end, so both are visible only during the slide.
   */
  public final void switchView() {
    if (infoVisible) {
      TrackersWrapper.trackAppScreenDisplayed("Settings 3rd Party Software Screen");
      infoVisible = false;

      YoYo.with(Techniques.SlideOutLeft)
          .duration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
          .playOn(infoLayout);
      YoYo.with(Techniques.SlideInRight)
          .duration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
          .withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
              licenseLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
              infoLayout.setVisibility(View.GONE);
            }
          })
          .playOn(licenseLayout);
      getActivity().setTitle(getString(R.string.third_party_software));
    } else {
      TrackersWrapper.trackAppScreenDisplayed("Settings About Screen");
      infoVisible = true;

      YoYo.with(Techniques.SlideInLeft)
          .duration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
          .playOn(infoLayout);
      YoYo.with(Techniques.SlideOutRight)
          .duration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
          .withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
              infoLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
              licenseLayout.setVisibility(View.GONE);
            }
          })
          .playOn(licenseLayout);

      getActivity().setTitle(getString(R.string.about));
    }

  }

  /**
   * Clearing first means a second call rebuilds the list rather than appending duplicates. The
   * clear runs on the calling thread before the task starts.
   */
  public final void readLicenses() {
    licenseInfoHolders.clear();
    MiscMethods.executeTask(new AsyncTask<Void, String, Void>() {

      @Override
      protected void onPostExecute(Void result) {
        adapter.notifyDataSetChanged();
      }

      @Override
      protected Void doInBackground(Void... params) {
        // Runs off the main thread. Each notice is sent as five strings in a fixed order that
        // onProgressUpdate reads back by index.
        final Notices notices = LicenseHelper.getNotices();
        System.currentTimeMillis();
        for (final Notice n : notices.getNotices()) {
          System.currentTimeMillis();
          String name = n.getName();
          String copyright = n.getCopyright();
          String url = n.getUrl();
          // A notice without a license gets empty strings for both the license name and its
          // summary rather than null.
          String licenseName = n.getLicense() != null ? n.getLicense().getName() : "";
          String summary = n.getLicense() != null ? n.getLicense().getSummaryText(getActivity()) : "";
          System.currentTimeMillis();
          publishProgress(name, copyright, url, licenseName, summary);
        }
        return null;
      }

      @Override
      protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        LicenseInfoHolder liHolder = new LicenseInfoHolder();
        liHolder.name = values[0];
        liHolder.copyright = values[1];
        liHolder.url = values[2];
        liHolder.licenseInfoText1 = values[3];
        liHolder.licenseInfoText2 = values[4];
        licenseInfoHolders.add(liHolder);
      }
    });
  }

  /**
   * One row of the license list: licenseInfoText1 holds the license name and licenseInfoText2 its
   * summary text.
   */
  public static class LicenseInfoHolder {
    public String name;
    public String copyright;
    public String url;
    public String licenseInfoText1;
    public String licenseInfoText2;
  }
}
