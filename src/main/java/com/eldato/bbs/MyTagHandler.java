package com.eldato.bbs;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * The tags of a reply that Html does not know: a quote and a table row end their line.
 */
class MyTagHandler implements Html.TagHandler {
	final XianmoBBSContentActivity activity;

	MyTagHandler(XianmoBBSContentActivity activity) {
		this.activity = activity;
	}

	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (!opening && ("quote".equalsIgnoreCase(tag) || "tr".equalsIgnoreCase(tag)))
			output.append('\n');
	}
}
