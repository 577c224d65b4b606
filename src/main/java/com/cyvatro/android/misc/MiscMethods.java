/*
 * Static helpers used across the app: device and vendor detection through Build field reflection,
 * install-time estimation, URL normalisation with IDN host conversion and HTTP connection setup,
 * stream and file copying, Intent and Bundle dumping, view expand and collapse animations, a
 * password field with a show/hide toggle, AES stream wrapping keyed from a password, and hex and
 * hash conversion. Most methods catch failures, log them through SpLog and return a fallback value
 * instead of throwing. The shared executor and MAIN_THREAD handler are created once when the class
 * loads. getEncodedOutputStream and getDecodedStreamForStream derive the same 16-byte key from a
 * password, so data written by one is read back by the other with the same password;
 * alignDataOutputStream pads the written data to the whole 16-byte blocks that the padding-free
 * cipher needs.
 */
package com.cyvatro.android.misc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.fragment.AndroidAppInfo;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.clipboardcompat.ClipboardManagerCompat;
import com.cyvatro.android.misc.clipboardcompat.ClipboardManagerCompatFactory;
import com.cyvatro.android.misc.drawables.SPDrawableTools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.IDN;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

/**
 * Various crossplatform helper methods
 * Should not be used in new code !!!
 */
@Deprecated
public class MiscMethods
{
	/**
	 * Cached pool that creates threads on demand and reuses idle ones; executeTask runs AsyncTasks
	 * on it so they run in parallel rather than one after another.
	 */
	public static final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Handler bound to the main looper; anything posted to it from any thread runs on the UI
	 * thread.
	 */
	public static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

	public static boolean isSamsung()
	{
		return checkForVendor("samsung");
	}

	/**
	 * Scans every readable public String field of Build and matches by substring, ignoring case,
	 * so "samsung" matches a manufacturer, brand or model that merely contains it. A field that
	 * fails to read or holds null throws inside the try, is logged and skipped, and the scan goes
	 * on.
	 */
	public static boolean checkForVendor(String vendorName) {
		// Lower-cased once so every comparison below is case-insensitive; a null vendorName throws
		// here.
		vendorName = vendorName.toLowerCase();

		for (Field f : Build.class.getFields()) {
			if (Modifier.isPrivate(f.getModifiers()))
				continue;
			if (f.getType().equals(String.class)) {
				try {
					String value = (String)f.get(null);
					if (value.toLowerCase().contains(vendorName)) return true;
				} catch (Throwable e) {
					SpLog.logException(e);
				}
			}
		}
		return false;
	}

	/**
	 * Collects up to three candidate times in milliseconds and returns the earliest, starting from
	 * now. Example: firstInstallTime 1000 and APK modified time 900 give 900; if every source
	 * fails, the current time is returned.
	 */
	public static long getFirstInstalled()
	{
		ArrayList<Long> times = new ArrayList<>();
		try {
			PackageInfo packageInfo = CyvaTroApp.getAppContext().getPackageManager()
					.getPackageInfo(CyvaTroApp.getAppContext().getPackageName(), 0);
			times.add(packageInfo.firstInstallTime);
		} catch (Throwable t) {
			SpLog.logException(t);
		}
		try {
			PackageInfo packageInfo = CyvaTroApp.getAppContext().getPackageManager()
					.getPackageInfo(CyvaTroApp.getAppContext().getPackageName(), 0);
			// Second read of the same value through reflection, added as an independent candidate.
			long time = PackageInfo.class.getField("firstInstallTime").getLong(packageInfo);
			times.add(time);
		} catch (Throwable t) {
			SpLog.logException(t);
		}
		try {
			ApplicationInfo packageInfo = CyvaTroApp.getAppContext().getPackageManager()
					.getApplicationInfo(CyvaTroApp.getAppContext().getPackageName(), 0);
			// Last-modified time of the installed APK file; File.lastModified returns 0 for a
			// missing file, which would then win the minimum.
			long time = new File(packageInfo.sourceDir).lastModified();
			times.add(time);
		} catch (Throwable t) {
			SpLog.logException(t);
		}
		// Starting from the current time means a future timestamp is never returned and an empty
		// list yields now.
		long min = System.currentTimeMillis();
		for (Long time : times) {
			if (time != null && time < min) min = time;
		}
		return min;
	}

