/*
 * Shows a folder's contents, or the results of a search, in a list fed by a FileLoader. A tap
 * passes the file to the host activity through Callbacks, and a long press offers to delete it.
 * The factory methods store the path as an argument and set the static ext and mode, which
 * onCreateLoader reads later. Because those two fields are static, every instance shares them and
 * the latest factory call wins. onActivityCreated starts loader 0, onLoadFinished fills the
 * adapter and styles the list, and onLoaderReset empties it.
 */
package com.cyvatro.android.filechooser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.eset.passwordmanager.R;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.SpDialogs;

import java.io.File;
import java.util.List;

public class FileListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<File>> {

	/**
	 * Shared by all instances. When null, onCreateLoader builds a plain folder-listing loader.
	 */
	public static String ext = null;
	/**
	 * Passed to FileLoader, where 0 lists one folder and 1 searches the tree below the path.
	 */
	public static int mode = 0;

	public String mPath;
	public FileListAdapter mAdapter;
	public Callbacks mListener;
	public FileLoader loader = null;

	public FileListFragment() {
	}

	public static FileListFragment newSearchInstance(String path, String ext, int mode) {
		// newInstance resets ext and mode, so they must be set after that call, as they are here.
		FileListFragment df = newInstance(path);
		FileListFragment.ext = ext;
		FileListFragment.mode = mode;
		return df;
	}
	
	public static FileListFragment newInstance(String path) {
		FileListFragment df = new FileListFragment();
		ext = null;
		mode = 0;
		Bundle args = new Bundle();
		args.putString(FileChooserActivity.PATH, path);
		df.setArguments(args);
		return df;
	}

	/**
	 * Listener pre onFileSelected(File file)
	 */
	public interface Callbacks {
		public void onFileSelected(File file);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement Callbacks. A failed cast is rethrown with a message
			// naming the activity.
			mListener = (Callbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement FileListFragment.Callbacks");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept across configuration changes, so the adapter and mPath survive activity recreation.
		setRetainInstance(true);
		
		mAdapter = new FileListAdapter(getActivity(), ext);
		
		if (getArguments() != null) {
			mPath = getArguments().getString(FileChooserActivity.PATH);
		} else {
			// Used only when the fragment was created without arguments.
			mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		//Set fragment list adapter
		setListAdapter(mAdapter);
		// Shows the progress view until onLoadFinished reveals the list.
		setListShown(false);

		//Zavola loadFinished metodu => naplni list:
		getLoaderManager().initLoader(0, null, this);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		SpLog.log(FileListFragment.class.getSimpleName() + ".onListItemClick");
		FileListAdapter tempAdapter = (FileListAdapter) l.getAdapter();
		if (tempAdapter != null) {
			File file = tempAdapter.getItem(position);
			// Records the chosen file's path before the listener is told.
			mPath = file.getAbsolutePath();
			mListener.onFileSelected(file);
		}
	}
	
	@Override
	public Loader<List<File>> onCreateLoader(int id, Bundle args) {
		// Only a non-null ext selects the constructor that carries mode. Otherwise the loader
		// lists mPath in mode 0.
		if(ext != null) {
			loader = new FileLoader(getActivity(), mPath, ext, mode);
		} else {
			loader = new FileLoader(getActivity(), mPath);
		}
		return loader;
	}

	/**
	 * Naplni listView zoznamom
	 */
	@Override
	@SuppressLint("NewApi")
	public void onLoadFinished(Loader<List<File>> loader, List<File> data) {

		mAdapter.setListItems(data);
		// Animates the reveal only when the fragment is resumed. A result delivered earlier
		// appears without animation.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}

		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getActivity().getResources().getDisplayMetrics());

		getListView().setCacheColorHint(0);
		getListView().setVerticalFadingEdgeEnabled(true);
		getListView().setDivider(null);
		getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		getListView().setFastScrollEnabled(true);

		//Vymazanie suboru po dlhom stlaceni
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> a, View v, int index, long id) {
				// Final so the dialog's click handler, which runs later, can reach the chosen
				// file.
				final File temp = mAdapter.getItem(index);
				final SPDialog spd = new SPDialog(getActivity());
				spd.setStyle(1);
				spd.setTitle(getString(R.string.delete));
				spd.setMessage(getString(R.string.really_delete));
				spd.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// If the file itself cannot be deleted, the error toast is shown and
							// the companion folder is left alone.
							if (!temp.delete()) {
								SpDialogs.showToast(getActivity(), getString(R.string.could_not_delete_record), true, SpDialogs.ToastStyle.ERROR);
								return;
							}
							int dot = temp.getName().lastIndexOf(".");
							// A sibling named like the file without its last extension is removed
							// too. For example, "vault.db" also takes a folder or file "vault".
							// Names with no dot skip this step.
							File deletedir = dot < 0 ? null : new File(temp.getParentFile(), temp.getName().substring(0, dot));
							if(deletedir != null && deletedir.exists()) {recursiveDelete(deletedir);}
							SpDialogs.showToast(getActivity(), getString(R.string.record_deleted), true, SpDialogs.ToastStyle.SUCCESS);
						} catch (Exception e) {
							SpLog.logException(e);
							SpDialogs.showToast(getActivity(), getString(R.string.could_not_delete_record), true, SpDialogs.ToastStyle.ERROR);
						}
					}
				});
				spd.show();
				return true;
			}
		});
	}
	
	
	/**
	 * Deletes children before their parent, because File.delete does not remove a directory that
	 * still has contents.
	 */
	public final void recursiveDelete(File f) {
		if(!f.exists()) {return;}
		if(f.isDirectory()) {
			for(File ff : f.listFiles()) {
				if(!ff.exists()) {continue;}
				if(ff.isDirectory()) {
					recursiveDelete(ff);
				}
				// When ff is a directory, the recursive call has already emptied it, so this
				// delete can remove it.
				ff.delete();
			}
		}
		f.delete();
	}

	@Override
	public void onLoaderReset(Loader<List<File>> loader) {
		// Drops the files of the loader being reset, so the adapter shows none of its data.
		mAdapter.clear();
	}
}
