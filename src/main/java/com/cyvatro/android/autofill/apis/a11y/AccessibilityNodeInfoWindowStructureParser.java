/*
 * Turns the accessibility node trees of one or more window roots into a pruned WindowStructure for
 * autofill. parseWindowStructure shares one UrlHandler and one IsForcedAuthDetector across all
 * roots, so the URL and forced-auth flag reflect every tree. parseAccessibilityNodeInfo recurses
 * through each tree. Leaves become elements through ElementParser and are dropped when they are
 * copy-paste menus, come from an empty or disallowed package, or are hidden or undersized text
 * inputs. Inner nodes keep only the children that survive and collapse when few remain.
 */
package com.cyvatro.android.autofill.apis.a11y;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import com.cyvatro.android.autofill.StringTool;
import com.cyvatro.android.autofill.apptools.PkgInfo;
import com.cyvatro.android.autofill.legacy.IsForcedAuthDetector;
import com.cyvatro.android.autofill.tools.AutofillHelperTools;
import com.cyvatro.android.autofill.urls.UrlHandler;
import com.cyvatro.android.autofill.windowtree.ElementParser;
import com.cyvatro.android.autofill.windowtree.HiddenFieldException;
import com.cyvatro.android.autofill.windowtree.IsForcedAutofillListener;
import com.cyvatro.android.autofill.windowtree.WebViewDataListener;
import com.cyvatro.android.autofill.windowtree.WindowTreeConverter;
import com.cyvatro.android.autofill.windowtree.model.WindowNode;
import com.cyvatro.android.autofill.windowtree.model.WindowNodeElement;
import com.cyvatro.android.autofill.windowtree.model.WindowNodeGroup;
import com.cyvatro.android.autofill.windowtree.model.WindowStructure;
import com.cyvatro.android.logging.SpLog;

import java.util.ArrayList;
import java.util.List;

public class AccessibilityNodeInfoWindowStructureParser {

    public static WindowStructure parseWindowStructure(PkgInfo pkgInfo, List<AccessibilityNodeInfo> roots) {
        final UrlHandler urlHandler = new UrlHandler(pkgInfo);
        final IsForcedAuthDetector isForcedAuthDetector = new IsForcedAuthDetector();

        final List<WindowNode> nodes = new ArrayList<>();
        for (AccessibilityNodeInfo root : roots) {
            // The result is added even when it is null, so the list holds exactly one entry per
            // root, and some entries may be null.
            nodes.add(parseAccessibilityNodeInfo(pkgInfo, root, urlHandler, isForcedAuthDetector));
        }
        // The URL and forced-auth flag are read only after every root is parsed, because the
        // shared listeners collect them during parsing.
        return new WindowStructure(nodes, urlHandler.getUrl(), isForcedAuthDetector.isForcedAuth());
    }

    public static WindowNode parseAccessibilityNodeInfo(PkgInfo pkgInfo, AccessibilityNodeInfo node, WebViewDataListener urlHandler, IsForcedAutofillListener isForcedAuthDetector) {
        if (node == null) return null;

        int count = node.getChildCount();

        if (count == 0) {
            final WindowNode n = ElementParser.parseWindowElementToNode(pkgInfo, node, urlHandler);
            if (n == null) return null;

            // Before a copy-paste menu leaf is dropped, it marks the window as forced auth through
            // the listener.
            if ((n instanceof WindowNodeElement) && WindowTreeConverter.isCopyPasteMenu(n)) {
                SpLog.log("Ignore Copy-Paste menu");
                isForcedAuthDetector.onDetected();
                return null;
            }

            // This check uses the raw accessibility node's package, not the parsed element. A null
            // package name, or one reading "unknown", drops the leaf.
            if (StringTool.isEmpty(node.getPackageName()) || !WindowTreeConverter.isPkgAllowed(pkgInfo, node.getPackageName().toString())) {
                SpLog.log("Ignore View " + node);
                return null;
            }

            // Visibility and size are checked only for text inputs; other leaves are kept without
            // these tests.
            if (AutofillHelperTools.isTextInput(n)) {
                Rect rect = new Rect();
                // Screen bounds are passed to isSizeValid as left, top, width and height.
                node.getBoundsInScreen(rect);

                if (!node.isVisibleToUser()) {
                    // A hidden field is logged as an exception without throwing, and the leaf is
                    // simply skipped.
                    SpLog.logException(new HiddenFieldException("View hidden from the user in " + pkgInfo.toString()));
                    return null;
                }
                if (!WindowTreeConverter.isSizeValid(n, rect.left, rect.top, rect.width(), rect.height())) {
                    SpLog.logException(new HiddenFieldException("View to small for the user in " + pkgInfo.toString()));
                    return null;
                }
            }

            return n;
        } else {
            final List<WindowNode> children = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                final AccessibilityNodeInfo child = node.getChild(i);
                // getChild can return null, for example when a child is no longer available, so
                // such slots are skipped.
                if (child == null) continue;

                final WindowNode n = parseAccessibilityNodeInfo(pkgInfo, child, urlHandler, isForcedAuthDetector);
                if (n == null) continue;
                children.add(n);
            }
            // No survivors returns null, so the parent drops this subtree as well. A single
            // survivor replaces its container, so a chain of one-child containers reduces to the
            // leaf. Two or more survivors form a group tied to this node.
            if (children.isEmpty()) {
                return null;
            } else if (children.size() == 1) {
                return children.get(0);
            } else {
                return new WindowNodeGroup(node, children);
            }
        }
    }

}
