/*
 * Extends the content inflation by looking up the standard text1 TextView, so a subclass layout
 * needs a view with that id or textView stays null.
 */
package com.allario.libs.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractLabelContent extends AbstractContent {
	
	protected TextView textView;

	@Override 
	public View onInflate (ViewGroup parent) {
		View view = super.onInflate(parent);
		
		textView = (TextView)view.findViewById(android.R.id.text1);
		return view;
	}
}
