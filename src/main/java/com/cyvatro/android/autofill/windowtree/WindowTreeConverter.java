/*
 * Filters applied to parsed window nodes. They decide whether an element shows on screen more than
 * a minimum size in each direction, and whether a package is accepted. They also detect nodes or
 * groups that look like the system text-selection menu, and compare two colour ints by ratio.
 * Context and screen size come from CyvaTroApp and AutofillHelperTools.
 */
package com.cyvatro.android.autofill.windowtree;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.widget.FrameLayout;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.autofill.StringTool;
import com.cyvatro.android.autofill.apptools.PkgInfo;
import com.cyvatro.android.autofill.tools.AutofillHelperTools;
import com.cyvatro.android.autofill.windowtree.model.WindowNode;
import com.cyvatro.android.autofill.windowtree.model.WindowNodeElement;
import com.cyvatro.android.autofill.windowtree.model.WindowNodeGroup;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.CustomStringSplitter;
import com.cyvatro.android.misc.MiscMethods;

import java.util.ArrayList;
import java.util.Arrays;

public class WindowTreeConverter {

    /**
     * Groups, and elements with no class name (web nodes), always pass. For other elements, the
     * bounds are clipped to the screen, and the visible width and height must both exceed the
     * pixel value dip2px returns for 1. For example, on a 1080-wide screen, left -50 with width 60
     * leaves 10 px visible, which passes if that minimum is 3.
     */
    public static boolean isSizeValid(WindowNode n, int left, int top, int width, int height ) {
        if (n instanceof WindowNodeElement) {
            if (StringTool.isEmpty(((WindowNodeElement) n).getClassName())) {
                return true;
            }
            int bottom =(height + top);
            int right =(width + left);
            int widthMin =  MiscMethods.dip2px(CyvaTroApp.getAppContext(), 1);
            Point screenSize = AutofillHelperTools.getRealScreenSize(CyvaTroApp.getAppContext());
            // An element lying fully outside the screen on any side is rejected before the clipped
            // size is computed.
            if (right <= 0 || bottom <= 0 || top >= screenSize.y || left >= screenSize.x) {
                return false;
            }
            int vizibleWidth = Math.min(right, screenSize.x) - Math.max(left, 0);
            int vizibleHeight = Math.min(bottom, screenSize.y) - Math.max(top, 0);
            if (vizibleHeight <= widthMin) {
                return false;
            }
            if (vizibleWidth <= widthMin) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Compares the ints as plain numbers, not channel by channel. For example, 5 and 100 give
     * 0.05, which is true. Two zeros give NaN, which fails the test, and then b == 0 makes the
     * result true.
     */
    public static boolean isSimilarColor(int color1, int color2) {
        double a = Math.max(color1, color2);
        double b = Math.min(color1, color2);
        if ((b / a) <= 0.1) {
            return true;
        }
        return 0.0 == b;
    }

    /**
     * Returns true only for a non-ignored package whose name equals currentPackage. If reading
     * pkgInfo throws, for instance because it is null, the error is logged and true is returned.
     */
    public static boolean isPkgAllowed(PkgInfo pkgInfo, String currentPackage) {
        try {
            return !pkgInfo.isPkgIgnored() && pkgInfo.getPkgName().equals(currentPackage);
        } catch (Throwable e) {
            SpLog.logException(e);
        }
        return true;
    }

    /**
     * A group matches when any nested group matches, or when every direct element child is a
     * copy/paste label. A group with no element children gives 0 == 0 and also counts as a menu.
     */
    public static boolean isCopyPasteMenu(WindowNode node) {
        if (node instanceof WindowNodeElement) {
            boolean copyPaste = isCopyPaste((WindowNodeElement) node);
            if (copyPaste) {
                SpLog.logError("isCopyPasteMenu #1 -  " + node.getWindowElementReference());
            }
            return copyPaste;
        } else {
            if (node instanceof WindowNodeGroup) {
                int i = 0;
                int max = 0;
                for (WindowNode windowNode : ((WindowNodeGroup) node).getInnerElements()) {
                    if (windowNode instanceof WindowNodeElement) {
                        max++;
                        if (isCopyPaste((WindowNodeElement) windowNode)) {
                            i++;
                        }
                    } else if (isCopyPasteMenu(windowNode)) {
                        return true;
                    }
                }
                if (i == max) {
                    SpLog.logError("isCopyPasteMenu #2 -  " + node.getWindowElementReference());
                    return true;
                }
            }
            return false;
        }
    }

   /**
    * The label list is rebuilt from localized system strings on each call. The autofill label is
    * added from O_MR1 on, and the plain-text paste label from O on. An empty value or class name
    * gives false. A FrameLayout's value is split on commas, and any matching part counts. Other
    * classes must match one label exactly.
    */
   public static boolean isCopyPaste(WindowNodeElement node) {
        ArrayList<String> copyPatsteMaybe = new ArrayList<>();
        Context appContext = CyvaTroApp.getAppContext();
        copyPatsteMaybe.addAll(Arrays.asList(
                appContext.getString(android.R.string.copy),
                appContext.getString(android.R.string.cut),
                appContext.getString(android.R.string.paste),
                appContext.getString(android.R.string.selectAll),
                appContext.getString(android.R.string.copyUrl),
                appContext.getString(android.R.string.selectTextMode)
                ));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            copyPatsteMaybe.add(appContext.getString(android.R.string.autofill));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            copyPatsteMaybe.add(appContext.getString(android.R.string.paste_as_plain_text));
        }


        String text = node.getValue();

        if (StringTool.isEmpty(text)) {
            return false;
        }

        if (StringTool.isEmpty(node.getClassName())) {
            return false;
        }

        if (node.getClassName().equals(FrameLayout.class.getName())) {
            String[] splitString = CustomStringSplitter.splitString(text, ",");

            for (String part : splitString){
                if (copyPatsteMaybe.contains(part)){
                    return true;
                }
            }

            return false;
        }else{
            return copyPatsteMaybe.contains(text);
        }
    }

}
