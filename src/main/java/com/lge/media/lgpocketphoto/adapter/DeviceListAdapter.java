/*
 * Supplies the rows of a Bluetooth device list, one per DeviceModel, showing its name and address
 * in the row layout passed to the constructor. setList keeps a copy of the given list, so later
 * changes to the caller's list appear only after setList is called again. setList does not notify
 * the ListView itself.
 */
package com.lge.media.lgpocketphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.model.DeviceModel;

import java.util.ArrayList;

/**
 * Rows of the printers found or paired on the device connect screen.
 */
public class DeviceListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private int mResource;
    private ArrayList<DeviceModel> mItems = new ArrayList<DeviceModel>();

    public DeviceListAdapter(Context context, int resource, ArrayList<DeviceModel> items) {
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        setList(items);
    }

    public void setList(ArrayList<DeviceModel> items) {
        // A null list becomes empty, so getCount returns 0 instead of failing.
        mItems = items == null ? new ArrayList<DeviceModel>() : new ArrayList<DeviceModel>(items);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Past the end this returns null, while getView expects a valid position.
        return position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused when the list offers one. The layout must contain id_name and
            // id_address views.
            convertView = mInflater.inflate(mResource, parent, false);
        }
        DeviceModel item = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.id_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.id_address)).setText(item.getAddress());
        return convertView;
    }
}
