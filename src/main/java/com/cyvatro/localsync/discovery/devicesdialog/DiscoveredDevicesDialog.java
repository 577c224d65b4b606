package com.cyvatro.localsync.discovery.devicesdialog;

import android.app.Activity;

import com.cyvatro.android.R;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.localsync.discovery.DiscoveredDevice;

/**
 * The list of devices found by local sync discovery. create builds the dialog without showing
 * it; the caller shows it when the first device arrives and adds each device with addItem.
 */
public class DiscoveredDevicesDialog {

    public interface Listener {
        void deviceSelected(String deviceUid);

        void retry();
    }

    public SPDialog dialog;
    public DiscoveredDeviceListAdapter adapter;

    /**
     * Picking a row closes the dialog and hands the device's uid to the listener. The refresh
     * button closes it and asks the listener to run discovery again.
     */
    public void create(Activity activity, final Listener listener) {
        adapter = new DiscoveredDeviceListAdapter(activity);
        dialog = new SPDialog(activity);
        dialog.setUseSPIcon(false);
        dialog.setTitle(activity.getString(R.string.local_sync));
        dialog.setItems(adapter, (parent, view, position, id) -> {
            DiscoveredDevice device = adapter.getItem(position);
            if (device != null) {
                listener.deviceSelected(device.getUid());
            }
        });
        dialog.setNeutralButton(activity.getString(R.string.localsync_refresh_devices), v -> listener.retry());
        dialog.setPositiveButton(activity.getString(R.string.close), null);
    }

    public void addItem(DiscoveredDevice device) {
        adapter.add(device);
    }
}
