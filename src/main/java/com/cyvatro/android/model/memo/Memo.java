/*
 * Holds a memo as RTF text and derives HTML and plain-text views from it on demand. Text is kept
 * as bytes through XHelper. setMemo stores the text and resets both cached views. getHtml or
 * getPlain run parse when their cache field is null, which feeds getMemo through RTFParser and
 * stores the delegate's HTML and plain output. getMemo returns text that does not start with {\rtf
 * wrapped by getRtf. isPresentFormatting compares the parsed views against versions rebuilt from
 * the plain text.
 */
package com.cyvatro.android.model.memo;

import android.text.TextUtils;

import com.cyvatro.android.core.enc.XHelper;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.model.SPItem;
import com.cyvatro.android.rtf.RTFParserDelegateImpl;
import com.cyvatro.android.rtf.parser.RTFParser;
import com.tutego.jrtf.Rtf;
import com.tutego.jrtf.RtfHeader;
import com.tutego.jrtf.RtfPara;
import com.tutego.jrtf.RtfText;

import java.io.StringReader;

public class Memo extends SPItem {

    /**
     * Cached HTML and plain-text views in the form XHelper.getXoredBytes gives. parse fills them,
     * and getHtml and getPlain parse again when they are null.
     */
    public byte[] html = null;
    public byte[] plain = null;

    public long groupID;
    public long icon;
    private byte[] memo;

    public Memo() {
        super((byte) 8);
    }

    /**
     * Wraps the text in a one-paragraph RTF document using font 1, which the header sets to
     * Tahoma, at size 16. The replace turns the closing "}}\par}" into "}}}", dropping the last
     * paragraph mark. isPresentFormatting compares stored memos against this exact string.
     */
    public final String getRtf(String memoTxt) {

        RtfText p = RtfText.font(1, RtfText.fontSize(16, memoTxt));

        return Rtf.rtf()
                .header(RtfHeader.font("Tahoma").at(1))
                .section(RtfPara.p(p))
                .out().toString().replace("}}\\par}", "}}}");
    }

    /**
     * Builds an HTML page from the trimmed plain text. Newlines become <br/> and each tab becomes
     * four &nbsp;, so "a\tb" gives "a&nbsp;&nbsp;&nbsp;&nbsp;b". getPlain() must not be null here.
     */
    public final String getHtmlReadyMemo() {
        // htmlEncode runs before the replacements, so the inserted <br/> and &nbsp; are not
        // escaped again, while a literal '<' in the memo becomes &lt;.
        String html = "<HTML>\n<HEAD>\n<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">\n</HEAD>\n<BODY>\n"
                    + TextUtils.htmlEncode(getPlain().trim()).replace("\n", "<br/>").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;") + "\n" + "</BODY>\n</HTML>";
        return html;
    }

    /**
     * Returns false when either view is missing, and both calls may trigger parse. Otherwise it
     * returns true only when both comparisons differ: parsed HTML against HTML built from the
     * plain text, and the stored memo against getRtf of the trimmed plain text.
     */
    public boolean isPresentFormatting() {
        if (getPlain() == null || getMemo() == null) {
            return false;
        }

        String htmlReadyMemo = getHtmlReadyMemo();
        String htmlDoc = getHtml();

        boolean b = !htmlReadyMemo.equals(htmlDoc);
        // b ? X : b is the same as b && X, so the RTF comparison runs only when the HTML differs.
        return b ? !getMemo().equals(getRtf(getPlain().trim())) : b;
    }

    public String getHtmlDoc(){
        if (getHtml() != null){
            return getHtml();
        }

        if (getPlain() != null) {
            return getHtmlReadyMemo();
        }

        return null;
    }

    public String getPlainDoc(){
        if (getPlain() != null) {
            return getPlain();
        }
        return getMemo();
    }

   /**
    * Rebuilds both views from getMemo. Both are reset through the setters first, so an earlier
    * parse's results are not kept when the memo is null or not RTF, or when the parser throws.
    */
   public final void parse() {
        setHtml(null);
        setPlain(null);
        String memo = getMemo();
        if (!(memo == null || !memo.trim().startsWith("{\\rtf"))) {

            StringReader reader = null;
            try {
                reader = new StringReader(memo);
                RTFParser parser = new RTFParser(reader);
                RTFParserDelegateImpl delegate = new RTFParserDelegateImpl();
                parser.setDelegate(delegate);
                parser.parse();
                setHtml(delegate.getHtml());
                setPlain(delegate.getPlain());
            } catch (Throwable e) {
                setPlain(null);
                setHtml(null);
                SpLog.logException(e);
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Memo)) {
            return false;
        }

        Memo other = (Memo) obj;
        return this.getId() == other.getId();
    }

    /**
     * @return the groupID
     */
    public long getGroupID() {
        return groupID;
    }

    /**
     * @param groupID the groupID to set
     */
    public void setGroupID(final long groupID) {
        this.groupID = groupID;
    }

    /**
     * @return the icon
     */
    public long getIcon() {
        return icon;
    }

    /**
     * @param icon the icon to set
     */
    public void setIcon(final long icon) {
        this.icon = icon;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        // Plain text is wrapped untrimmed here, while isPresentFormatting compares against getRtf
        // of the trimmed text.
        String s = XHelper.getUnxoredString(this.memo);
        return s != null && !s.trim().startsWith("{\\rtf") ? getRtf(s) : s;
    }

    /**
     * @param memo the memo to set
     */
    public void setMemo(final String memo) {
        // Resetting both caches makes the next getHtml or getPlain parse the new memo instead of
        // returning views of the old one.
        this.memo = XHelper.getXoredBytes(memo);
        setHtml(null);
        setPlain(null);
    }

    public String getHtml() {
         if (html == null) {
             parse();
         }
         return XHelper.getUnxoredString(html);

    }

    public void setHtml(final String html) {
        this.html = XHelper.getXoredBytes(html);
    }

    public final String getPlain() {
        if (plain == null) {
            parse();
        }
        return XHelper.getUnxoredString(plain);
    }

    public void setPlain(final String plain) {
        this.plain = XHelper.getXoredBytes(plain);
    }
}
