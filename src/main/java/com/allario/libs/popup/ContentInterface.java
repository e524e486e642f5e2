/*
 * Callbacks that supply a popup's content view, a pre-show hook and its window size.
 */
package com.allario.libs.popup;

import android.view.View;
import android.view.ViewGroup;

public interface ContentInterface {
	public View onInflate(ViewGroup parent);
	public void onPreShow();
	public AbstractPopup.PopupWindowSize getWindowSize();
}
