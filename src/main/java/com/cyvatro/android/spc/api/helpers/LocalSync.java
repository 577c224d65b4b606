/*
 * Carries sync traffic to a device found by Discovery, along with the PIN dialogs tied to it.
 * sendPacket streams a request file over a TCP socket with a 4-byte length prefix, writes the
 * length-prefixed reply into a result file, and retries for about 30 seconds. pinGenerated shows a
 * PIN and keeps that dialog in pindialog, which sendPacket dismisses when it stops. confirmAuth
 * blocks its caller until the user enters a PIN, cancels, or a 25-second countdown ends. Both
 * dialogs call Discovery.blockVisibility and release the returned Disposable on dismissal or on
 * return.
 */
package com.cyvatro.android.spc.api.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.fontviews.AssetsFontSpan;
import com.cyvatro.android.fontviews.AssetsFontTextView;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.EditTextFocus;
import com.cyvatro.android.misc.KeyboardHandler;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.spc.api.ifc.SpcJniApiInitCallback;
import com.cyvatro.localsync.discovery.DiscoveredDevice;
import com.cyvatro.localsync.discovery.Discovery;

import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;

public class LocalSync {
  /**
   * Read buffer size for both directions, 32 MiB (33,554,432 bytes); it bounds a single read call,
   * while the message itself is framed by its length prefix.
   */
  public final int PACKET_SIZE = 32 * 1024 * 1024;

  /**
   * Sends the whole file at packetPath to the device with this uid and replaces resultPath with
   * the reply; failures are only logged, and after a failed attempt resultPath may be empty or
   * partly written.
   */
  public void sendPacket(String uid, String packetPath, String resultPath) {
    Discovery d = Discovery.getInstance();
    // An unknown uid returns here, before the pindialog dismissal at the end.
    if (!d.isAlreadyFound(uid))
      return;

    long mSynchStartTime = System.currentTimeMillis();
    boolean success = false;

    do {
      Socket socket = null;
      FileInputStream fis = null;
      OutputStream os = null;
      try {
        File packet = new File(packetPath);
        // testResponse collects the request text for logging and is not reset, so the later
        // response log also begins with the request text.
        ByteArrayOutputStream testResponse = new ByteArrayOutputStream();

        fis = new FileInputStream(packet);
        MiscMethods.fastCopy(fis, testResponse);
        fis.close();
        Discovery.show("SocketRequest: " + new String(testResponse.toByteArray(), "UTF-8"));

        File resultFile = new File(resultPath);

        DiscoveredDevice device = d.getDeviceByUid(uid);
        // With true as the third argument, this constructor creates a stream (TCP) socket and
        // connects at once; any exception from here on ends the attempt and leads to the retry.
        socket = new Socket(device.getIp(), device.getPort(), true);
        // Each blocking read waits at most 30 s; a timeout throws, is caught below, and counts as
        // a failed attempt.
        socket.setSoTimeout(30 * 1000);

        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
        int full_length = (int) packet.length();
        SpLog.log("LocalSync.sendPacket(): Full length1: BE: " + full_length + ">> LE:" + Discovery.big2little(full_length));
        fis = new FileInputStream(packet);
        // The file length is written as a 4-byte int after passing through Discovery.big2little;
        // the log above shows both forms.
        dos.writeInt(Discovery.big2little(full_length));
        byte[] data = new byte[PACKET_SIZE];
        int sentAmmount = 0;
        // Stops once sentAmmount reaches full_length or read returns -1; for a 100-byte file, one
        // read returns 100 and the loop ends.
        do {
          int r = fis.read(data);
          sentAmmount += r;
          if (r < 0)
            break;
          dos.write(data, 0, r);
        } while (sentAmmount < full_length);
        fis.close();

        os = null;
        // The result file is recreated empty so that it holds only this attempt's reply.
        if (resultFile.exists())
          resultFile.delete();
        resultFile.createNewFile();
        os = new FileOutputStream(resultFile);

        DataInputStream dis = new DataInputStream(socket.getInputStream());

        // The reply begins with its own 4-byte length, decoded with Discovery.little2big to mirror
        // the request prefix.
        int rawLength = dis.readInt();
        full_length = Discovery.little2big(rawLength);
        SpLog.log("LocalSync.sendPacket(): Full length2: BE: " + full_length + ">> LE:" + rawLength);
        int loaded = 0;
        do {
          int read = dis.read(data);
          loaded += read;
          // The -1 was already added to loaded, so loaded - read is the number of bytes actually
          // received. For example, with full_length 500 and 400 bytes received, loaded becomes
          // 399, and 399 - (-1) = 400 < 500, so an EOFException is thrown and the attempt is
          // retried.
          if (read < 0) {
            if (loaded - read < full_length)
              throw new EOFException("Reply ended before the announced length");
            break;
          }
          os.write(data, 0, read);
        } while (loaded < full_length);

        dis.close();
        os.close();

        fis = new FileInputStream(resultFile);
        MiscMethods.fastCopy(fis, testResponse);
        fis.close();
        Discovery.show("SocketResponse: " + new String(testResponse.toByteArray(), "UTF-8"));

        socket.close();
        success = true;
      } catch (Exception e) {
        SpLog.logException(e);
      } finally {
        // Runs after every attempt; closing a stream or socket that the try block already closed
        // has no effect.
        closeQuietly(fis);
        closeQuietly(os);
        closeQuietly(socket);
      }
      if (!success) {
        try {
          // Waits 6 seconds before the next attempt.
          Thread.sleep(2000 * 3);
        } catch (Exception e) {
          SpLog.logException(e);
        }
      }
    } while (!success && (System.currentTimeMillis() - mSynchStartTime <= 30 * 1000));
    // The PIN dialog is closed when sending stops, whether or not it succeeded, and its dismiss
    // listener releases the visibility block.
    if (pindialog != null && pindialog.isShowing()) {
      pindialog.dismiss();
      pindialog = null;
    }
  }

