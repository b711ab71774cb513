/*
 * Turns a spinner item or a string into a Spannable for display.
 */
package com.jalrivio.pro.view.spinner;

import android.text.Spannable;

public interface SpinnerTextFormatter
{
	Spannable format(Object o);
	Spannable format(String mTemp) ;
}
