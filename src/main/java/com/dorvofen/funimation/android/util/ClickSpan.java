/*
 * A ClickableSpan that forwards taps to a no-argument listener. clickify finds the first match of
 * a piece of text in a TextView, spans it, and turns on link movement so the taps reach the span.
 */
package com.dorvofen.funimation.android.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A tappable piece of a TextView's text.
 */
public class ClickSpan extends ClickableSpan {

	public interface OnClickListener {
		public void onClick();
	}

	private OnClickListener mListener;

	public ClickSpan(OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View widget) {
		// The tapped view is dropped, so listeners that need it must hold it themselves.
		mListener.onClick();
	}

	/**
	 * Makes the first occurrence of clickableText in the view's text a link to listener. Spans set
	 * earlier are kept, so several pieces of one text can be made clickable.
	 */
	public static void clickify(TextView view, String clickableText, OnClickListener listener) {
		CharSequence text = view.getText();
		int start = text.toString().indexOf(clickableText);
		// Text that is not found leaves the view untouched.
		if (start < 0) return;
		// Reusing an existing Spannable keeps the spans added by earlier calls.
		Spannable s = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
		s.setSpan(new ClickSpan(listener), start, start + clickableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(s);
		// Without a link movement method the TextView does not pass taps to ClickableSpans.
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
