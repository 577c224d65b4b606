/*
 * Writes text into an accessibility node through ACTION_SET_TEXT and returns whether the action
 * succeeded. Values that StringTool judges empty, including "null", are never written and return
 * false. Any Throwable is logged and turned into false.
 */
package com.cyvatro.android.autofill.apis.a11y;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import com.cyvatro.android.autofill.StringTool;
import com.cyvatro.android.logging.SpLog;

public class AccessibilityNodeUtils {

    public static boolean insertValue(AccessibilityNodeInfo node, String data) {
        try {
            if (node == null || StringTool.isEmpty(data)) return false;

            Bundle arguments = new Bundle();
            arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, data);
            return node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
        } catch (Throwable e) {
            SpLog.logException(e);
        }
        return false;
    }

}
