package com.cyvatro.localsync.discovery.devicesdialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatro.android.R;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.localsync.discovery.DiscoveredDevice;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Rows of found devices: the platform icon and the device name.
 */
public class DiscoveredDeviceListAdapter extends ArrayAdapter<DiscoveredDevice> {

    @Inject
    public SPItemsDrawables spitemDrawables;

    public DiscoveredDeviceListAdapter(Context context) {
        super(context, R.layout.simple_list_item_with_icon, android.R.id.text1, new ArrayList<DiscoveredDevice>());
        InjectorKt.getAppInjector(context).inject(this);
    }

    /**
     * super.getView inflates or reuses the row; the icon and name are set again for every row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        DiscoveredDevice device = getItem(position);
        TextView textView = rowView.findViewById(android.R.id.text1);
        ImageView imageView = rowView.findViewById(R.id.imageView);
        imageView.setImageDrawable(spitemDrawables.getAppAccountType(getContext(), device.getIcon()));
        textView.setText(device.getName());
        return rowView;
    }
}
