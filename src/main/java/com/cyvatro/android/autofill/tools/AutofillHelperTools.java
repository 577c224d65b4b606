/*
 * Two autofill helpers. One reads the full physical display size, without subtracting system
 * decorations. The other decides, recursively through groups, whether a window node takes
 * text-like input.
 */
package com.cyvatro.android.autofill.tools;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.cyvatro.android.autofill.windowtree.InputMode;
import com.cyvatro.android.autofill.windowtree.model.WindowNode;
import com.cyvatro.android.autofill.windowtree.model.WindowNodeElement;
import com.cyvatro.android.autofill.windowtree.model.WindowNodeGroup;
import com.cyvatro.android.logging.SpLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AutofillHelperTools {

    public static Point getRealScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        // From API 17 getRealSize is public. Older versions call the hidden getRawWidth and
        // getRawHeight through reflection, and if those are missing or fail, the point stays at
        // 0x0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            try {
                Method mGetRawWidth = Display.class.getMethod("getRawWidth");
                Method mGetRawHeight = Display.class.getMethod("getRawHeight");

                size.x = (Integer) mGetRawWidth.invoke(display);
                size.y = (Integer) mGetRawHeight.invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }

        return size;
    }

    public static boolean isTextInput(WindowNode windowNode) {
        if (windowNode instanceof WindowNodeGroup) {
            // A group counts as text input when any inner node does, at any depth; an empty group
            // returns false.
            for (WindowNode item : ((WindowNodeGroup) windowNode).getInnerElements()) {
                if (isTextInput(item)) {
                    return true;
                }
            }
        } else if (windowNode instanceof WindowNodeElement) {
            InputMode inputMode = windowNode.getInputMode();
            SpLog.logError("LegacyAutofillEngine: InputMode - " + inputMode);
            if (inputMode == null) {
                return false;
            }
            // Password, text, email, phone and number modes return true; every other mode falls
            // through to false.
            switch (inputMode) {
                case MODE_PASSWORD:
                case MODE_TEXT:
                case MODE_EMAIL:
                case MODE_PHONE:
                case MODE_NUMBER:
                    return true;
            }
        }
        return false;
    }
}
