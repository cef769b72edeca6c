package com.nornetra.ejy.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Money input: digits with at most two decimals, no leading zeros ("0.5" but not "05").
 * An edit that would give anything else is refused.
 */
public class CashierInputFilter implements InputFilter {

	private static final String MONEY = "(0|[1-9]\\d*)(\\.\\d{0,2})?";

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
			int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (result.length() == 0 || result.matches(MONEY)) {
			return null;
		}
		return dest.subSequence(dstart, dend);
	}
}
