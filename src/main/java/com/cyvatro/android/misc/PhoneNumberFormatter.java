/*
 * TextWatcher that reformats phone-number input in place after each edit, using the app locale's
 * country on API 21 and later. Replacing the text fires afterTextChanged again, so selfModified
 * makes that nested call return without formatting.
 */
package com.cyvatro.android.misc;

import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cyvatro.android.CyvaTroApp;

public class PhoneNumberFormatter implements TextWatcher {
  public boolean selfModified = false;

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {}

  @Override
  public void afterTextChanged(Editable s) {
    if (selfModified) {
      selfModified = false;
      return;
    }

    int length = s.length();
    String phoneNumber = s.toString();
    // Inputs shorter than two characters are left as typed.
    if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 2) {
      return;
    }

    String formattedPhone;
    if (Build.VERSION.SDK_INT >= 21) {
      formattedPhone = PhoneNumberUtils.formatNumber(phoneNumber, CyvaTroApp.getLocale().getCountry());
    } else {
      // the following call is deprecated
      formattedPhone = PhoneNumberUtils.formatNumber(phoneNumber);
    }

    // We do not want exception here
    if (TextUtils.isEmpty(formattedPhone)) {
      return;
    }

    // Set before replace, because replace calls this watcher again and the nested call must see
    // the flag and clear it.
    selfModified = true;
    s.replace(0, length, formattedPhone);
  }
}
