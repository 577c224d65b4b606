/*
 * Password strength checks that hand the work to the SPDB password functions: a numeric score
 * mapped to a description level, and a breakdown of character classes and length. Failed native
 * calls fall back to the answers that count as weak or insecure.
 */
package com.cyvatro.android.misc.passgen;

import android.text.TextUtils;

import com.selvalix.spdb.iface.SPDBInterfaceImpl;
import com.selvalix.spdb.iface.data.WBoolean;
import com.selvalix.spdb.iface.data.WLong;

public class PasswordCheck {


    /**
     * Null or empty is weak at once; otherwise weak means description level 1, which is also what
     * GetPasswordDescription returns when its call fails.
     */
    public static boolean isPasswordWeak(String password){
        if (TextUtils.isEmpty(password)) return true;
        int scoreInternal = GetPasswordScore(password);
        return GetPasswordDescription(scoreInternal) == 1;
    }

    public static int GetPasswordScore(String password) {
        WLong score = new WLong(0);
        SPDBInterfaceImpl spdb = new SPDBInterfaceImpl();

        if (spdb.Pass_GetPasswordScore(password, score) == 0) {
            return (int) score.getValue();
        }
        // A failed call gives score 0.
        return 0;
    }

    public static int GetPasswordDescription(int score) {
        // Starts at 1, the level isPasswordWeak treats as weak, for the case where the call fails.
        WLong score_description = new WLong(1);
        SPDBInterfaceImpl spdb = new SPDBInterfaceImpl();

        if (spdb.Pass_GetScoreDescription(new WLong(score), score_description) == 0) {
            return (int) score_description.getValue();
        }
        return  1;
    }

    public static PasswordCheckResult GetPasswordCheckResult(String password) {
        PasswordCheckResult result = new PasswordCheckResult();
        WBoolean has_upper_case = new WBoolean(false);
        WBoolean has_lower_case = new WBoolean(false);
        WBoolean has_numbers = new WBoolean(false);
        WBoolean has_enough_length = new WBoolean(false);
        SPDBInterfaceImpl spdb = new SPDBInterfaceImpl();

        if (spdb.Pass_CrackPassword(password, has_upper_case, has_lower_case, has_numbers, has_enough_length) == 0) {
            result.hasLowerCase = has_lower_case.isValue();
            result.hasUpperCase = has_upper_case.isValue();
            result.hasNumbers = has_numbers.isValue();
            result.hasEnoughLength = has_enough_length.isValue();
        }

        // On a failed call every flag stays false, so IsMpSecurePassword returns false.
        return result;
    }

    public static boolean IsMpSecurePassword(String password) {
        PasswordCheckResult result = GetPasswordCheckResult(password);
        return result.hasLowerCase && result.hasUpperCase && result.hasNumbers && result.hasEnoughLength;
    }
}
