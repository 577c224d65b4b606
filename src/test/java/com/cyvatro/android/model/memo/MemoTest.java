package com.cyvatro.android.model.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoTest {

    private static String plainOf(String body) {
        Memo memo = new Memo();
        memo.setMemo(body);
        return memo.getPlainDoc();
    }

    @Test
    public void rtfMemoBodyReadsAsItsPlainText() {
        // As a desktop editor stores it: tables, generator, formatting, escapes in two code pages.
        String rtf = "{\\rtf1\\ansi\\ansicpg1252\\deff0\\nouicompat\\deflang1033"
                + "{\\fonttbl{\\f0\\fnil\\fcharset0 Calibri;}{\\f1\\fnil\\fcharset238 Arial;}}\r\n"
                + "{\\colortbl ;\\red255\\green0\\blue0;}\r\n"
                + "{\\*\\generator Riched20 10.0.19041}\\viewkind4\\uc1 \r\n"
                + "\\pard\\sa200\\sl276\\slmult1\\cf1\\b\\f0\\fs22\\lang9 Wi-Fi\\b0\\cf0 : home\\tab 5G\\par\r\n"
                + "Caf\\'e9 \\u8364?5, \\f1 Dvo\\'f8\\'e1k\\f0  \\{x\\}\\par\r\n"
                + "}\r\n";
        assertEquals("Wi-Fi: home\t5G\nCafé €5, Dvořák {x}\n", plainOf(rtf));

        // A double-byte character whose bytes fall on both sides of the decoder's buffer, and a
        // colour that the colour table lacks.
        assertEquals("\uff71" + "\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042" + "\n",
                plainOf("{\\rtf1\\ansi\\ansicpg932 \\'b1" + "\\'82\\'a0\\'82\\'a0\\'82\\'a0\\'82\\'a0"
                        + "\\'82\\'a0\\'82\\'a0\\'82\\'a0\\'82\\'a0\\par}"));
        assertEquals("red\n", plainOf("{\\rtf1\\ansi \\cf2 red\\par}"));

        // Text the editor saved without RTF is read through the RTF the memo wraps it in.
        assertEquals("Line one\nLine two", plainOf("Line one\nLine two").trim());
    }

    @Test
    public void onlyAFormattedMemoShowsAndCountsAsFormatted() {
        Memo formatted = new Memo();
        formatted.setMemo("{\\rtf1\\ansi{\\fonttbl{\\f0 Arial;}}\\f0\\fs20 PIN \\b 1234\\b0  & more\\par}");
        assertTrue(formatted.getHtmlDoc().contains("<b>1234</b>"));
        assertTrue(formatted.getHtmlDoc().contains(" &amp; more"));
        assertTrue(formatted.isPresentFormatting());

        // What the memo editor saves: plain text, so editing it loses nothing.
        Memo plain = new Memo();
        plain.setMemo("PIN 1234\nsecond <line>");
        assertTrue(plain.getHtmlDoc().contains("PIN 1234<br/>second &lt;line&gt;"));
        assertFalse(plain.isPresentFormatting());
    }
}
