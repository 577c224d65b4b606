/*
 * Collects the text-input elements under every window root of a RequestHolder, walking each tree
 * depth first, so inputs come out in root order and, within a root, in child order.
 */
package com.cyvatro.android.autofill.legacy;

import com.cyvatro.android.autofill.tools.AutofillHelperTools;
import com.cyvatro.android.autofill.windowtree.model.WindowNode;
import com.cyvatro.android.autofill.windowtree.model.WindowNodeElement;
import com.cyvatro.android.autofill.windowtree.model.WindowNodeGroup;

import java.util.ArrayList;
import java.util.List;

public class InputNodes {

    public static List<WindowNode> getAll(final RequestHolder requestHolder) {
        List<WindowNode> inputNodes = new ArrayList<>();
        //find all input nodes in all window roots
        for (WindowNode rootNode : requestHolder.getAllNodes()) {
            getAllInputs(rootNode, inputNodes);
        }

        return inputNodes;
    }

    /**
     * Appends matches to inputs instead of returning a list, so one list gathers all roots. A
     * group is only descended into and never added itself; a null node or a non-input element is
     * skipped.
     */
    public static void getAllInputs(WindowNode node, List<WindowNode> inputs) {
        if(node == null)
            return;

        if(node instanceof WindowNodeElement && AutofillHelperTools.isTextInput(node)) {
            inputs.add(node);
        } else if(node instanceof WindowNodeGroup) {
            WindowNodeGroup nodeGroup = (WindowNodeGroup) node;

            for(WindowNode innerNode : nodeGroup.getInnerElements()) {
                getAllInputs(innerNode, inputs);
            }
        }
    }
}
