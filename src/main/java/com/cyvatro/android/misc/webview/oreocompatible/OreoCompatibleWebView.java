/*
 * Wraps one web view child inside a FrameLayout so the rest of the app can use the frame as its
 * browser surface. Each constructor builds a RenderCrashSafeWebView from its own arguments and
 * hands it to init, which stretches it over the frame and adds it as child zero. getWebView reads
 * that child back by index, and most public methods forward to it. View hooks that the platform
 * can call before the child exists catch NullPointerException and fall back to the FrameLayout's
 * own behaviour. Browser-only methods forward without that guard, and the static helpers pass
 * straight through to WebView's class methods.
 */
package com.cyvatro.android.misc.webview.oreocompatible;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintDocumentAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStructure;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.textclassifier.TextClassifier;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewRenderProcess;
import android.webkit.WebViewRenderProcessClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.cyvatro.android.misc.webview.oreocompatible.internal.RenderCrashSafeWebView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * BlockUiListener is met only by forwarding, so the child placed by init must also implement it.
 */
public class OreoCompatibleWebView extends FrameLayout implements BlockUiListener
{
	public OreoCompatibleWebView(Context context) {
		super(context);
		init(new RenderCrashSafeWebView(context));
	}

	public OreoCompatibleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(new RenderCrashSafeWebView(context, attrs));
	}

	public OreoCompatibleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(new RenderCrashSafeWebView(context, attrs, defStyleAttr));
	}

	public OreoCompatibleWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(new RenderCrashSafeWebView(context, attrs, defStyleAttr, defStyleRes));
	}

	/**
	 * The frame itself is built with the three-argument superclass constructor; the
	 * privateBrowsing flag reaches only the child.
	 */
	public OreoCompatibleWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
		super(context, attrs, defStyleAttr);
		init(new RenderCrashSafeWebView(context, attrs, defStyleAttr, privateBrowsing));
	}


	/**
	 * Forwards to the process-wide WebView list; the callback receives a Boolean from WebView
	 * telling whether the list was applied.
	 */
	public static void setSafeBrowsingWhitelist(List<String> hosts, ValueCallback<Boolean> callback) {
		WebView.setSafeBrowsingWhitelist(hosts, callback);
	}

	public static Uri getSafeBrowsingPrivacyPolicyUrl() {
		return WebView.getSafeBrowsingPrivacyPolicyUrl();
	}

	public static void setWebContentsDebuggingEnabled(boolean enable) {
		WebView.setWebContentsDebuggingEnabled(enable);
	}

	/**
	 * Affects the whole process and must run before the first WebView is created there; every
	 * constructor here creates one, so call this before building any instance.
	 */
	public static void setDataDirectorySuffix(String suffix) {
		WebView.setDataDirectorySuffix(suffix);
	}

	public static ClassLoader getWebViewClassLoader() {
		return WebView.getWebViewClassLoader();
	}

	public static PackageInfo getCurrentWebViewPackage() {
		return WebView.getCurrentWebViewPackage();
	}

	/**
	 * Runs only after the superclass constructor has finished, so until it returns the frame has
	 * no children. Calling it again appends another view after child zero, and getWebView keeps
	 * returning the first one.
	 */
	public final void init(RenderCrashSafeWebView webView)
	{
		// MATCH_PARENT in both directions makes the child cover the whole frame, so size and
		// position set on the frame apply to the page.
		ViewGroup.LayoutParams flparams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(flparams);

		addView(webView);
	}

	public WebView getWebView()
	{
		// getChildAt returns null when there is no child at index zero, which is what the catch
		// blocks below rely on; if child zero is not a WebView, the cast throws ClassCastException
		// instead.
		return ((WebView) getChildAt(0));
	}

	/**
	 * Throws ClassCastException if the child does not implement BlockUiListener, and
	 * NullPointerException if called before init.
	 */
	@Override
	public void showBlockingUi() {
		((BlockUiListener) getWebView()).showBlockingUi();
	}

	@Override
	public void hideBlockingUi() {
		((BlockUiListener) getWebView()).hideBlockingUi();
	}

	@Override
	public void setBackgroundColor(int color) {
		// When no child exists yet, getWebView returns null, the call throws NullPointerException,
		// and the catch applies the colour to the frame instead. A NullPointerException raised
		// inside the child's own method takes the same path.
		try {
			getWebView().setBackgroundColor(color);
		} catch (NullPointerException e) {
			super.setBackgroundColor(color);
		}
	}

	@Deprecated
	public void setHorizontalScrollbarOverlay(boolean overlay) {
		// Unguarded, unlike the overrides: before init this throws NullPointerException.
		getWebView().setHorizontalScrollbarOverlay(overlay);
	}

	@Deprecated
	public void setVerticalScrollbarOverlay(boolean overlay) {
		getWebView().setVerticalScrollbarOverlay(overlay);
	}

	@Override
	public void setOverScrollMode(int mode) {
		// View's constructor calls setOverScrollMode while the frame is still being built, before
		// init runs, so this path must survive a null child by using the frame's own setting.
		try {
			getWebView().setOverScrollMode(mode);
		} catch (NullPointerException e) {
			super.setOverScrollMode(mode);
		}
	}

	@Override
	public void setScrollBarStyle(int style) {
		try {
			getWebView().setScrollBarStyle(style);
		} catch (NullPointerException e) {
			super.setScrollBarStyle(style);
		}
	}

	@Override
	public void computeScroll() {
		try {
			// The frame's scroll step drives the child's, so fling and scroll animations come from
			// the web view while it exists.
			getWebView().computeScroll();
		} catch (NullPointerException e) {
			super.computeScroll();
		}
	}

	@Override
	public void onProvideVirtualStructure(ViewStructure structure) {
		try {
			getWebView().onProvideVirtualStructure(structure);
		} catch (NullPointerException e) {
			super.onProvideVirtualStructure(structure);
		}
	}

	@Override
	public void onProvideAutofillVirtualStructure(ViewStructure structure, int flags) {
		try {
			// Autofill structure is taken from the child's page fields, and autofill below fills
			// values into that same child.
			getWebView().onProvideAutofillVirtualStructure(structure, flags);
		} catch (NullPointerException e) {
			super.onProvideAutofillVirtualStructure(structure, flags);
		}
	}

	@Override
	public void autofill(SparseArray<AutofillValue> values) {
		try {
			getWebView().autofill(values);
		} catch (NullPointerException e) {
			super.autofill(values);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		try {
			// A window focus change seen by the frame is relayed so the web view can update its
			// focus-dependent state.
			getWebView().onWindowFocusChanged(hasWindowFocus);
		} catch (NullPointerException e) {
			super.onWindowFocusChanged(hasWindowFocus);
		}
	}

	@Override
	public void setLayerType(int layerType, Paint paint) {
		try {
			// The layer type is set on the child rather than the frame while the child exists, so
			// hardware or software rendering applies to the page.
			getWebView().setLayerType(layerType, paint);
		} catch (NullPointerException e) {
			super.setLayerType(layerType, paint);
		}
	}

	@Override
	public void onStartTemporaryDetach() {
		try {
			getWebView().onStartTemporaryDetach();
		} catch (NullPointerException e) {
			super.onStartTemporaryDetach();
		}
	}

	@Override
	public void onFinishTemporaryDetach() {
		try {
			getWebView().onFinishTemporaryDetach();
		} catch (NullPointerException e) {
			super.onFinishTemporaryDetach();
		}
	}

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		try {
			// Input reaching the frame is handed to the child, and the child's return value tells
			// the caller whether the event was consumed.
			return getWebView().onHoverEvent(event);
		} catch (NullPointerException e) {
			return super.onHoverEvent(event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return getWebView().onTouchEvent(event);
		} catch (NullPointerException e) {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		try {
			return getWebView().onGenericMotionEvent(event);
		} catch (NullPointerException e) {
			return super.onGenericMotionEvent(event);
		}
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		try {
			return getWebView().onTrackballEvent(event);
		} catch (NullPointerException e) {
			return super.onTrackballEvent(event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Key events delivered to the frame go to the web view first; the FrameLayout handling
			// runs only when the child is missing.
			return getWebView().onKeyDown(keyCode, event);
		} catch (NullPointerException e) {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			return getWebView().onKeyUp(keyCode, event);
		} catch (NullPointerException e) {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		try {
			return getWebView().onKeyMultiple(keyCode, repeatCount, event);
		} catch (NullPointerException e) {
			return super.onKeyMultiple(keyCode, repeatCount, event);
		}
	}

	@Override
	public AccessibilityNodeProvider getAccessibilityNodeProvider() {
		try {
			// Returns the child's provider, so accessibility services see the page's virtual nodes
			// when they query the frame.
			return getWebView().getAccessibilityNodeProvider();
		} catch (NullPointerException e) {
			return super.getAccessibilityNodeProvider();
		}
	}

	@Override
	@Deprecated
	public boolean shouldDelayChildPressedState() {
		try {
			return getWebView().shouldDelayChildPressedState();
		} catch (NullPointerException e) {
			return super.shouldDelayChildPressedState();
		}
	}

	@Override
	public CharSequence getAccessibilityClassName() {
		// The class name reported to accessibility comes from the child, so while the child exists
		// the frame is described as the web view.
		try {
			return getWebView().getAccessibilityClassName();
		} catch (NullPointerException e) {
			return super.getAccessibilityClassName();
		}
	}

	@Override
	public boolean isVisibleToUserForAutofill(int virtualId) {
		try {
			return getWebView().isVisibleToUserForAutofill(virtualId);
		} catch (NullPointerException e) {
			return super.isVisibleToUserForAutofill(virtualId);
		}
	}

	@Override
	public boolean performLongClick() {
		try {
			return getWebView().performLongClick();
		} catch (NullPointerException e) {
			return super.performLongClick();
		}
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		try {
			return getWebView().onCreateInputConnection(outAttrs);
		} catch (NullPointerException e) {
			return super.onCreateInputConnection(outAttrs);
		}
	}

	@Override
	public boolean onDragEvent(DragEvent event) {
		try {
			return getWebView().onDragEvent(event);
		} catch (NullPointerException e) {
			return super.onDragEvent(event);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			// Sends the event straight to the web view, skipping ViewGroup's usual dispatch to
			// whichever child holds focus.
			return getWebView().dispatchKeyEvent(event);
		} catch (NullPointerException e) {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		try {
			// Asking the frame for focus focuses the web view instead, and the result reports
			// whether the child took it.
			return getWebView().requestFocus(direction, previouslyFocusedRect);
		} catch (NullPointerException e) {
			return super.requestFocus(direction, previouslyFocusedRect);
		}
	}

	public SslCertificate getCertificate() {
		return getWebView().getCertificate();
	}

	@Deprecated
	public void setCertificate(SslCertificate certificate) {
		getWebView().setCertificate(certificate);
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
		try {
			return getWebView().requestChildRectangleOnScreen(child, rect, immediate);
		} catch (NullPointerException e) {
			return super.requestChildRectangleOnScreen(child, rect, immediate);
		}
	}

	@Override
	public Handler getHandler() {
		try {
			// While the child exists, the Handler returned is the child's.
			return getWebView().getHandler();
		} catch (NullPointerException e) {
			return super.getHandler();
		}
	}

	@Override
	public View findFocus() {
		try {
			// While the child exists, the search covers only the child's subtree.
			return getWebView().findFocus();
		} catch (NullPointerException e) {
			return super.findFocus();
		}
	}

	@Override
	public boolean onCheckIsTextEditor() {
		try {
			return getWebView().onCheckIsTextEditor();
		} catch (NullPointerException e) {
			return super.onCheckIsTextEditor();
		}
	}

	@Deprecated
	public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
		getWebView().setHttpAuthUsernamePassword(host, realm, username, password);
	}

	/**
	 * Only the child is destroyed; it stays attached as child zero, so getWebView still returns it
	 * afterwards.
	 */
	public void destroy() {
		getWebView().destroy();
	}

	public void setNetworkAvailable(boolean networkUp) {
		getWebView().setNetworkAvailable(networkUp);
	}

	/**
	 * The headers are sent with this request only; the single-argument overload below sends none.
	 */
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		getWebView().loadUrl(url,additionalHttpHeaders);
	}

	public void loadUrl(String url) {
		getWebView().loadUrl(url);
	}

	/**
	 * Example: data "color:#f00" is passed on as "color:%23f00". Only '#' is rewritten; a '%'
	 * already in the data is left as is. A null data argument throws NullPointerException at the
	 * replace call.
	 */
	public void loadData(String data, String mimeType, String encoding) {
		// escape '#' so it is not taken as the start of a URL fragment
		String fixedData = data.replace("#", "%23");
		getWebView().loadData(fixedData, mimeType, encoding);
	}

	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		// Unlike loadData, the data is passed as is: this method does not treat '#' as the start
		// of a URL fragment.
		getWebView().loadDataWithBaseURL(baseUrl, data,mimeType,encoding,historyUrl);
	}

	public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
		getWebView().evaluateJavascript(script, resultCallback);
	}

	public void saveWebArchive(String filename) {
		getWebView().saveWebArchive(filename);
	}

	public void reload() {
		getWebView().reload();
	}

	public boolean canGoBack() {
		return getWebView().canGoBack();
	}

	public void goBack() {
		getWebView().goBack();
	}

	public boolean canGoForward() {
		return getWebView().canGoForward();
	}

	public void goForward() {
		getWebView().goForward();
	}

	@Deprecated
	public PrintDocumentAdapter createPrintDocumentAdapter() {
		return getWebView().createPrintDocumentAdapter();
	}

	/**
	 * The name becomes the title of the print job built from the child's current page.
	 */
	public PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
		return getWebView().createPrintDocumentAdapter(documentName);
	}

	public float getScale() {
		return getWebView().getScale();
	}

	/**
	 * 100 means no scaling, and 0 leaves the zoom to the web view's default.
	 */
	public void setInitialScale(int scaleInPercent) {
		getWebView().setInitialScale(scaleInPercent);
	}

	public WebView.HitTestResult getHitTestResult() {
		return getWebView().getHitTestResult();
	}

	public String getUrl() {
		return getWebView().getUrl();
	}

	public String getOriginalUrl() {
		return getWebView().getOriginalUrl();
	}

	public String getTitle() {
		return getWebView().getTitle();
	}

	public Bitmap getFavicon() {
		return getWebView().getFavicon();
	}

	public int getProgress() {
		return getWebView().getProgress();
	}

	public int getContentHeight() {
		return getWebView().getContentHeight();
	}

	/**
	 * Nothing in the frame calls onPause or onResume on its own, so the host must relay its
	 * lifecycle here.
	 */
	public void onPause() {
		getWebView().onPause();
	}

	public void onResume() {
		getWebView().onResume();
	}

	@Deprecated
	public void freeMemory() {
		getWebView().freeMemory();
	}

	/**
	 * With includeDiskFiles false only the in-memory cache is cleared; the cache is shared by
	 * every web view in the process.
	 */
	public void clearCache(boolean includeDiskFiles) {
		getWebView().clearCache(includeDiskFiles);
	}

	public void clearFormData() {
		getWebView().clearFormData();
	}

	public void clearHistory() {
		getWebView().clearHistory();
	}

	public void setFindListener(WebView.FindListener listener) {
		getWebView().setFindListener(listener);
	}

	@Deprecated
	public boolean showFindDialog(String text, boolean showIme) {
		return getWebView().showFindDialog(text, showIme);
	}

	public WebViewClient getWebViewClient() {
		return getWebView().getWebViewClient();
	}

	public void setWebViewClient(WebViewClient client) {
		getWebView().setWebViewClient(client);
	}

	public WebViewRenderProcess getWebViewRenderProcess() {
		return getWebView().getWebViewRenderProcess();
	}

	/**
	 * Client callbacks are delivered on the given executor; the single-argument overload below
	 * leaves the choice of thread to the web view.
	 */
	public void setWebViewRenderProcessClient(Executor executor, WebViewRenderProcessClient webViewRenderProcessClient) {
		getWebView().setWebViewRenderProcessClient(executor, webViewRenderProcessClient);
	}

	public WebViewRenderProcessClient getWebViewRenderProcessClient() {
		return getWebView().getWebViewRenderProcessClient();
	}

	public void setWebViewRenderProcessClient(WebViewRenderProcessClient webViewRenderProcessClient) {
		getWebView().setWebViewRenderProcessClient(webViewRenderProcessClient);
	}

	public void setDownloadListener(DownloadListener listener) {
		getWebView().setDownloadListener(listener);
	}

	public WebChromeClient getWebChromeClient() {
		return getWebView().getWebChromeClient();
	}

	public void setWebChromeClient(WebChromeClient client) {
		getWebView().setWebChromeClient(client);
	}

	@Deprecated
	public void setPictureListener(WebView.PictureListener listener) {
		getWebView().setPictureListener(listener);
	}

	/**
	 * The annotation only silences the lint warning. The object is exposed to page script under
	 * the given name and takes effect after the next page load.
	 */
	@SuppressLint("JavascriptInterface")
	public void addJavascriptInterface(Object object, String name) {
		getWebView().addJavascriptInterface(object, name);
	}

	public void removeJavascriptInterface(String name) {
		getWebView().removeJavascriptInterface(name);
	}

	public WebSettings getSettings() {
		return getWebView().getSettings();
	}

	@Deprecated
	public void setMapTrackballToArrowKeys(boolean setMap) {
		getWebView().setMapTrackballToArrowKeys(setMap);
	}

	/**
	 * The requested priority applies to the child's renderer process; with waivedWhenNotVisible
	 * true it is dropped while the view is hidden.
	 */
	public void setRendererPriorityPolicy(int rendererRequestedPriority, boolean waivedWhenNotVisible) {
		getWebView().setRendererPriorityPolicy(rendererRequestedPriority, waivedWhenNotVisible);
	}

	public int getRendererRequestedPriority() {
		return getWebView().getRendererRequestedPriority();
	}

	public boolean getRendererPriorityWaivedWhenNotVisible() {
		return getWebView().getRendererPriorityWaivedWhenNotVisible();
	}

	public TextClassifier getTextClassifier() {
		return getWebView().getTextClassifier();
	}

	public void setTextClassifier(TextClassifier textClassifier) {
		getWebView().setTextClassifier(textClassifier);
	}

	public Looper getWebViewLooper() {
		return getWebView().getWebViewLooper();
	}

	/**
	 * An overload of setLayoutParams, not an override: a call whose argument is statically an
	 * AbsoluteLayout.LayoutParams lands here and resizes the child, replacing the MATCH_PARENT
	 * params from init. Any other LayoutParams still go to the frame itself.
	 */
	public void setLayoutParams(AbsoluteLayout.LayoutParams params) {
		getWebView().setLayoutParams(params);
	}
}
