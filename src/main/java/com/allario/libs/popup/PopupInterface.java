/*
 * Operations of a popup: showing it at a view or an explicit point, refreshing content and
 * returning its content provider.
 */
package com.allario.libs.popup;

import android.graphics.Point;
import android.view.View;

public interface PopupInterface {	
	public void show(View anchor, int topPanel);
	public void show(View anchor, Point anchorCenter, int topPanel);
	public void updateContent();
	public ContentInterface getContent();
}
