package com.drarirex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The physician finder's search bar, declared in its layout.
 */
public class SearchEditText extends EditText {

	public SearchEditText(Context context) {
		super(context);
	}

	/**
	 * The layout inflater calls this constructor, passing the attributes declared in the layout.
	 */
	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
