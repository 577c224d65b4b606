/*
 * Stores nag screen descriptions in a private SharedPreferences file and schedules them as
 * java.util.Timer tasks that show a web page over the current activity. addNagScreen only saves an
 * entry. Nothing is scheduled until startNagScreens records the activity, cancels every timer and
 * reloads all saved entries through pushNewTask. A frequency of zero gives a one-shot timer that
 * deletes its entry after showing it. A positive frequency repeats every that many minutes, and
 * negative values are never scheduled. The queue holds one timer per entry, deduplicated by the
 * joined string, and is guarded by the instance lock.
 */
package com.cyvatro.android.misc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.NagScreenActivity;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;
import com.cyvatro.android.misc.webview.MyWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NagScreenManager {

  /**
   * Keyed by the NagScreenInfo itself. Lookups that must match by content walk the keys and
   * compare toString values.
   */
  public final HashMap<NagScreenInfo, Timer> queue = new HashMap<>();
  public final SharedPreferences pref;
  /**
   * Set only by startNagScreens; every timer started from loadSaved reads it on its own thread.
   */
  public WeakReference<Activity> activity;

  @Inject
  public NagScreenManager(Application app) {
    this.pref = SharedPreferencesProvider.getCustomSharedPreferences(app, "NAGSCREEN_PREF", Context.MODE_PRIVATE);
  }

  public void addNagScreen(NagScreenInfo nagScreenInfo) {
    save(nagScreenInfo);
  }

  /**
   * Deletes the stored entry first and then cancels any running timer for it, so the screen does
   * not come back on the next startNagScreens.
   */
  public void removeNagScreen(NagScreenInfo nagScreenInfo) {

    removeFromSaved(nagScreenInfo);
    finishNagScrean(nagScreenInfo);
  }

  public void startNagScreens(Activity act) {

    this.activity = new WeakReference<Activity>(act);

    // Stopping before loading cancels the old timers. Without it, the duplicate check in
    // pushNewTask would keep the old timers, which still point at the same manager but were
    // scheduled for the earlier start.
    stopNagScreens();
    loadSaved();
  }

  public synchronized void stopNagScreens() {

    if (queue.isEmpty()) {
      return;
    }

    for (Iterator<NagScreenInfo> it = queue.keySet().iterator(); it.hasNext(); ) {

      Timer timer = queue.get(it.next());
      if (timer != null) {
        timer.cancel();
      }

    }

    queue.clear();

  }

  /**
   * Matches by joined string, so a fresh instance with the same field values cancels the queued
   * timer. Iterator.remove lets matching entries go during the loop.
   */
  public synchronized void finishNagScrean(NagScreenInfo nagScreenInfo) {

    for (Iterator<NagScreenInfo> it = queue.keySet().iterator(); it.hasNext(); ) {

      NagScreenInfo screenInfo = it.next();

      if (nagScreenInfo.toString().equals(screenInfo.toString())) {

        if (queue.get(screenInfo) != null) {
          queue.get(screenInfo).cancel();
        }

        it.remove();

      }
    }


  }


  /**
   * Null input and entries already queued under the same joined string are ignored. A negative
   * frequency falls through both branches and is not queued.
   */
  public final synchronized void pushNewTask(NagScreenInfo nagScreenInfo) {

    if (nagScreenInfo == null) {
      return;
    }

    for (NagScreenInfo sci : queue.keySet()) {

      if (nagScreenInfo.toString().equals(sci.toString())) {
        return;
      }

    }


    if (nagScreenInfo.getFrequency() == 0) {
      queue.put(nagScreenInfo, createOneTimeTask(nagScreenInfo));
    } else if (nagScreenInfo.getFrequency() > 0) {
      queue.put(nagScreenInfo, createRepeatableTask(nagScreenInfo));
    }
  }

  /**
   * The first showing comes after one full period, then one every period. For example, frequency
   * 30 gives a 1,800,000 ms delay and period. Timer runs its task on its own background thread.
   */
  public final Timer createRepeatableTask(final NagScreenInfo nsi) {

    Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {

        showNagScreen(nsi);

      }
    }, frequencyToTime(nsi.getFrequency()), frequencyToTime(nsi.getFrequency()));

    return timer;

  }

  /**
   * The delay equals the frequency in minutes. Since this is only called for frequency 0, the task
   * runs at once.
   */
  public Timer createOneTimeTask(final NagScreenInfo nsi) {

    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {

        showNagScreen(nsi);
        removeFromSaved(nsi);
        // The queue is otherwise touched only inside synchronized methods, so the timer thread
        // takes the same lock.
        synchronized (NagScreenManager.this) {
          queue.remove(nsi);
        }
        // Ends the timer's background thread after its single run.
        timer.cancel();

      }
    }, frequencyToTime(nsi.getFrequency()));

    return timer;

  }

  /**
   * Called on a timer thread. A "normal" state, compared ignoring case and surrounding spaces,
   * shows an in-app dialog holding a WebView. Any other state opens NagScreenActivity with the
   * trimmed url.
   */
  public final void showNagScreen(final NagScreenInfo nsi) {

    //don't show when app is locked
    if (CyvaTroApp.getAppContext().getSpAppManager().isLocked()) {
      return;
    }

    SpLog.log(nsi.toString());

    if (nsi.getState().trim().equalsIgnoreCase("normal")) {

      if (activity.get() != null) {

        // Views and dialogs must be built on the UI thread, so the whole dialog is built inside
        // this Runnable.
        activity.get().runOnUiThread(new Runnable() {

          public void run() {

            try {

              MyWebView web = new MyWebView(activity.get());

              LinearLayout.LayoutParams lp;

              // Size is applied only when both values are positive; otherwise the WebView keeps
              // its default layout params.
              if (nsi.getWidth() > 0 && nsi.getHeight() > 0) {
                lp = new LinearLayout.LayoutParams(nsi.getWidth(), nsi.getHeight());
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CLIP_VERTICAL;
                web.setLayoutParams(lp);
              }

              final SPDialog nagscreen = new SPDialog(activity.get());
              nagscreen.setStyle(3);
              nagscreen.setCancelable(false);
              nagscreen.setDismissOnClick(false);

              nagscreen.setPositiveButton(activity.get().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                  nagscreen.dismiss();

                }
              });

              web.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                  super.onPageFinished(view, url);

                  // The dialog title is taken from the loaded page's title once loading finishes.
                  nagscreen.setTitle(view.getTitle());
                }
              });

              LinearLayout layout = new LinearLayout(activity.get());
              layout.setOrientation(LinearLayout.VERTICAL);

              layout.addView(web);

              nagscreen.addWidgetView(layout);

              nagscreen.show();

              Map<String, String> headers = new HashMap<String, String>();
              headers.put("Accept-Encoding", "gzip, deflate, compress");

              web.loadUrl(nsi.getUrl().trim(), headers);


            } catch (Throwable thr) {
              SpLog.logException(thr);
            }
          }
        });
      }
    } else {

      Activity act = activity.get();
      if (act != null) {
        Intent webPage = new Intent(act, NagScreenActivity.class);
        webPage.putExtra("url", nsi.getUrl().trim());
        act.startActivity(webPage);
      }
    }

  }


  /**
   * Splits on a literal delimiter instead of a regex; String.split("||") would read the pipes as
   * regex alternation. For example, "300||250||60||normal||x" gives five parts, and a trailing
   * delimiter adds an empty last part. A null input returns null, and an empty input or delimiter
   * returns the input alone.
   */
  public final String[] splitString(String stringToSplit, String delimiter) {

    if (stringToSplit == null) {
      return null;
    }

    int offset, end;

    if (stringToSplit.length() == 0 || delimiter == null
        || delimiter.length() == 0) {
      return new String[] { stringToSplit };
    }

    ArrayList<String> res = new ArrayList<String>();
    offset = 0;
    end = 0;
    while ((end = stringToSplit.indexOf(delimiter, offset)) != -1) {
      res.add(stringToSplit.substring(offset, end));
      offset = delimiter.length() + end;
    }
    res.add(stringToSplit.substring(offset));
    return res.toArray(new String[res.size()]);
  }

  /**
   * Each stored value is parsed back into five fields. A non-numeric size or frequency throws
   * NumberFormatException, and fewer than five parts throws an array index exception, which stops
   * the rest of the load.
   */
  public final void loadSaved() {

    Map<String, ?> savedScreens = pref.getAll();

    for (String key : savedScreens.keySet()) {

      String savedScreen = pref.getString(key, "");

      if (savedScreen.isEmpty()) {
        continue;
      }

      String[] splitedString = splitString(savedScreen, "||");
      if (splitedString == null) {
        continue;
      }

      pushNewTask(new NagScreenInfo(
          Integer.parseInt(splitedString[0]),
          Integer.parseInt(splitedString[1]),
          Integer.parseInt(splitedString[2]),
          splitedString[3],
          splitedString[4])
      );

    }

  }


  /**
   * Key and value are the same joined string, so saving identical settings twice leaves one entry.
   */
  public void save(NagScreenInfo info) {

    pref.edit().putString(info.toString(), info.toString()).apply();

  }

  public void removeFromSaved(NagScreenInfo info) {

    pref.edit().remove(info.toString()).apply();
  }

  /**
   * The 60L factor makes the product long, so large minute counts do not overflow int; 60 minutes
   * gives 3,600,000 ms.
   */
  public final long frequencyToTime(int frequencyInMinutes) {

    return frequencyInMinutes * 60L * 1000L;
  }


}