	public static void startService(Context context, Intent intent) {
		// From Android O a background app must start services as foreground services, and the
		// started service must then call startForeground promptly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ContextCompat.startForegroundService(context, intent);
		} else {
			context.startService(intent);
		}
	}


	/**
	 * Copies the long-pressed view's text to the clipboard; the listener must be set on a
	 * TextView, or the cast throws ClassCastException. Returning true consumes the long press so
	 * no click follows it.
	 */
	public static class LongClickCopyListener implements View.OnLongClickListener{

		public LongClickCopyListener(String toastMessage) {
		}

		@Override
		public boolean onLongClick(View view) {
			TextView textView = (TextView)view;
			Context context = view.getContext();
			ClipboardUtils.copy(textView.getText().toString(), context);
			return true;
		}
	}

	/**
	 * Three checks in order, stopping at the first hit: a vendor string containing "chromium", a
	 * device name with at least one character before "_cheets", and the ARC device-management
	 * system feature.
	 */
	public static boolean isChromium()
	{
		if (checkForVendor("chromium")) {
			return true;
		}

		if (Build.DEVICE != null && Build.DEVICE.matches(".+_cheets")) {
			return true;
		}

		return CyvaTroApp.getAppContext().getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
	}

	/**
	 * The URL first goes through getIDNUrl, then URI normalisation removes "." and ".." path
	 * segments. The same timeout in milliseconds is used for connecting and reading. The
	 * connection is returned unopened, so the caller connects; a protocol other than http or https
	 * makes the cast throw ClassCastException.
	 */
	public static HttpURLConnection createConnection(String url, int timeOut) throws Exception {
		String newUrl = getIDNUrl(url);
		URL preURL = new URL(newUrl);
		URI preURI = preURL.toURI();
		URL encodedURL = preURI.normalize().toURL();
		HttpURLConnection httpcon = null;
		if (encodedURL.getProtocol().equalsIgnoreCase("https")) {
			httpcon = (HttpsURLConnection)encodedURL.openConnection();
		} else {
			httpcon = (HttpURLConnection)encodedURL.openConnection();
		}
		httpcon.setInstanceFollowRedirects(true);
		httpcon.setConnectTimeout(timeOut);
		httpcon.setReadTimeout(timeOut);
		return httpcon;
	}

	/**
	 * Wraps the streams as channels, copies, then closes both channels, which also closes the
	 * underlying streams.
	 */
	public static void fastCopy(InputStream src, OutputStream dest) throws IOException {
	    ReadableByteChannel inputChannel = Channels.newChannel(src);
	    WritableByteChannel outputChannel = Channels.newChannel(dest);
	    fastCopy(inputChannel, outputChannel);
	    inputChannel.close();
	    outputChannel.close();
	}
	public static void fastCopy(ReadableByteChannel src, WritableByteChannel dest) throws IOException {
	    // 16 KiB direct buffer. Each pass reads, flips for writing, writes whatever dest accepts,
	    // and compact keeps unwritten bytes for the next pass; after end of input the second loop
	    // drains what is left.
	    ByteBuffer buffer = ByteBuffer.allocateDirect(16 * 1024);
	    while (src.read(buffer) != -1) {
	        buffer.flip();
	        dest.write(buffer);
	        buffer.compact();
	    }
	    buffer.flip();
	    while (buffer.hasRemaining()) {
	        dest.write(buffer);
	    }
	}

	/**
	 * Null gives an empty string; otherwise the Intent's own text is followed by a dump of its
	 * extras.
	 */
	public static String intentToString(Intent intent)
	{
		if (intent != null) {
			return intent.toString() + " " + bundleToString(intent.getExtras());
		} else {
			return "";
		}
	}

	/**
	 * Produces text such as "Bundle[a=1, b=[1, 2]]"; arrays are expanded with Arrays.toString
	 * because their default toString shows only type and hash, and nested Bundles recurse. A null
	 * bundle gives "Bundle[null]".
	 */
	public static String bundleToString(Bundle bundle)
	{
		StringBuilder out = new StringBuilder("Bundle[");
		if (bundle == null) {
			out.append("null");
		} else {
			boolean first = true;
			for (String key : bundle.keySet()) {
				if (!first) {
					out.append(", ");
				}
				out.append(key).append('=');
				Object value = bundle.get(key);
				if (value instanceof int[]) {
					out.append(Arrays.toString((int[]) value));
				} else if (value instanceof byte[]) {
					out.append(Arrays.toString((byte[]) value));
				} else if (value instanceof boolean[]) {
					out.append(Arrays.toString((boolean[]) value));
				} else if (value instanceof short[]) {
					out.append(Arrays.toString((short[]) value));
				} else if (value instanceof long[]) {
					out.append(Arrays.toString((long[]) value));
				} else if (value instanceof float[]) {
					out.append(Arrays.toString((float[]) value));
				} else if (value instanceof double[]) {
					out.append(Arrays.toString((double[]) value));
				} else if (value instanceof String[]) {
					out.append(Arrays.toString((String[]) value));
				} else if (value instanceof CharSequence[]) {
					out.append(Arrays.toString((CharSequence[]) value));
				} else if (value instanceof Parcelable[]) {
					out.append(Arrays.toString((Parcelable[]) value));
				} else if (value instanceof Bundle) {
					out.append(bundleToString((Bundle) value));
				} else {
					out.append(value);
				}
				// Set after the first key, so the ", " separator comes before every later key.
				first = false;
			}
		}
		out.append("]");
		return out.toString();
	}

	public static String trimString(String s)
	{
		return s.replaceAll("[\t\u00A0\u1680\u180e\u2000-\u200a\u202f\u205f\u3000]", "").trim();
	}

	public static String getIDNUrl(String urlIn)
	{
		if (TextUtils.isEmpty(urlIn)) {
			return urlIn;
		}

		String result = urlIn;
		URL url = null;

	    try {
	        // Only input that already has an http or https scheme is parsed as it is; a parse
	        // failure is logged and leaves url null for the next block.
	        if ((urlIn.startsWith("http://") || urlIn.startsWith("https://")) && UrlUtils.isWebUrl(urlIn)) {
				url = new URL(urlIn);
			}
	    } catch (Exception e) {
			SpLog.logException(e);
	    }

	    try {
		    if (url == null) {
		    	if (UrlUtils.isWebUrl(urlIn)) {
		        	url = new URL("http://" + urlIn);
				} else {
		    		return result;
				}
			}

			// Lower-cases only the scheme-plus-host prefix, so path, query and fragment keep their
			// case.
			url = new URL(
				url.toString().replace(url.getProtocol() + "://" + url.getHost(),
				(url.getProtocol() + "://" + url.getHost()).toLowerCase()));

	        // IDN.toASCII changes only non-ASCII hosts; in that case the converted host is swapped
	        // into the normalised string, otherwise the normalised string is used as it is.
	        String ascii = IDN.toASCII(url.getHost());
	        if (!ascii.equals(url.getHost())) {
	        	result = url.toURI().normalize().toString().replace(url.getProtocol() + "://" + url.getHost(), url.getProtocol() + "://" + ascii);
            } else {
            	result = url.toURI().normalize().toString();
            }
	    } catch (Exception e) {
			SpLog.logException(e);
	    }

		return result;
	}

	/**
	 * Same steps as getIDNUrl but with IDN.toUnicode, so a host in ASCII-compatible encoding is
	 * turned into its Unicode form for display.
	 */
	public static String getValidUrl(String urlIn)
	{
		if (TextUtils.isEmpty(urlIn)) {
			return urlIn;
		}

		String result = urlIn;
		URL url = null;

	    try {
	        if ((urlIn.startsWith("http://") || urlIn.startsWith("https://")) && UrlUtils.isWebUrl(urlIn)) {
				url = new URL(urlIn);
			}
	    } catch (Exception e) {
			SpLog.logException(e);
	    }

	    try {
		    if (url == null) {
		    	if (UrlUtils.isWebUrl(urlIn)) {
		        	url = new URL("http://" + urlIn);
				} else {
		    		return result;
				}
			}

			url = new URL(
				url.toString().replace(url.getProtocol() + "://" + url.getHost(),
				(url.getProtocol() + "://" + url.getHost()).toLowerCase()));

	        String ascii = IDN.toUnicode(url.getHost());
	        if (!ascii.equals(url.getHost())) {
	        	result = url.toURI().normalize().toString().replace(url.getProtocol() + "://" + url.getHost(), url.getProtocol() + "://" + ascii);
            } else {
            	result = url.toURI().normalize().toString();
            }
	    } catch (Exception e) {
			SpLog.logException(e);
	    }

		return result;
	}

	public static boolean isTablet(Context context)
	{
		// The device counts as a tablet when the R.bool.is_phone resource resolves to false for
		// the current configuration.
		return !context.getResources().getBoolean(R.bool.is_phone);
	}

	@SuppressWarnings("unused")
	public static void openAppRating(Activity activity)
    {
        // Play Store link using the market:// scheme
        Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + activity.getPackageName()));

        for (AndroidAppInfo appInfo : InjectorKt.getLegacyInjector().getPackageManagerHelper().getPreloadAppsList()) {
            String packageName = appInfo.getPackageName();

            if (packageName.equals("com.android.vending")) {
                ResolveInfo info = appInfo.getResolveInfo();
                ActivityInfo activityInfo = info.activityInfo;
                ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName,
                        activityInfo.name);

                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                launchIntent.setComponent(componentName);
				// Autolock is suspended for 5 seconds just before leaving the app for the store.
				CyvaTroApp.getAppContext().getSpAppManager().getSpAutolock().setAutolockTemporarilyDisabledSecs(5);
                activity.startActivity(launchIntent);
                return;
            }
        }
        InjectorKt.getLegacyInjector().getAndroidAppUtils().openUrl(activity,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

	/**
	 * Runs the task on the shared cached pool. If that throws, for example because the task was
	 * already started, the failure is logged and execute() is tried; a second failure is logged
	 * too and nothing is rethrown.
	 */
	@SafeVarargs
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T>  void executeTask(AsyncTask<T, ?,?> task, T... o)
    {
        try {
            task.executeOnExecutor(executor, o);
        } catch (Throwable e){
			SpLog.logException(e);
            try {
                task.execute(o);
            } catch (Throwable e2) {
				SpLog.logException(e2);
            }
        }
    }

	/**
	 * A null runnable is ignored. If AsyncUtils.checkNotMain throws, the runnable is handed to
	 * AsyncUtils.startOnComputation and this returns at once; otherwise it runs synchronously on
	 * the calling thread.
	 */
	@Deprecated
	public static void execute(Runnable run) {
		if (run == null) return;
		try {
			AsyncUtils.checkNotMain();
		} catch (Throwable e) {
			AsyncUtils.startOnComputation(() -> run.run());
			return;
		}
		run.run();
	}

	/**
	 * Depth-first: children are deleted before their directory because File.delete removes only
	 * empty directories. Results of delete are not checked.
	 */
	public static void deleteRecursive(File fileOrDirectory)
    {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    public static String getTextFromClipboard()
    {
        // The result is never null: it is empty when the clipboard holds no text or the text is
        // empty.
        ClipboardManagerCompat clipboard = ClipboardManagerCompatFactory.create(CyvaTroApp.getAppContext()
                .getApplicationContext());
        String txtContent = "";

        if (clipboard.hasText()) {
            txtContent = clipboard.getText().toString();
        }

        if (TextUtils.isEmpty(txtContent)) {
            txtContent = "";
        }

        return txtContent;
    }


	/**
	 * NFD splits accented letters into a base letter plus combining marks, and the regex drops the
	 * marks, so "é" becomes "e". Letters without a decomposition are left unchanged; null returns
	 * null.
	 */
	public static String removeAccents(String str)
	{
		if (str == null) return null;

		str = Normalizer.normalize(str, Normalizer.Form.NFD);
		str = str.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

		return str;
	}

	/**
	 * Validation is delegated to the app's SpcManager.isEmail; any exception counts as invalid.
	 * getInstance returns a new instance on each call.
	 */
	public static class EmailValidator
	{
		public static EmailValidator getInstance()
		{
			return new EmailValidator();
		}

		public boolean isValid(String email)
		{
			try {
				return CyvaTroApp.getAppContext().getSpAppManager().getSpcManager().isEmail(email);
			} catch (Exception e) {
				SpLog.logException(e);
				return false;
			}
		}
	}

	public static void expandView(final View view)
	{
		// Expands to the view's full measured height.
		expandView(view, 1);
	}

	/**
	 * Measures the view at its parent's inner width, or unconstrained when there is no parent or
	 * width, with an unconstrained height, to get its natural height. Example: measured 300 px
	 * with maxSelfHeight 0.5 gives a target of 150 px.
	 */
	public static void expandView(final View view, final float maxSelfHeight)
	{
		View parent = (View) view.getParent();
		int width = parent != null ? parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight() : 0;
		view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
						: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = (int)(view.getMeasuredHeight() * maxSelfHeight);

		// Starting at height 0 and then making the view visible makes it grow from nothing; the
		// view must already have layout params.
		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);
		Animation a = new Animation()
		{
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t)
			{
				// On the final frame the height becomes WRAP_CONTENT, so later content changes
				// resize the view normally.
				view.getLayoutParams().height = interpolatedTime == 1
						? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int)(targetHeight * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		// Expansion speed of 1dp/ms
		a.setDuration((int)(targetHeight / view.getContext().getResources().getDisplayMetrics().density));
		view.startAnimation(a);
	}

	/**
	 * Shrinks the view from its current measured height to 0, then sets it GONE on the final
	 * frame. The duration follows the same 1 dp per millisecond rule: 200 px at density 2 takes
	 * 100 ms.
	 */
	public static void collapseView(final View view)
	{
		final int initialHeight = view.getMeasuredHeight();

		Animation a = new Animation()
		{
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t)
			{
				if (interpolatedTime == 1) {
					view.setVisibility(View.GONE);
				} else {
					view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		// Collapse speed of 1dp/ms
		a.setDuration((int)(initialHeight / view.getContext().getResources().getDisplayMetrics().density));
		view.startAnimation(a);
	}



	public static Cipher cipher;

	/**
	 * Key derivation: the password is repeated cyclically until it reaches 16 characters, then cut
	 * to 16, so "abc" gives "abcabcabcabcabca". An empty password makes charAt(0) throw, which is
	 * caught, and the method returns null. The cipher adds no padding, so the caller must write
	 * whole 16-byte blocks, which alignDataOutputStream provides. The local cipher shadows the
	 * static field, so each call builds its own Cipher.
	 */
	@SuppressLint("GetInstance")
	public static DataOutputStream getEncodedOutputStream(OutputStream o, String password) throws IOException
	{
		Cipher cipher = null;
	    try {
	    	StringBuilder s = new StringBuilder(password);
	    	int i = 0;
	    	while (s.length() < 16) {
	    		s.append(s.charAt(i++));
	    	}
	    	String pswdIV = s.toString();
	        if (pswdIV.length() > 16) {
	        	pswdIV = pswdIV.substring(0, 16);
	        }

	        SecretKeySpec symKey = null;
	        try {
		        byte[] symKeyBytes = pswdIV.getBytes(Charset.forName("UTF-8"));
		    	symKey = new SecretKeySpec(symKeyBytes, "AES");
		    	if (cipher == null) {
			        cipher = Cipher.getInstance("AES/ECB/NoPadding");
			        SpLog.log("CryptoProvider.Cipher: " + cipher.getProvider().getName());
		        }
		    	cipher.init(Cipher.ENCRYPT_MODE, symKey);
	        } catch (Throwable t) {
				SpLog.logException(t);
				symKey = null;
		    }
	        // Non-ASCII characters can make the UTF-8 key longer than 16 bytes; for example one
	        // "é" gives 17 bytes and init fails. The retry cuts or zero-pads the bytes to exactly
	        // 16.
	        if (symKey == null) {
				try {
					int keyLength = 16;
					byte[] symKeyBytes = Arrays.copyOf(pswdIV.getBytes(Charset.forName("UTF-8")), keyLength);
					symKey = new SecretKeySpec(symKeyBytes, "AES");
					if (cipher == null) {
						cipher = Cipher.getInstance("AES/ECB/NoPadding");
						SpLog.log("CryptoProvider.Cipher: " + cipher.getProvider().getName());
					}
					cipher.init(Cipher.ENCRYPT_MODE, symKey);
				} catch (Throwable t) {
					SpLog.logException(t);
				}
			}

	    	DataOutputStream out = new DataOutputStream(new CipherOutputStream(o, cipher));
	    	return out;

	    } catch (Exception e) {
			SpLog.logException(e);
		}

	    return null;
	}

	/**
	 * Pads with zero bytes to the next multiple of 16 and adds at least one byte. A size of 20
	 * gets 12 bytes to reach 32, while a size of 32 gets 16 to reach 48. size() counts only bytes
	 * written through this DataOutputStream, and the reader sees these trailing zeros after
	 * decryption.
	 */
	public static void alignDataOutputStream(DataOutputStream out) throws IOException
	{
		//supplement new data to the block size of 16
		final int BLOCK_SIZE = 16;
		int fullSize = (out.size() / BLOCK_SIZE + 1) * BLOCK_SIZE;
		int dataSlice = fullSize - out.size();
		for (int i = 0; i < dataSlice; i++) {
			out.writeByte(0);
		}
	}

	/**
	 * Uses the same key derivation as getEncodedOutputStream, so the same password decrypts that
	 * stream. The derivation is outside any try here, so an empty password throws
	 * StringIndexOutOfBoundsException to the caller.
	 */
	@SuppressLint("GetInstance")
	public static DataInputStream getDecodedStreamForStream(InputStream i, String password)
	{
		Cipher cipher = null;
    	StringBuilder s = new StringBuilder(password);
    	int j = 0;
    	while (s.length() < 16) {
    		s.append(s.charAt(j++));
    	}
    	String pswdIV = s.toString();
        if (pswdIV.length() > 16) {
        	pswdIV = pswdIV.substring(0, 16);
        }

		SecretKeySpec symKey = null;
        try {
	        byte[] symKeyBytes = pswdIV.getBytes(Charset.forName("UTF-8"));
	    	symKey = new SecretKeySpec(symKeyBytes, "AES");
	    	if (cipher == null) {
		        cipher = Cipher.getInstance("AES/ECB/NoPadding");
		        SpLog.log("CryptoProvider.Cipher: " + cipher.getProvider().getName());
	        }
	    	cipher.init(Cipher.DECRYPT_MODE, symKey);
        } catch (Throwable t) {
			SpLog.logException(t);
			symKey = null;
        }
        if (symKey == null) {
			try {
				int keyLength = 16;
				byte[] symKeyBytes = Arrays.copyOf(pswdIV.getBytes(Charset.forName("UTF-8")), keyLength);
				symKey = new SecretKeySpec(symKeyBytes, "AES");
				if (cipher == null) {
					cipher = Cipher.getInstance("AES/ECB/NoPadding");
					SpLog.log("CryptoProvider.Cipher: " + cipher.getProvider().getName());
				}
				cipher.init(Cipher.DECRYPT_MODE, symKey);
			} catch (Throwable t) {
				SpLog.logException(t);
			}
		}

		return new DataInputStream(new CipherInputStream(i, cipher));
	}

	final public static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Each byte becomes two uppercase hex digits, high nibble first; the & 0xFF stops sign
	 * extension, so byte -1 gives 255 and then "FF". An empty array gives "".
	 */
	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}

	/**
	 * Inverse of bytesToHex that accepts either case: "4a" gives 74. An odd-length string throws
	 * StringIndexOutOfBoundsException at charAt(i + 1).
	 */
	public static byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i + 1), 16));
	    }
	    return data;
	}

	@SuppressWarnings("unused")
	public static int dip2px(Context context, float dips)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5, which is 5.
		return (int) (dips * scale + 0.5f);
	}

	public static void hideKeyboard(Activity activity)
	{
		if (activity.getWindow().getDecorView() != null) {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Static synchronized, so calls lock on the class. Returns 64 lowercase hex characters, or
	 * null after logging if hashing fails, including for null text.
	 */
	public static synchronized String getSHA256Hash(String text)
	{
		try {
		    MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
		    md.reset();
		    md.update(text.getBytes(Charset.forName("UTF-8")));
		    byte[] digest = md.digest();

			StringBuilder hexString = new StringBuilder();
			for (byte abDigest : digest) {
				// Adding 0x100 and dropping the first digit keeps a leading zero: 0x05 becomes
				// "105", then "05".
				hexString.append(Integer.toString((abDigest & 0xff) + 0x100, 16).substring(1));
			}

			return hexString.toString();

		} catch (Exception e) {
			SpLog.logException(e);
		}

		return null;
	}

	/**
	 * Reads the context's theme id by reflection; if the call fails or yields 0, the app theme
	 * R.style.Theme_StyledActionBar is used instead, and the context is returned wrapped in a
	 * ContextThemeWrapper with that theme.
	 */
	public static Context getThemedContext(Context context)
	{
		int themeId = 0;
		try {
			Method m = Context.class.getMethod("getThemeResId");
			m.setAccessible(true);
			themeId = (Integer)m.invoke(context);
		} catch (Exception e) {
			SpLog.logException(e);
		}

		if (themeId == 0) {
			// fallback to normal theme.
			themeId = R.style.Theme_StyledActionBar;
		}

		if (themeId != 0) {
			return new ContextThemeWrapper(context, themeId);
		} else {
			return context;
		}
	}

	/**
	 * Inflates the password layout without a parent and wires the eye image to switch the field
	 * between hidden and visible password input. The toggle fires on ACTION_DOWN and returns
	 * false, so the touch is not consumed. An input type matching neither pair is left unchanged.
	 */
	public static View inflateTextPasswordLayout(Context context)
	{
		final ViewGroup layout =
			(ViewGroup)LayoutInflater.from(getThemedContext(context)).inflate(R.layout.password_layout, null);
		final EditText passwordEditText = layout.findViewById(R.id.passwordEditText);
		passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		ImageView view = layout.findViewById(R.id.viewPasswordImage);
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent e)
			{
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					int start = passwordEditText.getSelectionStart();
					int end = passwordEditText.getSelectionEnd();
					if (passwordEditText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
						passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT |
								InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						SPDrawableTools.switchEyeState((ImageView)v, false);
					} else if (passwordEditText.getInputType() == (InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
						passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						SPDrawableTools.switchEyeState((ImageView)v, true);
					}
					// Changing the input type can reset the cursor, so the saved selection is
					// restored.
					passwordEditText.setSelection(start, end);
				}
				return false;
			}
		});

		return layout;
	}

	@SuppressWarnings("resource")
	public static void copy(File src, File dst) throws IOException
	{
		// An existing destination is replaced by an empty file before the source is opened, so a
		// missing source throws and leaves dst empty.
		if (dst.exists()) {
			dst.delete();
			dst.createNewFile();
		}

		FileInputStream fis = new FileInputStream(src);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(dst);
			FileChannel inputChannel = fis.getChannel();
			FileChannel outputChannel = fos.getChannel();
			inputChannel.transferTo(0, inputChannel.size(), outputChannel);
		} finally {
			fis.close();
			if (fos != null) {
				fos.close();
			}
		}
	}


	/*Returns the client name and version*/
	public static String GetClientVersion()
	{
        // The client name string resource followed by a fixed version suffix after a slash.
        return CyvaTroApp.getAppContext().getString(R.string.client_name) + "/2.0.4332";
	}

	public static String bytes2String(byte[] bytes)
	{
		// Decodes as UTF-8; malformed sequences become the replacement character instead of
		// throwing.
		return new String(bytes, Charset.forName("UTF-8"));
	}

	public static byte[] getRandomBytes(int length)
	{
		// A new SecureRandom per call; length 0 gives an empty array, and a negative length throws
		// NegativeArraySizeException.
		byte[] salt = new byte[length];
		SecureRandom randomize = new SecureRandom();
		randomize.nextBytes(salt);
		return salt;
	}

	/**
	 * Finds the VERSION_CODES field name whose value equals SDK_INT and returns it, a space, then
	 * the release string. If no field matches, the result starts with the space; if several match,
	 * the last one in reflection order wins.
	 */
	public static String getSDKCodeName()
	{
		String codeName = "";

		Field[] fields = Build.VERSION_CODES.class.getFields();
		for (Field f : fields) {
			String name = f.getName();
			int value = -1;
			try {
				// The fields are static, so getInt ignores the object passed in.
				value = f.getInt(new Object());
			} catch (IllegalArgumentException e) {
				SpLog.logException(e);
			} catch (IllegalAccessException e) {
				SpLog.logException(e);
			} catch (NullPointerException e) {
				SpLog.logException(e);
			}

			if (value == Build.VERSION.SDK_INT) {
				codeName = name;
			}
		}

		return codeName + " " + Build.VERSION.RELEASE;
	}

	/**
	 * True only when the view is VISIBLE, has some on-screen rectangle and a nonzero area, and at
	 * least visiblePercent of that area shows. The products use long to avoid int overflow.
	 * Example: a 200x100 view with 100x100 visible at 50% gives 10000*100 >= 20000*50, so true.
	 */
	public static boolean isVisible(View view, int visiblePercent){
		if (view != null && view.getVisibility() == View.VISIBLE){
			Rect r = new Rect();
			boolean visibility = view.getGlobalVisibleRect(r);

			if(!visibility){
				return false;
			}

			long viewArea = (long) view.getHeight() * view.getWidth();
            long viewVisibleArea = (long) r.height() * r.width();

            if (viewArea > 0) {
            	return ((viewVisibleArea * 100) >= (viewArea * visiblePercent));
            }
		}
		return false;
	}

	@Deprecated
	public static class SimpleWrap<T>{
		public T value;
		public SimpleWrap(T t){
			value = t;
		}

		public T getValue(){
			return value;
		}
		public void setValue(T value) {
			this.value = value;
		}
	}
}
