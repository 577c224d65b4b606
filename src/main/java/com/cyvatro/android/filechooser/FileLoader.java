/*
 * Loads a list of files in the background for a path, in one of two modes. Mode 0 lists the path's
 * visible subdirectories and then its visible files, each group sorted by name with a collator.
 * Mode 1 walks the tree depth-first and collects entries whose lowercased names end with ext,
 * showing the folder being scanned in the activity title. A FileObserver on the path reloads the
 * list when its contents change. onStartLoading delivers the cached mData, starts watching and
 * forces a load when needed. onStopLoading sets dismiss to halt a running search, and onReset also
 * stops the observer and drops the cache.
 */
package com.cyvatro.android.filechooser;

import android.app.Activity;
import android.os.FileObserver;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.SortKt;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileLoader extends AsyncTaskLoader<List<File>> {

	/**
	 * Held weakly so a running load does not keep the activity alive.
	 */
	public final WeakReference<Activity> context;

	public final String mPath;

	public int mode = 0;
	public String ext = null;
	/**
	 * Set by onStopLoading and cleared by onStartLoading. FindDB checks it on entry, so a search
	 * stops descending once loading stops.
	 */
	public boolean dismiss = false;
	
	public final Comparator<File> sComparator = new Comparator<File>() {
		public final Collator collator = SortKt.getCollator();
		@Override
		public int compare(File file1, File file2) {
			return collator.compare(file1.getName(), file2.getName());
		}
	};

	public final FileFilter sFileFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			final String fileName = file.getName();
			// Names are lowercased with the app locale and ext was lowercased in the constructor,
			// so matching ignores case. For example, "Data.KDB" matches ext "kdb".
			return file.isFile() && !file.isHidden() && (ext == null || fileName.toLowerCase(CyvaTroApp.getLocale()).endsWith(ext));
		}
	};

	public final FileFilter sDirFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			final String fileName = file.getName();
			return file.isDirectory() && !file.isHidden();
		}
	};
	
	public FileObserver mFileObserver;
	public List<File> mData;
	public FileLoader(Activity context, String mPath) {
		super(context);
		this.context = new WeakReference<Activity>(context);
		this.mPath = mPath;
	}

	public FileLoader(Activity context, String mPath, String ext, int mode) {
		super(context);
		this.context = new WeakReference<Activity>(context);
		this.ext = ext;
		if(ext != null) {
			// Lowercased once here so all three filters can compare it with lowercased names.
			this.ext = this.ext.toLowerCase(CyvaTroApp.getLocale());
		}
		this.mode = mode;
		this.mPath = mPath;
	}

	
	public String title = null;
	public File currFile = null;
	/**
	 * Unlike sFileFilter, this filter does not require a regular or non-hidden file, so a
	 * directory whose name ends with ext is collected as well.
	 */
	public final FileFilter dbFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			final String fileName = file.getName().toLowerCase(CyvaTroApp.getLocale());
			return (fileName.endsWith(ext));
		}
	};
	
	/**
	 * Runs on the loader's background thread. The title update is therefore posted to the UI
	 * thread, while matches are appended to data in listFiles order, unsorted.
	 */
	public final void FindDB(File currfolder, List<File> data) {
		if(dismiss) {
			return;
		}
		// Stored in a field read by the posted runnable, so the title shows whichever folder is
		// current when that runnable runs.
		currFile = currfolder;
		context.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String currentFolder = currFile.getName();
				if(!TextUtils.isEmpty(currentFolder)) {
					context.get().setTitle(context.get().getString(R.string.search) + ": " + currentFolder);
				}
			}});

		File[] filtered = currfolder.listFiles(dbFilter);
		// listFiles returns null for a path that is not a readable directory, so such folders add
		// nothing.
		if (filtered != null) {
			for (final File file: filtered) {
				if (file == null) {continue;}
				if (file.exists()) {
					data.add(file);
				}
			}
		}

		File[] dirs = currfolder.listFiles(sDirFilter);
		if (dirs != null) {
			for (final File f: dirs) {
				if (f == null) {continue;}
				if (f.exists()) {
					FindDB(f, data);
				}
			}
		}
	}

	@Override public List<File> loadInBackground() {
		List<File> entries = new ArrayList<File>();
		
		try {
			// Directories come first and files after, each sorted by the collator.
			if (mode == 0) {
				File sdDir = new File(mPath);

				File[] dirs = sdDir.listFiles(sDirFilter);
				if (dirs != null && dirs.length > 0) {
					Arrays.sort(dirs, sComparator);
					Collections.addAll(entries, dirs);
				}else {
					System.err.println("Dirs list are empty");
				}

				File[] files = sdDir.listFiles(sFileFilter);
				if (files != null && files.length > 0) {
					Arrays.sort(files, sComparator);
					Collections.addAll(entries, files);
				}else {
					System.err.println("Files list are empty");
				}
			}else if(mode == 1) {
				// Saved so the title can be restored once the search has overwritten it with
				// folder names.
				title = context.get().getTitle().toString();
				// With a null or empty ext, mode 1 returns an empty list and no search runs.
				if(TextUtils.isEmpty(ext)) {return entries;}
				
				File f = new File(mPath);
				if(f.exists()) {
					FindDB(f, entries);
				}
				
				context.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						context.get().setTitle(title);
					}});
			}
		}catch (Exception ex) {
			SpLog.logException(ex);
		}
		return entries;
	}

	//New data have been loaded
	@Override
	public void deliverResult(List<File> data) {
		// A reset loader discards the result instead of caching it.
		if (isReset()) {
			onReleaseResources(data);
			return;
		}

		List<File> oldData = mData;
		mData = data;

		// Only a started loader passes data to its callbacks. Otherwise the result stays in mData
		// until the next onStartLoading.
		if (isStarted()) {
			super.deliverResult(data);
		}

		if (oldData != null && oldData != data) {
			onReleaseResources(oldData);
		}
	}

	@Override
	public void onStartLoading() {
		dismiss = false;
		if (mData != null) {
			deliverResult(mData);
		}
		if (mFileObserver == null) {
			// Created once and watches mPath only, not its subfolders. Each event calls
			// onContentChanged, which reloads a started loader or marks the change as pending.
			mFileObserver = new FileObserver(mPath, FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF) {
				@Override
				public void onEvent(int event, String path) {
					onContentChanged();
				}
			};
		}
		mFileObserver.startWatching();
		// Reloads when a change arrived while stopped, or when nothing is cached yet.
		if (takeContentChanged() || this.mData == null) {
			forceLoad();
		}
	}

	@Override
	public void onStopLoading() {
		dismiss = true;
		cancelLoad();
	}

	@Override
	public void onReset() {
		// Stops first, so dismiss is set and any running load is cancelled before the observer and
		// cache are dropped.
		onStopLoading();
		if (mFileObserver != null) {
			mFileObserver.stopWatching();
			mFileObserver = null;
		}
		if (mData != null) {
			onReleaseResources(mData);
			mData = null;
		}
	}

	@Override
	public void onCanceled(List<File> data) {
		super.onCanceled(data);

		onReleaseResources(data);
	}

	/**
	 * Ignores the given list; a list of files holds nothing to release, and the observer is
	 * stopped in onReset.
	 */
	public void onReleaseResources(List<File> data) {
	}
}
