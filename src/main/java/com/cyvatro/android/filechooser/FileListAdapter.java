/*
 * Binds a list of File objects to list rows, showing each file's name and its absolute path. The
 * list is replaced as a whole by setListItems or emptied by clear, and both notify attached views
 * so they redraw. getView recycles rows passed back by the list view.
 */
package com.cyvatro.android.filechooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eset.passwordmanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter{

	/**
	 * setListItems swaps this reference for the caller's list, so after that call the adapter and
	 * the caller share one list.
	 */
	public List<File> mData = new ArrayList<File>();
	public Context context = null;
	public final LayoutInflater mInflater;

	public FileListAdapter(Context context, String ext) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);

	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id names the same file only while the list stays
		// unchanged.
		return position;
	}

	@Override
	public File getItem(int position) {
		return mData.get(position);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public void setListItems(List<File> list) {
		mData = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//Zobrazi list subory a adresarov
		
		View rowView = convertView;
        // A recycled row already has the right layout, so inflation happens only when the list
        // view has none to reuse.
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.file, null);
        }
        TextView displayText = rowView.findViewById(com.daimajia.easing.R.id.text);
        TextView path = rowView.findViewById(R.id.text1);

        File current = getItem(position);
        
        displayText.setText(current.getName());
        path.setText(current.getAbsolutePath());

        return rowView;
	}
}
