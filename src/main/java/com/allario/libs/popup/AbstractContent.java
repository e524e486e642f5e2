/*
 * Inflates a subclass-supplied layout into a given parent, returning that parent, and reports a
 * null window size by default.
 */
package com.allario.libs.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractContent implements ContentInterface {

	@Override
	public View onInflate(ViewGroup parent) {
		return LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent);
	}

	protected abstract int getLayout();

	@Override
	public AbstractPopup.PopupWindowSize getWindowSize() {
		return null;
	}
}
