/*
 * Shows the content as a focusable PopupWindow that wraps its content, is centered on the anchor's
 * root view and uses the platform dialog animation. The anchor only supplies that root view;
 * topPanel and position are not used. If showing throws, the error is printed and swallowed, and
 * the window is not displayed.
 */
package com.allario.libs.popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class DialogPopup extends AbstractPopup {

	public DialogPopup(Context context, ContentInterface contentCreator) {
		super(context, contentCreator);
	}

	@Override
	protected void showImplementation(View anchor, int topPanel, Point position) {
		
		popupWindow = new PopupWindow(
				popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
				);
		
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		
		try {
			popupWindow.showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.dialog_popup;
	}

}
