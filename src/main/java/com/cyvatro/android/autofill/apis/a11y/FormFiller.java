/*
 * Writes a login's username and password into the accessibility windows described by a list of
 * fill values. Values are grouped by their window node and sorted by position. Each one whose item
 * matches the login and whose node is a text input is inserted in that order.
 */
package com.cyvatro.android.autofill.apis.a11y;

import android.annotation.SuppressLint;
import android.view.accessibility.AccessibilityNodeInfo;

import com.cyvatro.android.autofill.StringTool;
import com.cyvatro.android.autofill.fillData.ElementFillValue;
import com.cyvatro.android.autofill.tools.AutofillHelperTools;
import com.cyvatro.android.autofill.windowtree.InputMode;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.model.SPItem;
import com.cyvatro.android.model.acc.AccountLogin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class FormFiller {

    /**
     * Returns true only when at least one value was inserted, and false as soon as any insert
     * fails. Null entries are skipped. Grouping relies on AccessibilityNodeInfo's equals and
     * hashCode for the map keys.
     */
    public static boolean fill(List<ElementFillValue> elementFillValueList, AccountLogin accountLogin) {
        Map<AccessibilityNodeInfo, List<ElementFillValue>> windowFillValueMap = new HashMap<>();

        for (ElementFillValue elementFillValue : elementFillValueList) {
            if (elementFillValue == null) {
                continue;
            }
            AccessibilityNodeInfo window = (AccessibilityNodeInfo) elementFillValue.getWindowNodeReference().getWindowElementReference();
            List<ElementFillValue> values;
            if ((values = windowFillValueMap.get(window)) == null) {
                values = new ArrayList<>();
            }
            values.add(elementFillValue);
            windowFillValueMap.put(window, values);
        }
        boolean hasTargetItems = false;
        for (AccessibilityNodeInfo window : windowFillValueMap.keySet()) {
            List<ElementFillValue> elementFillValues = windowFillValueMap.get(window);
            if (elementFillValues == null) {
                continue;
            }

            // Sorting by position gives fields on the same window a fixed fill order, for example
            // position 0 (username) before 1 (password).
            Collections.sort(elementFillValues, (o1, o2) -> {
                return Integer.compare(o1.getPosition(), (o2).getPosition());
            });
            for (ElementFillValue elementFillValue : elementFillValues) {
                SPItem spItem = elementFillValue.getSPItem();
                // Values built for another item or for non-text nodes are left untouched.
                if (spItem.getId() == accountLogin.getId() && AutofillHelperTools.isTextInput(elementFillValue.getWindowNodeReference())) {
                    try {
                        String value = getAutofillValue(elementFillValue);
                        SpLog.log("AutofillServicePreO: FormFiller.fill()  - " + elementFillValue.getWindowNodeReference().getInputMode());
                        // Empty credentials are skipped without counting as a success or a
                        // failure.
                        if (!StringTool.isEmpty(value)) {
                            if (AccessibilityNodeUtils.insertValue(window, value)) {
                                hasTargetItems = true;
                            } else {
                                return false;
                            }
                        }
                    } catch (Exception e) {
                        // An exception, such as the one getAutofillValue throws for non-login
                        // items, skips only that value.
                        SpLog.logException(e);
                    }
                }
            }
        }
        return hasTargetItems;
    }

    /**
     * Password-mode inputs get the password; every other input mode gets the username.
     */
    public static String getAutofillValue(ElementFillValue elementFillValue) {
        InputMode inputMode = elementFillValue.getWindowNodeReference().getInputMode();
        if (elementFillValue.getSPItem() instanceof AccountLogin) {
            AccountLogin accountLogin = (AccountLogin) elementFillValue.getSPItem();
            if (inputMode == InputMode.MODE_PASSWORD) {
                return accountLogin.getPassword();
            }
            return accountLogin.getUsername();
        } else {
            throw new RuntimeException("Unsupported type");
        }
    }

}
