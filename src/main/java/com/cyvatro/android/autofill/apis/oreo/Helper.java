/*
 * Builds the responses that an Android autofill service hands back to the system from a list of
 * matched fields and saved logins. makeFillResponse groups fill values by target field with
 * getAutofillMap. It turns each login into a text value with getAutofillValue and a list row with
 * newDatasetPresentation, then emits one Dataset per row. When the app's package is not on the
 * allow list, a warning Dataset comes first. makeGetAllResponse and makeUnlockResponse instead
 * return an authentication-only response whose tap launches OreoUnlockActivity, which later
 * replies with a makeFillResponse or makeGetAllResponse result.
 */
package com.cyvatro.android.autofill.apis.oreo;

import android.app.PendingIntent;
import android.app.assist.AssistStructure;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.service.autofill.Dataset;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveRequest;
import android.text.TextUtils;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;
import android.widget.RemoteViews;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.autofill.AutofillPkgInfo;
import com.cyvatro.android.autofill.HistoryFillEvent;
import com.cyvatro.android.autofill.apptools.PkgInfo;
import com.cyvatro.android.autofill.apptools.PkgVerificationInfo;
import com.cyvatro.android.autofill.fillData.ElementFillValue;
import com.cyvatro.android.autofill.tools.AutofillHelperTools;
import com.cyvatro.android.autofill.windowtree.InputMode;
import com.cyvatro.android.autofill.windowtree.model.WindowNode;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.model.acc.AccountLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Helper {

    /**
     * Only text inputs holding an AccountLogin are supported: a password-mode field gets the
     * password and any other text mode gets the username. Every other combination throws
     * RuntimeException, which propagates out of getAutofillMap and makeFillResponse.
     */
    public static AutofillValue getAutofillValue(ElementFillValue elementFillValue) {
        InputMode inputMode = elementFillValue.getWindowNodeReference().getInputMode();
        if (AutofillHelperTools.isTextInput(elementFillValue.getWindowNodeReference())) {
            if (elementFillValue.getSPItem() instanceof AccountLogin) {
                AccountLogin accountLogin = (AccountLogin) elementFillValue.getSPItem();
                if (inputMode == InputMode.MODE_PASSWORD) {
                    return android.view.autofill.AutofillValue.forText(accountLogin.getPassword());
                } else {
                    return android.view.autofill.AutofillValue.forText(accountLogin.getUsername());
                }
            }
        }

        throw new RuntimeException("Unsupported value");
    }

    /**
     * Groups fill values by the AutofillId of their view and keeps input order within each list,
     * so entry y of each list belongs to dataset row y in makeFillResponse. For example, two
     * logins matched to a username field and a password field give two keys, each with a list of
     * two pairs. Non-text inputs are skipped, and the window element reference is cast to a
     * ViewNode, so it must be one.
     */
    public static HashMap<AutofillId, List<AutofillPair>> getAutofillMap(List<ElementFillValue> values) {
        HashMap<AutofillId, List<AutofillPair>> result = new HashMap<>();

        for (ElementFillValue elementFillValue : values) {
            if (!AutofillHelperTools.isTextInput(elementFillValue.getWindowNodeReference())) {
                continue;
            }
            AssistStructure.ViewNode viewNode = (AssistStructure.ViewNode) elementFillValue.getWindowNodeReference().getWindowElementReference();
            AutofillId key = viewNode.getAutofillId();

            List<AutofillPair> autofillPair = result.get(key);
            if (autofillPair == null) {
                autofillPair = new ArrayList<>();
            }

            AutofillPair autofillPair1 = new AutofillPair(getAutofillValue(elementFillValue), elementFillValue);
            autofillPair.add(autofillPair1);

            result.put(key, autofillPair);
        }


        return result;
    }

    /**
     * The last FillContext holds the most recent screen structure; the list is indexed without
     * checking its size.
     */
    public static AssistStructure getLatestAssistStructure(FillRequest request) {
        List<FillContext> fillContexts = request.getFillContexts();
        return fillContexts.get(fillContexts.size() - 1).getStructure();
    }

    /**
     * Same selection as the FillRequest overload, for save requests.
     */
    public static AssistStructure getLatestAssistStructure(SaveRequest request) {
        List<FillContext> fillContexts = request.getFillContexts();
        return fillContexts.get(fillContexts.size() - 1).getStructure();
    }

    /**
     * Single-line row with the app icon and the second text hidden, used for the get-all and
     * unlock entries.
     */
    public static RemoteViews newSimpleDatasetPresentation(String packageName, String text) {
        RemoteViews presentation = new RemoteViews(packageName, R.layout.autofill_list_item_whitelisted);
        presentation.setTextViewText(R.id.text, text);
        presentation.setViewVisibility(R.id.text2, View.GONE);
        presentation.setImageViewResource(R.id.imageView, R.drawable.ic_launcher_drawable);
        return presentation;
    }

    /**
     * Each text view whose source field is empty is hidden rather than shown blank. The layout
     * argument is the top, middle, bottom or standalone row shape chosen in makeFillResponse.
     */
    public static RemoteViews newDatasetPresentation(String packageName, AccountLogin accountLogin, int layout) {
        RemoteViews presentation = new RemoteViews(packageName, layout);

        if (TextUtils.isEmpty(accountLogin.getUsername())) {
            presentation.setViewVisibility(R.id.text, View.GONE);
        } else {
            presentation.setTextViewText(R.id.text, accountLogin.getUsername());
        }

        if (TextUtils.isEmpty(accountLogin.getDescription())) {
            presentation.setViewVisibility(R.id.text2, View.GONE);
        } else {
            presentation.setTextViewText(R.id.text2, accountLogin.getDescription());
        }

        presentation.setImageViewResource(R.id.imageView, R.drawable.ic_launcher_drawable);
        return presentation;
    }

    /**
     * The package info reaches AutofillPkgInfo through its static setter, not as an intent extra,
     * so the receiver sees whatever was set last. Request code 0 with FLAG_UPDATE_CURRENT means
     * every warning row reuses one PendingIntent.
     */
    public static RemoteViews newWarningPresentation(String packageName, final PkgVerificationInfo pkgVerificationInfo) {
        RemoteViews presentation = new RemoteViews(packageName, R.layout.autofill_list_item_warning);
        Intent newIntent = new Intent(CyvaTroApp.getAppContext(), AutofillPkgInfo.class);
        AutofillPkgInfo.setPkgInfo(pkgVerificationInfo);
        newIntent.setAction("com.cyvatro.android.autofill.SHOW_INFO");
        PendingIntent pendingIntentForResultIntent = PendingIntent.getBroadcast(CyvaTroApp.getAppContext(), 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        presentation.setOnClickPendingIntent(R.id.warning_item, pendingIntentForResultIntent);
        return presentation;
    }


    public static FillResponse makeFillResponse(String packageName, boolean hasReturningInfoSupport, PkgInfo pkgInfo, List<ElementFillValue> elementFillValues) {
        FillResponse.Builder response = new FillResponse.Builder();

        // The flag constant only exists from API 28, hence the version check.
        if (Build.VERSION.SDK_INT >= 28) {
            response.setFlags(FillResponse.FLAG_DISABLE_ACTIVITY_ONLY);
        }

        HashMap<AutofillId, List<AutofillPair>> autofillIdListMap = getAutofillMap(elementFillValues);

        ArrayList<AutofillId> keys = new ArrayList<>(autofillIdListMap.keySet());

        // find max count for value
        int maxValuesCount = 0;
        for (AutofillId key : keys) {
            List<AutofillPair> autofillPairs = autofillIdListMap.get(key);
            if (autofillPairs != null) {
                if (maxValuesCount < autofillPairs.size()) {
                    maxValuesCount = autofillPairs.size();
                }
            }
        }


        // Packages that are not allow-listed get an extra first dataset that sets every field to a
        // fresh random text and shows the warning row, whose click opens the package info through
        // the broadcast.
        boolean isWhiteListed = InjectorKt.getLegacyInjector().getAppsList().isWhiteListed(pkgInfo);
        if (!isWhiteListed) {
            // create warning view
            Dataset.Builder dataset = new Dataset.Builder();
            for (AutofillId value : keys) {
                dataset.setValue(value, AutofillValue.forText(UUID.randomUUID().toString()), newWarningPresentation(packageName, new PkgVerificationInfo(pkgInfo.getPkgName())));
            }
            response.addDataset(dataset.build());
        }

        // Row y takes pair y from each field's list, so one dataset fills the username and
        // password from the same login when both lists are ordered alike.
        for (int y = 0; y < maxValuesCount; y++) {
            Dataset.Builder dataset = new Dataset.Builder();
            for (int i = 0; i < keys.size(); i++) {
                AutofillId key = keys.get(i);
                List<AutofillPair> autofillPairs = autofillIdListMap.get(key);

                if (autofillPairs != null) {
                    if (y < autofillPairs.size()) {
                        AutofillValue autofillValue = autofillPairs.get(y).getAutofillValue();
                        int layout;
                        // Worked cases: three logins on an allow-listed app give top, mid, bottom.
                        // Without the allow list the warning dataset sits above, so row 0 takes
                        // mid and the rows become mid, mid, bottom. A single login uses the
                        // standalone layout.
                        if (maxValuesCount > 1) {
                            if (y == 0 && isWhiteListed) {
                                SpLog.log("makeFillResponse.top " + y);
                                layout = R.layout.autofill_list_item_whitelisted_top;
                            } else if (y == maxValuesCount - 1) {
                                SpLog.log("makeFillResponse.bottom " + y);
                                layout = R.layout.autofill_list_item_whitelisted_bottom;
                            } else {
                                SpLog.log("makeFillResponse.mid " + y);
                                layout = R.layout.autofill_list_item_whitelisted_mid;
                            }
                        } else {
                            SpLog.log("makeFillResponse.full " + y);
                            layout = R.layout.autofill_list_item_whitelisted;
                        }

                        RemoteViews presentation = newDatasetPresentation(packageName, (AccountLogin) autofillPairs.get(y).getElementFillValue().getSPItem(), layout);


                        // The dataset id is the item id, which HistoryTools later reads back from
                        // the selection event as a digits-only string. setId runs once per field
                        // in the row, and the last call stands.
                        if (hasReturningInfoSupport) {
                            dataset.setId(String.valueOf(autofillPairs.get(y).getElementFillValue().getSPItem().getId()));
                        }
                        dataset.setValue(key, autofillValue, presentation);
                    }

                }
            }
            response.addDataset(dataset.build());
        }

        // The client state bundle carries the package name that HistoryTools.getHistoryFillEvent
        // matches against.
        if (hasReturningInfoSupport) {
            response.setClientState(HistoryTools.getBundle(pkgInfo));
        }
        return response.build();
    }

    /**
     * Casts each node's element reference to a ViewNode, the same assumption as in getAutofillMap.
     */
    public static List<AutofillId> getIds(List<WindowNode> windowNodeReferences) {
        List<AutofillId> autofillIds = new ArrayList<>();
        for (WindowNode windowNodeReference : windowNodeReferences) {
            AssistStructure.ViewNode viewNode = (AssistStructure.ViewNode) windowNodeReference.getWindowElementReference();
            autofillIds.add(viewNode.getAutofillId());
        }
        return autofillIds;
    }

    /**
     * Returns a response with no datasets: all given fields sit behind one authentication entry,
     * and tapping it starts OreoUnlockActivity in get-all mode. The last selected login id, or -1
     * when there is no history, travels in the intent.
     */
    public static FillResponse makeGetAllResponse(Context context, String packageName, List<WindowNode> windowNodeReferences, HistoryFillEvent historyFillEvent) {
        IntentSender sender = OreoUnlockActivity.newGetAllIntentSender(context, historyFillEvent != null ? historyFillEvent.getSpItemId() : -1);
        RemoteViews getAll = newSimpleDatasetPresentation(packageName, context.getString(R.string.autofill_api_all_logins));

        List<AutofillId> autofillIds = getIds(windowNodeReferences);

        FillResponse.Builder fillResponse = new FillResponse.Builder();

        if (Build.VERSION.SDK_INT >= 28) {
            fillResponse.setFlags(FillResponse.FLAG_DISABLE_ACTIVITY_ONLY);
        }

        fillResponse
                .setAuthentication(autofillIds.toArray(new AutofillId[]{}), sender, getAll);
        return fillResponse.build();
    }

    // the same as getall but the wording is different, its like "unlock.."
    public static FillResponse makeUnlockResponse(Context context, String packageName, List<WindowNode> windowNodeReferences, HistoryFillEvent historyFillEvent) {
        IntentSender sender = OreoUnlockActivity.newUnlockIntentSender(context, historyFillEvent != null ? historyFillEvent.getSpItemId() : -1);
        RemoteViews unlock = newSimpleDatasetPresentation(packageName, context.getString(R.string.autofill_api_unlock_X, context.getString(R.string.app_name)));
        List<AutofillId> autofillIds = getIds(windowNodeReferences);

        FillResponse.Builder fillResponseBuilder = new FillResponse.Builder();

        if (Build.VERSION.SDK_INT >= 28) {
            fillResponseBuilder.setFlags(FillResponse.FLAG_DISABLE_ACTIVITY_ONLY);
        }
        fillResponseBuilder.setAuthentication(autofillIds.toArray(new AutofillId[]{}), sender, unlock);
        return fillResponseBuilder.build();
    }
}
