/*
 * Wraps plain text, or an object's toString result, in an unstyled SpannableString.
 */
package com.jalrivio.pro.view.spinner;

import android.text.Spannable;
import android.text.SpannableString;

public class SimpleSpinnerTextFormatter implements SpinnerTextFormatter
{
	@Override
	public final Spannable format(String mTemp) {
        SpannableString so = new SpannableString(mTemp);
        return so;
    }

	@Override
	public Spannable format(Object item) {
		// A null item throws NullPointerException here.
		SpannableString so = new SpannableString(item.toString());
        return so;
	}

}
