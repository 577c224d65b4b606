/*
 * Applies developer options carried as extras on an Intent. Each extra, when present, turns on a
 * setting, enables crash logging to a path, exports the database or sets a server name. Dagger
 * fills the five public fields after the empty constructor, so processDeveloperIntent must only be
 * called on an injected instance.
 */
package com.cyvatro.android.activity.frw;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.callbacks.LegacyJSAutofil;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.misc.AppUtils;
import com.cyvatro.android.misc.ExportUtils;
import com.cyvatro.android.misc.tracker.CrashReportHandler;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spc.api.ifc.SpcException;

import java.io.File;

import javax.inject.Inject;

import okhttp3.OkUrlFactory;

public class DeveloperTools {
	@Inject public Application context;
	@Inject public AppUtils appUtils;
	@Inject public ExportUtils exportUtils;
	@Inject public SettingsPref settingsPref;
	@Inject public SpcManager spcManager;

	@Inject
	public DeveloperTools() {}

	public void processDeveloperIntent(Intent intent) throws SpcException {
		// Assigned every time, so an intent without this extra sets the static URL back to null.
		LegacyJSAutofil.remoteDetectorJSUrl = intent.getStringExtra("autofill_remote_detecor_url");
		if (!TextUtils.isEmpty(intent.getStringExtra("log_path"))){
			CrashReportHandler.setupCrashHandler(context,true, intent.getStringExtra("log_path"));
		}

		// Only presence is checked, so any string value, even an empty one, triggers the export.
		if(intent.getStringExtra("export_database") != null){
			exportUtils.databaseExport(context);
		}

		if(intent.getBooleanExtra("consistency_check", false)) {
			settingsPref.getCheckConsistencyPreference().set(true);
		}

		String dlurl = null;
		if(intent.getBooleanExtra("traffic_monitor", false)) {
			settingsPref.getTrafficMonitorPreference().set(true);
			OkUrlFactory.getFactory().setTrustedManager();
		}

		if(intent.getBooleanExtra("switch_favicon_loading_mode", false)) {
			// Toggles rather than sets, so sending the extra on two intents in a row restores the
			// original mode.
			settingsPref.getFaviconLoadingPreference().set(!settingsPref.getFaviconLoadingPreference().get());
		}

		if (intent.getData() != null) {
			dlurl = intent.getData().toString();
		}

		// A data URI is read as a server name. On the first pass with an existing database file,
		// the intent is marked restarted and the app data is cleared and restarted. The relaunched
		// intent carries restarted=true, so it reaches setServerName instead of clearing again.
		if(dlurl != null) {
			File file = new File(SPDBManager.getPath(context));
			if(file.exists() && !intent.getBooleanExtra("restarted", false)) {
			    intent.putExtra("restarted", true);
                appUtils.clearApplicationDataAndRestart(intent, false);
			} else {
                spcManager.setServerName(dlurl);
			}
		}
	}
}
