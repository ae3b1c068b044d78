/*
 * Handles clicks on a numeric keypad bound to a UPWidget. Digit keys append their text to the
 * widget's input, and the text field shows one '*' per digit. A delete key removes the last digit,
 * and a finish key calls back into the widget. a.r counts the digits entered, and entry stops at
 * 6.
 */
package com.unionpay.mobile.android.widgets;

import android.view.View;

// <editor-fold desc="键盘点击监听器">
final class x implements View.OnClickListener {
	final UPWidget a;

	x(UPWidget upWidget) {
		this.a = upWidget;
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		int count = a.r;

		// IDs 10 and 20 are the finish and delete keys. Any other view ID is treated as a digit
		// whose text is the ID itself.
		if (id == 10) {
			com.unionpay.mobile.android.g.k.c("kb", " [ FIN ]");

			UPWidget.access$4200(a);
			return;
		} else if (id == 20) {
			com.unionpay.mobile.android.g.k.c("kb", " [ DEL ]");
			if (count > 0) {
				a.deleteOnce(a.o);
				a.r--;
				// Uses the count read before the decrement. For example, with count 3 the text
				// "***" becomes "**" and the cursor moves to position 2.
				String str = a.m.b().toString().substring(0, count - 1);
				a.m.c(str);
				a.m.b(str.length());
			}

			count = a.r;
			return;
		} else if (a.r == 6) {
			com.unionpay.mobile.android.g.k.c("kb", " [ FIN ]");

			return;
		} else {
			a.appendOnce(a.o, Integer.toString(id));
			// The first digit replaces the text with a single '*'. Later digits append one more.
			String str = count == 0 ? "*" : a.m.b() + "*";

			a.m.c(str);
			a.m.b(str.length());
			a.r++;
		}
	}
}
// </editor-fold>
