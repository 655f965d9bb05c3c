/*
 * Shortens large amounts into a rounded number plus a localized unit, choosing the largest of
 * trillion, billion or million that the amount reaches. Smaller amounts are shown in full with
 * grouping separators. displayMoney returns one string, and displayMoneyParts returns the number
 * and the unit separately.
 */
package com.teldezo.quiz.util;

import android.content.Context;

import com.teldezo.quiz.MainApplication;
import com.teldezo.quiz.R;

import com.common.log.ErrorLogger;

public class MoneyFormatter {

	private static final String TAG = MoneyFormatter.class.getSimpleName();
	
	public static String displayMoney(long money) {
		String amount = "";
		try {
			Context context = MainApplication.appContext;
			// Integer division picks the unit: 2,500,000,000 divided by 10^12 is 0 and by 10^9 is
			// 2, so billion is used. Float division then gives 2.5, which %.0f rounds half up to
			// 3.
			if ((money / 1000000000000l) > 0) {
				amount = String.format("%.0f " + context.getString(R.string.app__unit_score_trillion), money / 1000000000000f);
			} else if ((money / 1000000000l) > 0) {
				amount = String.format("%.0f " + context.getString(R.string.app__unit_score_billion), money / 1000000000f);
			} else if ((money / 1000000l) > 0) {
				amount = String.format("%.0f " + context.getString(R.string.app__unit_score_million), money / 1000000f);
			} else {
				// This branch also takes zero and negative amounts, since every quotient above is
				// then at most 0; 987654 becomes 987,654 in an English locale.
				amount = String.format("%,d", (int)money);
			}
		} catch (Exception e) {
			ErrorLogger.log(TAG, "displayMoney", e);
			amount = "";
		}
		return amount;
	}

    public static String[] displayMoneyParts(long money) {
        // On failure, the array comes back with only the slots filled before the exception,
        // possibly both null.
        String[] parts = new String[2];
        try {
            Context context = MainApplication.appContext;
            if ((money / 1000000000000l) > 0) {
                parts[0] = String.format("%.0f", money / 1000000000000f);
                parts[1] = context.getString(R.string.app__unit_score_trillion);
            } else if ((money / 1000000000l) > 0) {
                parts[0] = String.format("%.0f", money / 1000000000f);
                parts[1] = context.getString(R.string.app__unit_score_billion);
            } else if ((money / 1000000l) > 0) {
                parts[0] = String.format("%.0f", money / 1000000f);
                parts[1] = context.getString(R.string.app__unit_score_million);
            } else {
                parts[0] = String.format("%,d", (int)money);
                // Below a million the unit slot is an empty string, not null.
                parts[1] = "";
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "displayMoney", e);
        }
        return parts;
    }
}
