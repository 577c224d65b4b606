/*
 * Turns one window node, read through reflection, into a WindowNodeElement carrying an InputMode,
 * or returns null. First, any URL that WebViewTools can derive from the node is passed to the
 * listener. A node with no class name is treated as web content and built from its HTML
 * attributes. Any other node is classified by its widget class name. In browser packages, the
 * resulting element is dropped when it looks like the address bar.
 */
package com.cyvatro.android.autofill.windowtree;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvatro.android.autofill.StringTool;
import com.cyvatro.android.autofill.apptools.PkgInfo;
import com.cyvatro.android.autofill.windowtree.model.WindowNode;
import com.cyvatro.android.autofill.windowtree.model.WindowNodeElement;

public class ElementParser {

    /**
     * urlFoundListener may be null, which skips the URL lookup. pkgInfo is dereferenced on every
     * non-null path, so it must not be null.
     */
    public static WindowNode parseWindowElementToNode(PkgInfo pkgInfo, Object o, WebViewDataListener urlFoundListener) {
        if (o == null) {
            return null;
        }

        // This is null when the node has no public getClassName getter or the getter throws,
        // because callGetter swallows every failure.
        String className = ReflTools.getClassName(o);

        if (urlFoundListener != null) {
            String url = WebViewTools.searchWebViewUrl(o);
            if (!StringTool.isEmpty(url)) {
                urlFoundListener.onUrlFound(url);
            }
        }

        WindowNodeElement n = null;
        // The HTML path returns null unless the node carries type, name and label attributes, so
        // such a node yields no element.
        if (StringTool.isEmpty(className)) {
            n = WebViewTools.tryToExtractHtmlFromViewNode(o);
        }

        // Class names are compared as exact strings. A node reporting any other name, such as a
        // subclass of EditText, falls through to the last branch.
        if (!StringTool.isEmpty(className) && n == null) {
            //normalna vrstva
            InputMode inputType = ReflTools.getInputType(o);
            String text = ReflTools.getText(o);
            String idResource = ReflTools.getId(o);
            // Slashes in resource ids become dashes, so "pkg:id/login" becomes "pkg:id-login".
            // When the node has no id, getId supplies a random UUID, so idResource is never empty
            // here.
            idResource = idResource.replace("/", "-");
            if (className.equals(EditText.class.getName())) {
                // An EditText whose input type bits and hints give no known mode is still treated
                // as a text field.
                if (inputType == InputMode.MODE_UNKNOWN) {
                    inputType = InputMode.MODE_TEXT;
                }
                n = new WindowNodeElement(o, inputType, idResource, text);
            } else if (className.equals(Button.class.getName())) {
                inputType = InputMode.MODE_SUBMIT;
                n = new WindowNodeElement(o, inputType, idResource, text);
            } else if (className.equals(Spinner.class.getName())) {
                // A Spinner is always number mode, whatever its input type bits say.
                inputType = InputMode.MODE_NUMBER;
                n = new WindowNodeElement(o, inputType, idResource, text);
            } else if (className.equals(CheckBox.class.getName())) {
                inputType = InputMode.MODE_CHECKBOX;
                n = new WindowNodeElement(o, inputType, idResource, text, ReflTools.isChecked(o));
            } else if (className.equals(RadioButton.class.getName())) {
                inputType = InputMode.MODE_RADIO;
                n = new WindowNodeElement(o, inputType, idResource, text, ReflTools.isChecked(o));
            } else if (className.equals(TextView.class.getName()) || className.equals(View.class.getName())) {
                // callGetter returns null when isClickable is missing or fails, and
                // Boolean.TRUE.equals(null) is false. Such a node becomes plain text rather than
                // submit.
                Object isClickable = ReflTools.callGetter(o, "isClickable");
                boolean isClick = Boolean.TRUE.equals(isClickable);
                inputType = isClick ? InputMode.MODE_SUBMIT : InputMode.MODE_PLAINTEXT;
                n = new WindowNodeElement(o, inputType, idResource, text);
            } else {
                //any other case
                inputType = InputMode.MODE_UNKNOWN;
                // Unrecognised classes still produce an element. Its checked flag is false when
                // the node has no isChecked getter.
                n = new WindowNodeElement(o, inputType, idResource, text, ReflTools.isChecked(o));
            }
        }

        // In a browser, an element in URL mode is dropped. So is any element whose name contains
        // the substring "url" anywhere; this match is case-sensitive, so "URL" does not match.
        boolean skipUrlBar = pkgInfo.isBrowser() && n != null && (n.getInputMode() == InputMode.MODE_URL || n.getName().contains("url"));
        if (skipUrlBar) {
            return null;
        }

        return n;
    }
}
