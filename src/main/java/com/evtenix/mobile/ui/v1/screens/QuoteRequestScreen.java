/*
 * Screen key for the v1_quote_request layout that carries a brakes or tyres quote type. equals and
 * hashCode consider only the tag, so screens for the two quote types compare equal.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_quote_request)
@SuppressLint("NewApi")
public class QuoteRequestScreen extends Path {

	public enum ScreenTag {
		DEFAULT
	}
	
	public enum QuoteType {
		BRAKES_REPLACEMENT, TYRES_REPLACEMENT
	}

	private ScreenTag tag = ScreenTag.DEFAULT;
	private QuoteType quoteType;

	/**
	 * This is the only constructor, and tag always stays DEFAULT from its initializer, so hashCode
	 * never sees null here.
	 */
	public QuoteRequestScreen(QuoteType quoteType) {
		this.quoteType = quoteType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		QuoteRequestScreen other = (QuoteRequestScreen) o;
		if (tag != other.tag)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return tag.hashCode();
	}

	public QuoteType getQuoteType() {
		return quoteType;
	}

}
