/*
 * Reads the autofill framework's event history to find which saved login the user last picked for
 * a package. It relies on the package name that makeFillResponse put into the client state and on
 * the numeric dataset ids it assigned. Before API 28 the client state belongs to the history as a
 * whole; from 28 on, each event carries its own.
 */
package com.cyvatro.android.autofill.apis.oreo;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.service.autofill.FillEventHistory;
import android.service.autofill.FillEventHistory.Event;
import android.text.TextUtils;

import com.cyvatro.android.autofill.HistoryFillEvent;
import com.cyvatro.android.autofill.apptools.PkgInfo;

import java.util.List;

@TargetApi(26)
public class HistoryTools {

    /**
     * Returns the newest event only when it is a dataset selection; an older selection behind a
     * newer event of another type is ignored.
     */
    public static FillEventHistory.Event getLatestFillEventHistory(FillEventHistory fillEventHistory) {
        if (fillEventHistory == null)
            return null;
        List<FillEventHistory.Event> events = fillEventHistory.getEvents();
        if (events == null || events.isEmpty())
            return null;
        Event latest = events.get(events.size() - 1);
        if (latest.getType() == Event.TYPE_DATASET_SELECTED)
            return latest;

        return null;
    }

    public static HistoryFillEvent getHistoryFillEvent(PkgInfo pkgInfo, FillEventHistory fillEventHistory) {

        if (fillEventHistory == null) {
            return null;
        }

        // On older platforms there is one shared client state, so only the newest event is
        // examined and only if the package matches; a mismatch falls through to null.
        if (Build.VERSION.SDK_INT < 28) {
            Bundle bundle = fillEventHistory.getClientState();
            if (bundle == null) {
                return null;
            }

            String pkg = bundle.getString("pkg");

            if (pkgInfo.getPkgName().equals(pkg)) {
                Event latest = getLatestFillEventHistory(fillEventHistory);
                if (latest == null) {
                    return null;
                }
                String datasetId = latest.getDatasetId();
                // isDigitsOnly rejects ids that are empty or signed, so only ids set from item ids
                // become a HistoryFillEvent.
                if (!TextUtils.isEmpty(datasetId) && TextUtils.isDigitsOnly(datasetId)) {
                    return new HistoryFillEvent(Integer.parseInt(datasetId));
                } else {
                    return null;
                }
            }
        } else {
            List<Event> events = fillEventHistory.getEvents();
            if (events == null)
                return null;

            // Walks newest first: the first selection event whose own client state names this
            // package and has a numeric id wins, and events without client state are skipped.
            for (int i = events.size() - 1; i >= 0; i--) {
                Event event = events.get(i);
                Bundle bundle = event.getClientState();
                if (bundle == null)
                    continue;

                if (event.getType() == Event.TYPE_DATASET_SELECTED) {
                    String pkg = bundle.getString("pkg");
                    if (pkgInfo.getPkgName().equals(pkg)) {
                        String datasetId = event.getDatasetId();
                        if (!TextUtils.isEmpty(datasetId) && TextUtils.isDigitsOnly(datasetId)) {
                            return new HistoryFillEvent(Integer.parseInt(datasetId));
                        }
                    }
                }
            }
        }


        return null;
    }

    /**
     * The "pkg" key must match the one read in getHistoryFillEvent.
     */
    public static Bundle getBundle(PkgInfo pkgInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("pkg", pkgInfo.getPkgName());
        return bundle;
    }
}