  /**
   * Logs instead of throwing, so a failed close in finally neither replaces the original exception
   * nor skips the remaining closes.
   */
  private static void closeQuietly(Closeable c) {
    if (c == null)
      return;
    try {
      c.close();
    } catch (Exception e) {
      SpLog.logException(e);
    }
  }

  /**
   * Set on the UI thread by pinGenerated, then read and cleared by sendPacket on its own thread;
   * it is null when no PIN dialog is open.
   */
  public SPDialog pindialog = null;

  /**
   * Returns at once and builds the dialog later on the UI thread; if no activity is started, it
   * only logs an error and takes no visibility block.
   */
  public void pinGenerated(String finalPin) {
    final Activity startedActivity = CyvaTroApp.getAppContext().getDialogContextProvider().getStartedActivityContext();
    if (startedActivity != null) {
      final Disposable disposable = Discovery.getInstance().blockVisibility();
      startedActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          pindialog = new SPDialog(startedActivity);
          pindialog.setStyle(3);
          pindialog.setTitle(startedActivity.getString(R.string.pin));
          SpannableString ss = new SpannableString(startedActivity.getString(R.string.pin_generate, finalPin));
          // The last finalPin.length() characters are set in Roboto-Medium and everything before
          // them in Roboto-Regular. For example, a 30-character message with PIN 1234 gets Regular
          // for 0–26 and Medium for 26–30.
          ss.setSpan(new AssetsFontSpan(startedActivity, "fonts/Roboto-Regular.ttf"), 0, ss.length() - finalPin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          ss.setSpan(new AssetsFontSpan(startedActivity, "fonts/Roboto-Medium.ttf"), ss.length() - finalPin.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          pindialog.setMessage(ss);
          pindialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
              disposable.dispose();
            }
          });
          pindialog.show();
        }
      });
    } else {
      SpLog.logError("Should show pinGenerated but no activity started");
    }
  }

  /**
   * Returns the entered PIN, or an empty container on cancel, timeout, a failure to build the
   * dialog, or when no activity is started. The wait is a polling loop, while the OK and cancel
   * callbacks run on the UI thread, so on the UI thread only the countdown could end the wait.
   */
  public SpcJniApiInitCallback.ConfirmAuthContainer confirmAuth(final String uid) {
    final Disposable disposable = Discovery.getInstance().blockVisibility();
    final Activity startedActivity = CyvaTroApp.getAppContext().getDialogContextProvider().getStartedActivityContext();
    if (startedActivity != null) {
      final Context ctx = startedActivity;
      // Flags shared by the UI thread, the countdown task and this waiting thread: done ends the
      // wait, and approved selects which container is returned.
      final MiscMethods.SimpleWrap done = new MiscMethods.SimpleWrap(false);
      final MiscMethods.SimpleWrap<String> pinEntered = new MiscMethods.SimpleWrap<String>("");
      final MiscMethods.SimpleWrap approved = new MiscMethods.SimpleWrap(false);
      startedActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          try {
            LayoutInflater factory = LayoutInflater.from(MiscMethods.getThemedContext(ctx));

            final View pinDialogView = factory.inflate(
                R.layout.pin_dialog, null);

            final SPDialog alert = new SPDialog(ctx);
            final EditText pin = pinDialogView.findViewById(R.id.pinEditText);

            pin.setInputType(InputType.TYPE_CLASS_NUMBER);
            // setRawInputType switches the keyboard to the phone pad without replacing the key
            // listener that setInputType installed.
            pin.setRawInputType(InputType.TYPE_CLASS_PHONE);

            final AssetsFontTextView remaining = new AssetsFontTextView(ctx);
            remaining.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            remaining.setTextColor(Color.RED);
            remaining.setMovementMethod(LinkMovementMethod.getInstance());
            remaining.setText(ctx.getString(R.string.remains_X_sec, 25));

            alert.setMessage(ctx.getString(R.string.pin_auth));
            alert.addWidgetView(remaining);
            alert.setTitle(ctx.getString(R.string.pin));


            // Shared by the Done key and the OK button; the PIN and approval are stored before
            // done, so the waiting thread reads them once it leaves its loop.
            final Runnable doFinishedLogin = new Runnable() {
              @Override
              public void run() {
                alert.dismiss();
                pinEntered.setValue(pin.getText().toString());
                approved.setValue(true);
                done.setValue(true);
              }
            };

            EditTextFocus.requestFocus(pin);
            pin.setImeOptions(EditorInfo.IME_ACTION_DONE);
            pin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
              public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (KeyboardHandler.isDonePressed(v, actionId, event)) {
                  doFinishedLogin.run();
                  return true;
                }
                return false;
              }
            });

            alert.setPositiveButton(ctx.getString(R.string.ok), new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                doFinishedLogin.run();
              }
            });

            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                pinEntered.setValue("");
                approved.setValue(false);
                done.setValue(true);
              }
            });

            alert.addWidgetView(pinDialogView);
            alert.show();

            // Countdown; the dialog is rejected when the time runs out
            MiscMethods.executeTask(new AsyncTask<Void, Void, Void>() {
              // Counts down once per second from 25; each posted update reads time when it runs,
              // so the label shows 24 down to 0.
              public int time = 25;

              @Override
              public Void doInBackground(Void... voids) {
                try {
                  while (time > 0) {
                    --time;
                    ((Activity) ctx).runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        remaining.setText(ctx.getString(R.string.remains_X_sec, time));
                        remaining.invalidate();
                      }
                    });
                    Thread.sleep(1000);
                  }
                  // Only a dialog still open after the countdown is rejected; if OK or cancel
                  // already closed it, the flags they set are kept.
                  if (alert.isShowing()) {
                    pinEntered.setValue("");
                    approved.setValue(false);
                    done.setValue(true);
                    alert.dismiss();
                  }
                } catch (Exception e) {
                  SpLog.logException(e);
                }
                return null;
              }
            });
          } catch (Throwable t) {
            // Setting done here keeps the waiting thread from polling forever; approved stays
            // false, which yields an empty container.
            done.setValue(true); // release waiting
            SpLog.logException(t);
          }
        }
      });

      // Polls every 50 ms; an interrupt is logged and the wait goes on.
      while (!(boolean) done.getValue()) {
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          SpLog.logException(e);
        }
      }
      SpcJniApiInitCallback.ConfirmAuthContainer result;
      if ((boolean) approved.getValue()) {
        result = new SpcJniApiInitCallback.ConfirmAuthContainer(pinEntered.getValue());
      } else {
        result = new SpcJniApiInitCallback.ConfirmAuthContainer();
      }
      disposable.dispose();
      return result;
    } else {
      // With no activity, the block is released at once and an empty container is returned.
      disposable.dispose();
      SpLog.logError("Should show pinGenerated but no activity started");
      return new SpcJniApiInitCallback.ConfirmAuthContainer();
    }
  }
}
