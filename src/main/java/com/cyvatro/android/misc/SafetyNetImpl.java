/*
 * Wraps the SafetyNet client for two checks: Safe Browsing lookups of URLs and a scan of installed
 * apps through Verify Apps. The static initializer creates one shared client when Play Services is
 * present and starts Safe Browsing, and any failure there calls shutdown, which nulls that field.
 * checkUrl and loadGooglesBlackListIfPossible both read the static field, so after a shutdown
 * checkUrl approves every URL and the app scan does nothing. URL verdicts go into a shared cache
 * written by callers and task listeners alike, and results reach callers only through callbacks or
 * the passed list, usually after the method has returned.
 */
package com.cyvatro.android.misc;

import android.util.Base64;

import com.eset.passwordmanager.R;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.HarmfulAppsData;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.SpEndpoints;
import com.cyvatro.android.logging.SpLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SafetyNetImpl {

    /**
     * Verdict per exact URL string: true means approved, false means a lookup reported threats. It
     * is wrapped in Collections.synchronizedMap because both checkUrl and the task listeners it
     * registers write to it, and 150 is the capacity argument.
     */
    public static Map<String,Boolean> cache = Collections.synchronizedMap(new LRUMap<String,Boolean>(150));

    /**
     * Null when Play Services is absent, when creation failed, or after shutdown; checkUrl and
     * loadGooglesBlackListIfPossible test it on entry.
     */
    public static SafetyNetClient safetyNet;

    static {
        // Runs once, the first time the class is used; without Play Services the client stays
        // null.
        if (CyvaTroApp.isGooglePlayServicesAvailable(CyvaTroApp.getAppContext())) {
            try {
                safetyNet = SafetyNet.getClient(CyvaTroApp.getAppContext());
                // Initialisation is asynchronous, and on failure both listeners below can run, so
                // shutdown may be called twice; the second call finds safetyNet null and only
                // logs.
                safetyNet.initSafeBrowsing()
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                if (e instanceof ApiException) {
                                    // An ApiException carries a numeric status code, which
                                    // CommonStatusCodes turns into a readable name.
                                    SpLog.logError("\"SafetyNet.Error: " + CommonStatusCodes.getStatusCodeString(((ApiException) e).getStatusCode()));
                                } else {
                                    SpLog.logError("SafetyNet.Error: " + e.getMessage());
                                }
                                shutdown();
                            }
                        })
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isComplete()) {
                                    if (!task.isSuccessful()) {
                                        // An error occurred during initialization.
                                        SpLog.logError("SafetyNet: Unable to start");
                                        shutdown();
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                // A synchronous exception from getClient or initSafeBrowsing also clears the
                // client.
                shutdown();
            }
        }
    }

    /**
     * Errors from shutdownSafeBrowsing are swallowed and the field is nulled regardless, so
     * repeated calls just log and null it again.
     */
    public static void shutdown() {
        SpLog.logError("shutdown SafetyNetClient");
        if (safetyNet != null) {
            try {
                safetyNet.shutdownSafeBrowsing();
            } catch (Exception ignore) {
            }
        }
        safetyNet = null;
    }

    /**
     * Runs callbackFailed only when a lookup finds threats or the cache holds false for url; every
     * other path (no client, known endpoint, cancellation, service failure, exception) runs
     * callbackOk and caches true.
     */
    public static void checkUrl(final String url, final Runnable callbackOk, final Runnable callbackFailed) {
        if (safetyNet != null) {
            try {
                // A cache hit answers on the calling thread without contacting the service; for
                // example a URL whose earlier lookup found threats is cached false, so a second
                // call runs callbackFailed at once.
                Boolean isUrlOK = cache.get(url);
                if (isUrlOK != null) {
                    if (isUrlOK) {
                        callbackOk.run();
                    } else {
                        callbackFailed.run();
                    }
                    return;
                }

                // known endpoint: skip the online check and approve the url directly
                if (SpEndpoints.getInstance().isEndpoint(url)) {
                    cache.put(url, true);
                    callbackOk.run();
                    return;
                }

                // The string resource is Base64-decoded as UTF-8 and passed as the lookup key,
                // with 4 and 5 as the requested threat types. The call returns immediately and the
                // verdict arrives later in one of the listeners.
                safetyNet.lookupUri(url, new String(Base64.decode(CyvaTroApp.getAppContext().getString(R.string.safety_net), Base64.DEFAULT), "UTF-8"), 4, 5)
                        .addOnCanceledListener(new OnCanceledListener() {
                            @Override
                            public void onCanceled() {
                                SpLog.log("SafetyNet: canceled!");
                                // A cancelled lookup counts as approval and is cached, so the URL
                                // is not looked up again while its entry remains.
                                cache.put(url, true);
                                callbackOk.run();
                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<SafetyNetApi.SafeBrowsingResponse>() {
                            @Override
                            public void onSuccess(SafetyNetApi.SafeBrowsingResponse sbResponse) {
                                // Indicates communication with the service was successful.
                                // Identify any detected threats.
                                if (sbResponse.getDetectedThreats().isEmpty()) {
                                    SpLog.log("SafetyNet: No threats found.");
                                    cache.put(url, true);
                                    callbackOk.run();
                                } else {
                                    SpLog.log("SafetyNet: Threats found!");
                                    cache.put(url, false);
                                    callbackFailed.run();
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Error communicating with the service.
                                SpLog.log("SafetyNet: failed! " + e.toString());
                                // A service error approves the URL and caches that, so later calls
                                // reuse the approval instead of retrying; callbackOk runs before
                                // the error is logged.
                                cache.put(url, true);
                                callbackOk.run();
                                if (e instanceof ApiException) {
                                    SpLog.logError("\"SafetyNet.Error: " + CommonStatusCodes.getStatusCodeString(((ApiException) e).getStatusCode()));
                                } else {
                                    SpLog.logError("SafetyNet.Error: " + e.getMessage());
                                }
                            }
                        });
            } catch (Exception ignore) {
                // Synchronous exceptions, such as decoding the resource or building the request,
                // also fall back to approval.
                cache.put(url, true);
                callbackOk.run();
            }
        } else {
            // Without a client every URL is approved and cached as true.
            cache.put(url, true);
            callbackOk.run();
        }
    }


    /**
     * Replaces the contents of output with the package names of harmful apps, but only when Verify
     * Apps is already enabled. The list is changed later inside a task listener, not before this
     * method returns, and stays untouched when the scan fails or finds nothing.
     */
    public static void loadGooglesBlackListIfPossible(final List<String> output) {
        if (safetyNet != null) {
            try {

                // Requests the harmful-apps list; it is handed to MiscMethods.execute from the
                // completion listener below once the feature is confirmed enabled.
                final Runnable checkThread = new Runnable() {
                    @Override
                    public void run() {
                        safetyNet.listHarmfulApps()
                            .addOnCompleteListener(new OnCompleteListener<SafetyNetApi.HarmfulAppsResponse>() {
                                @Override
                                public void onComplete(Task<SafetyNetApi.HarmfulAppsResponse> task) {
                                    SpLog.logError("AppVerify: Received listHarmfulApps() result");

                                    if (task.isSuccessful()) {
                                        // Reached only after isSuccessful, so getResult returns
                                        // the response rather than throwing.
                                        SafetyNetApi.HarmfulAppsResponse result = task.getResult();
                                        result.getLastScanTimeMs();
                                        List<HarmfulAppsData> harmfulApps = result.getHarmfulAppsList();

                                        if (harmfulApps.isEmpty()) {
                                            SpLog.logError("AppVerify: There are no known potentially harmful apps installed.");
                                        } else {
                                            SpLog.logError("AppVerify: Potentially harmful apps are installed!");
                                            // Names are gathered in a temporary list first, so
                                            // output is cleared only once its replacement is
                                            // ready; with three harmful apps reported, output ends
                                            // up holding exactly those three package names and
                                            // nothing from before.
                                            List<String> tmpOutput = new ArrayList<>();
                                            for (HarmfulAppsData harmfulApp : harmfulApps) {
                                                tmpOutput.add(harmfulApp.apkPackageName);
                                                SpLog.logError("AppVerify: Information about a harmful app:");
                                                SpLog.logError("AppVerify:   APK: " + harmfulApp.apkPackageName);
                                                // Arrays.toString prints the hash bytes as signed
                                                // decimals, like "[12, -3, ...]", not as hex.
                                                SpLog.logError("AppVerify:   SHA-256: " + Arrays.toString(harmfulApp.apkSha256));
                                                SpLog.logError("AppVerify:   Category: " + harmfulApp.apkCategory);
                                            }
                                            output.clear();
                                            output.addAll(tmpOutput);
                                        }
                                    } else {
                                        // An error occurred. Call isVerifyAppsEnabled() to ensure
                                        // that the user has consented.
                                        SpLog.logError("AppVerify: An error occurred. Call isVerifyAppsEnabled() to ensure that the user has consented.");
                                    }
                                }
                            });
                    }
                };
                Runnable enableVerifyApps = new Runnable() {
                    @Override
                    public void run() {
                        safetyNet.enableVerifyApps()
                                .addOnCompleteListener(new OnCompleteListener<SafetyNetApi.VerifyAppsUserResponse>() {
                                    @Override
                                    public void onComplete(Task<SafetyNetApi.VerifyAppsUserResponse> task) {
                                        if (task.isSuccessful()) {
                                            SafetyNetApi.VerifyAppsUserResponse result = task.getResult();
                                            if (result.isVerifyAppsEnabled()) {
                                                SpLog.logError("AppVerify: The user gave consent to enable the Verify Apps feature.");
                                                MiscMethods.execute(checkThread);
                                            } else {
                                                SpLog.logError("AppVerify: The user didn't give consent to enable the Verify Apps feature.");
                                            }
                                        } else {
                                            SpLog.logError("AppVerify: A general error occurred.");
                                        }
                                    }
                                });
                    }
                };

                // Start of the asynchronous chain: query whether Verify Apps is enabled, then
                // scan.
                safetyNet.isVerifyAppsEnabled()
                .addOnCompleteListener(new OnCompleteListener<SafetyNetApi.VerifyAppsUserResponse>() {
                    @Override
                    public void onComplete(Task<SafetyNetApi.VerifyAppsUserResponse> task) {
                        if (task.isSuccessful()) {
                            SafetyNetApi.VerifyAppsUserResponse result = task.getResult();
                            if (result.isVerifyAppsEnabled()) {
                                SpLog.logError("AppVerify: The Verify Apps feature is enabled.");
                                MiscMethods.execute(checkThread);
                            } else {
                                // When disabled nothing is requested and output keeps its previous
                                // contents.
                                SpLog.logError("AppVerify: The Verify Apps feature is disabled.");
                            }
                        } else {
                            SpLog.logError("AppVerify: A general error occurred. " + task.getException().getMessage());
                        }
                    }
                });
            } catch (Throwable e) {
                // Only errors raised while setting up the calls land here; failures inside the
                // listeners happen later and are not caught by this block.
                SpLog.logException(e);
            }
        }
    }
}
