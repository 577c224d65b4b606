/*
 * Compares strings and SPItem objects field by field through reflection. getMethodAndValues
 * collects the results of public String getters, getDiff keeps the entries that differ between two
 * such maps, and compareTwoSPItems reduces this to one boolean. New items are judged by emptiness
 * rather than by difference.
 */
package com.cyvatro.android.misc;

import android.text.TextUtils;

import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.model.SPItem;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class CompareUtils {

    public static boolean nullableObjectEquals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Null and empty count as equal, so (null, "") gives true and ("", "a") gives false.
     */
    public static boolean safeEquals(String a, String b) {
        if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            return true;
        }
        if (TextUtils.isEmpty(a) && !TextUtils.isEmpty(b)) {
            return false;
        }
        if (!TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * Returns true when neither item is new and their getter maps show no difference. If either
     * item is new, the old values are ignored, and the result is true only when every new value is
     * null or empty.
     */
    public static boolean compareTwoSPItems(SPItem oldItem, SPItem newItem) {
        HashMap<String, String> oldItemValues = CompareUtils.getMethodAndValues(oldItem);
        HashMap<String, String> newItemValues = CompareUtils.getMethodAndValues(newItem);
        boolean itemHasChanged = true;

        if (oldItem.isNew() || newItem.isNew()) {
            for (String nodeKey : newItemValues.keySet()) {
                String value = newItemValues.get(nodeKey);

                if (!TextUtils.isEmpty(value)) {
                    itemHasChanged = false;
                    break;
                }
            }
        } else {
            itemHasChanged = getDiff(oldItemValues, newItemValues).isEmpty();
        }
        return itemHasChanged;
    }

    /**
     * Copies a, then removes each key that b matches by safeEquals and puts b's value for the
     * rest. For example, a {x:1, y:2} and b {x:1, y:3, z:4} give {y:3, z:4}.
     */
    public static Map<String, String> getDiff(Map<String, String> a, Map<String, String> b) {
        Map<String, String> toEdit = new HashMap<>();
        toEdit.putAll(a);
        for (String bKey : b.keySet()) {
            String bValue = b.get(bKey);

            if (toEdit.containsKey(bKey) && safeEquals(toEdit.get(bKey), bValue)) {
                toEdit.remove(bKey);
            } else {
                toEdit.put(bKey, bValue);
            }
        }
        return toEdit;
    }

    public static HashMap<String, String> getMethodAndValues(SPItem item) {
        HashMap<String, String> values = new HashMap<>();
        try {
            for (Method method : item.getClass().getMethods()) {
                try {
                    // check if public
                    if (!Modifier.isPublic(method.getModifiers())) {
                        continue;
                    }

                    // check if String type as return type:
                    if (!String.class.getName().equals(method.getReturnType().getName())) {
                        continue;
                    }

                    try {
                        String name = method.getName();
                        // The prefix check ignores case. A matching method that takes parameters
                        // fails inside invoke, and that failure is only logged.
                        if (name.toLowerCase().startsWith("get")) {
                            Object invoke = method.invoke(item);
                            SpLog.log("Method: " + name);

                            values.put(name, (String) invoke);
                        }
                    } catch (Throwable e) {
                        SpLog.logException(e);
                    }
                } catch (Throwable e) {
                    SpLog.logException(e);
                }
            }
        } catch (Throwable e) {
            SpLog.logException(e);
        }
        return values;
    }
}
