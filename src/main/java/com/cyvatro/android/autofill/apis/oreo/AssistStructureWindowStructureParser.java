package com.cyvatro.android.autofill.apis.oreo;

import android.annotation.TargetApi;
import android.app.assist.AssistStructure;
import android.view.View;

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

/**
 * Builds a WindowStructure from the AssistStructure of an autofill request, as
 * AccessibilityNodeInfoWindowStructureParser does for accessibility node trees. Every node belongs
 * to the requesting activity, so no per-node package check is needed.
 */
@TargetApi(26)
public class AssistStructureWindowStructureParser {

    public static WindowStructure parseWindowStructure(PkgInfo pkgInfo, AssistStructure structure) {
        final UrlHandler urlHandler = new UrlHandler(pkgInfo);
        final IsForcedAuthDetector isForcedAuthDetector = new IsForcedAuthDetector();

        final List<WindowNode> nodes = new ArrayList<>();
        // A window that yields nothing is added as null, like an empty accessibility root.
        for (int i = 0; i < structure.getWindowNodeCount(); i++) {
            final AssistStructure.WindowNode window = structure.getWindowNodeAt(i);
            nodes.add(parseViewNode(pkgInfo, window.getRootViewNode(), window.getLeft(), window.getTop(), true, urlHandler, isForcedAuthDetector));
        }
        return new WindowStructure(nodes, urlHandler.getUrl(), isForcedAuthDetector.isForcedAuth());
    }

    /**
     * left and top are the screen position of the node's parent content (parent position minus
     * its scroll). Returns a leaf node, a single surviving descendant, a group, or null.
     */
    public static WindowNode parseViewNode(PkgInfo pkgInfo, AssistStructure.ViewNode node, int left, int top, boolean parentVisible, WebViewDataListener urlHandler, IsForcedAutofillListener isForcedAuthDetector) {
        if (node == null) return null;

        final int nodeLeft = left + node.getLeft();
        final int nodeTop = top + node.getTop();
        final boolean visible = parentVisible && node.getVisibility() == View.VISIBLE;
        final int count = node.getChildCount();

        if (count == 0) {
            final WindowNode n = ElementParser.parseWindowElementToNode(pkgInfo, node, urlHandler);
            if (n == null) return null;

            // A copy-paste popup is not a form field; it is dropped but flags forced auth.
            if ((n instanceof WindowNodeElement) && WindowTreeConverter.isCopyPasteMenu(n)) {
                SpLog.log("Ignore Copy-Paste menu");
                isForcedAuthDetector.onDetected();
                return null;
            }

            // Hidden or tiny text inputs are logged and left out so they cannot be filled.
            if (AutofillHelperTools.isTextInput(n)) {
                if (!visible) {
                    SpLog.logException(new HiddenFieldException("View hidden from the user in " + pkgInfo.toString()));
                    return null;
                }
                if (!WindowTreeConverter.isSizeValid(n, nodeLeft, nodeTop, node.getWidth(), node.getHeight())) {
                    SpLog.logException(new HiddenFieldException("View to small for the user in " + pkgInfo.toString()));
                    return null;
                }
            }
            return n;
        } else {
            final List<WindowNode> children = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                final WindowNode n = parseViewNode(pkgInfo, node.getChildAt(i), nodeLeft - node.getScrollX(), nodeTop - node.getScrollY(), visible, urlHandler, isForcedAuthDetector);
                if (n == null) continue;
                children.add(n);
            }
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
