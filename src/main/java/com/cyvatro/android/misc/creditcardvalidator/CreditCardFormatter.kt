package com.cyvatro.android.misc.creditcardvalidator

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

/**
 * Runs postCheckCallback after each edit while formatting is on; it must be non-null by then or
 * the edit throws.
 */
class CreditCardFormatter(
        var postCheckCallback: Runnable?) : TextWatcher {

    /**
     * True while afterTextChanged edits the text itself, so the callbacks that those edits fire
     * are ignored.
     */
    private var mSelfChange = false
    private var mFormattingEnabled = true

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // do not format input if the inserted text already contains a separator
        if (!mSelfChange) {
            if (mFormattingEnabled && count > 0 && hasDashOrSpace(s, start, count)) {
                mFormattingEnabled = false
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // do not format if the replaced text already contains a separator
        if (!mSelfChange) {
            if(mFormattingEnabled && count > 0 && hasDashOrSpace(s, start, count)) {
                mFormattingEnabled = false
            }
        }
    }

    override fun afterTextChanged(s: Editable) {
        if (mSelfChange) {
            return
        }

        // Set before any edit to s, so the nested callbacks return at once.
        mSelfChange = true

        if (!mFormattingEnabled) {
            val s1 = s.toString().replace("[^0-9]+".toRegex(), "")
            // re-enable formatting once the digits fit into a card number again and no dash is left
            if (s1.length <= 19 && TextUtils.indexOf(s, "-") == -1) {
                mFormattingEnabled = true;
            }
        }

        if (mFormattingEnabled)
        {
            removeSeparators(s)

            // insert a separator after every group of 4 digits
            if (s.length > 19) {
                // More than 19 digits cannot be a card number, so the digits stay unformatted
                // until they drop back to 19 or fewer.
                mFormattingEnabled = false
            } else {
                insertSeparators(s)
            }
        }

        if (s.length == 0)
        {
            mFormattingEnabled = true;
        }
        mSelfChange = false

        if (mFormattingEnabled) {
            postCheckCallback!!.run()
        }
    }

    fun removeSeparators(editable: Editable) {
        var i = TextUtils.indexOf(editable, SEPARATOR)
        while (i >= 0) {
            editable.delete(i, i + 1)
            i = TextUtils.indexOf(editable, SEPARATOR, i)
        }
    }

    fun insertSeparators(editable : Editable) {
        // Positions count the separators already inserted: 16 digits become "1234 5678 9012 3456".
        // A separator at 19 appears only with 17 or more digits.
        for (i in intArrayOf(4, 9, 14, 19)){
            if (editable.length > i) {
                //insert separator to next segment
                editable.insert(i, SEPARATOR);
            }
        }
    }

    fun hasDashOrSpace(sequence: CharSequence, start: Int, count: Int): Boolean {
        return TextUtils.indexOf(sequence, " ", start, start + count) != -1 || TextUtils.indexOf(sequence, "-", start, start + count) != -1
    }

    companion object {
        @JvmField
        var SEPARATOR = " "
    }
}
