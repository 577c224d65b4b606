/*
 * Runs device-to-device sync over Wi-Fi from an Activity. doLocalSync checks that the active
 * network is Wi-Fi, shows a blocking wait dialog titled with the network name and device address,
 * and starts device discovery. Found devices fill a list dialog, and choosing one calls localSync.
 * localSync holds the discovery visibility block for the whole sync, runs the sync in a background
 * task with a dialog, and maps the outcome to a toast or an alert. Each retry or refresh calls
 * doLocalSync again from a UI callback, so retries start over rather than nest.
 */
package com.cyvatro.android.sync;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.eset.passwordmanager.R;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.async.AsyncTaskWithDialog;
import com.cyvatro.android.dbincompatible.DatabaseIncompatibleDialog;
import com.cyvatro.android.dialogs.AsyncTaskDialog;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spc.api.ifc.SpcSyncException;
import com.cyvatro.android.spc.api.model.SpcConnectionStatus;
import com.cyvatro.localsync.discovery.DiscoveredDevice;
import com.cyvatro.localsync.discovery.Discovery;
import com.cyvatro.localsync.discovery.devicesdialog.DiscoveredDevicesDialog;

import io.reactivex.disposables.Disposable;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LocalSync extends BaseSync {

	/**
	 * These fields are set by injection after construction, so they are still null inside the
	 * constructor.
	 */
	@Inject
	public SpcManager spcManager;

	@Inject
	public Connection connection;

	@Inject
	public Discovery discovery;

	@Inject
	public WifiManager wifiMgr;

	@Inject
	public LocalSync() {
	}

	public void doLocalSync(final Activity activity) {

		NetworkInfo networkInfo = connection.getNetworkInfo();
		// A null NetworkInfo means there is no active network. Together with the type check,
		// mobile data also stops here with an alert, before any dialog or discovery starts.
		if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {

			SpLog.logError(connection.getNetworkInfo());

			SpDialogs.showAlert(2,
					activity.getResources().getString(R.string.error),
					activity.getResources().getString(R.string.wifi_unavailable),
					activity);
			return;
		}

        String wifiName = wifiMgr.getConnectionInfo().getSSID();
        String deviceIP = discovery.getIp();
        // Used only as the wait-dialog title, as the SSID and the IP joined by "; ".
        final String deviceInfo = wifiName + "; " + deviceIP;

        final DiscoveredDevicesDialog discoveredDevicesDialog = new DiscoveredDevicesDialog();

        discoveredDevicesDialog.create( activity, new DiscoveredDevicesDialog.Listener() {
            @Override
            public void deviceSelected( String deviceUid ) {
                localSync( activity, deviceUid );
            }

            @Override
            public void retry() {
                doLocalSync( activity );
            }
        });

        final AsyncTaskDialog waitDialog = new AsyncTaskDialog( activity );
        waitDialog.setTitle( deviceInfo );
        waitDialog.setCancelable( false );
        waitDialog.show();

        discovery.startDiscovery( new Discovery.BacklogListener() {
            @Override
            public void onFound( final DiscoveredDevice device ) {
                // Views must be touched on the UI thread, so each discovery result is posted to
                // the Activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first found device still sees the wait dialog showing, so the
                        // switch to the list dialog happens once; later devices are just appended.
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                            discoveredDevicesDialog.dialog.show();
                        }
                        discoveredDevicesDialog.addItem( device );
                    }
                });
            }

            @Override
            public void onFinish() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                        // A non-empty result stays in the list dialog that is already visible;
                        // only an empty result opens the not-found dialog with its refresh button.
                        if (discovery.isDeviceListEmpty()) {
                            SPDialog dialog = new SPDialog(activity);
                            dialog.setUseSPIcon(false);
                            dialog.setStyle(3);
                            dialog.setTitle(activity.getString(R.string.sync_unsuccessful));
                            dialog.setMessage(activity.getString(R.string.devices_not_found, activity.getString(R.string.app_name)));
                            dialog.setNeutralButton(activity.getString(R.string.localsync_refresh_devices), new View.OnClickListener() {
                                @Override
                                public void onClick( View v ) {
                                    doLocalSync(activity);
                                }
                            });

                            dialog.setPositiveButton(activity.getResources().getString(R.string.close), null);
                            dialog.show();
                        }
                    }
                });
            }
        });
    }

    public final void localSync( final Activity activity, final String uid ) {

        // Taken before the network check, so both exits must dispose it: the early return below
        // and the end of onPostExecute.
        final Disposable blockVisibility = discovery.blockVisibility();

        if (!connection.isConnection() || !connection.isWiFi()) {

            SpLog.logError(connection.getNetworkInfo());

            SpDialogs.showAlert(2,
                    activity.getResources().getString(R.string.error),
                    activity.getResources().getString(R.string.wifi_unavailable),
                    activity);
            blockVisibility.dispose();
            return;
        }

        new AsyncTaskWithDialog(activity) {
            // Set on the background thread and read in onPostExecute, where a non-null value takes
            // priority over the returned code.
            private SpcException spcException;

            @Override
            public Object doInBackground( Object... arg0 ) {
                final SPDBManager db = getSpAppManager().getSpdbManager();

                try {
                    SpcConnectionStatus connectionStatus = spcManager.getConnectionStatus();
                    // A DISCONNECTED status skips the sync. If reading the status fails, the error
                    // is only logged and the sync is attempted anyway.
                    if (connectionStatus == SpcConnectionStatus.DISCONNECTED) {
                        // -1 ends up as the unexpected error alert
                        return -1;
                    }
                } catch (SpcException e1) {
                    SpLog.logException(e1);
                }

                try {
                    // An SpcException here leaves null as the result and is kept for
                    // onPostExecute.
                    return wrappedSharedSync(() -> spcManager.startLocalSyncSynchronize(activity, uid, db));
                } catch (SpcException e) {
                    spcException = e;
                }
                return null;
            }

            @Override
            public void onPostExecute( Object result ) {
                super.onPostExecute( result );
                final Integer spcCode = (Integer) result;

                if (spcException != null) {
                    // These two return values get a retry toast instead of an alert. For all other
                    // values, lastSpcCode decides between the incompatible-database dialog and the
                    // generic alert.
                    if (spcException.getSpcRet() == 8 || spcException.getSpcRet() == 6) {
                        SpDialogs.showToast(activity, activity.getResources().getString(R.string.sync_failed_try_again), true, SpDialogs.ToastStyle.ERROR);
                    } else {
                        int lastSpcCode = spcException.getLastSpcCode();
                        if (lastSpcCode == 9157 || lastSpcCode == 9161) {
                            // The incompatible-database dialog needs both a matching last code and
                            // a sync exception that reports the database as incompatible; any
                            // other exception with those codes gets the generic alert.
                            if (spcException instanceof SpcSyncException && !((SpcSyncException) spcException).isDbCompatible()) {
                                DatabaseIncompatibleDialog.showDBIncompatibleDialog(activity, null);
                            } else {
                                SpDialogs.showAlertForSpcException(spcException, activity);
                            }
                        } else {
                            SpDialogs.showAlertForSpcException(spcException, activity);
                        }
                    }
                } else if (spcCode != null && spcCode != -1) {
                    // In debug builds the code is appended to the message, e.g. 9252 adds "
                    // (9252)". Codes outside the three cases below show nothing.
                    String spcCodeMsg = CyvaTroApp.DEBUG ? " (" + spcCode + ")" : "";

                    switch (spcCode.intValue()) {
                        case 9250:
                        case 9252:
                        case 9253:
                            SpDialogs.showToast(activity, activity.getResources().getString(R.string.err9250_msg) + spcCodeMsg, true, SpDialogs.ToastStyle.SUCCESS);
                            break;
                    }
                }else{
                    // Reached for -1 from a disconnected status and for a null result with no
                    // exception; both show the unexpected-error alert.
                    SpDialogs.showAlert(2,
						activity.getResources().getString(R.string.error),
						activity.getResources().getString(R.string.unexpected_error_try_again),
						activity);}
                // Runs for every outcome of the task, releasing the visibility block taken at the
                // start of localSync.
                blockVisibility.dispose();
            }
        }.execute();
    }
}
