package com.calbelia.CalbeLiaForJiangMin;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class MAToastNitify {
	
	/**
	 * Shows a long toast in a vertical layout, 36 pixels above its default spot. For example, a
	 * default y offset of 100 becomes 64.
	 */
	public static void ToastNotify(Context me, String strMsg){
		Toast toast  = Toast.makeText(me, strMsg, Toast.LENGTH_LONG);
		View view = toast.getView();
		// A text toast has no view on Android 11+; it is then shown as it is.
		if (view != null) {
			LinearLayout lay = new LinearLayout(me);
			lay.setOrientation(LinearLayout.VERTICAL);
			lay.addView(view);
			toast.setView(lay);
		}
		int grv = toast.getGravity();
		int xoff = toast.getXOffset();
		int yoff = toast.getYOffset();
		yoff -= 36;
		toast.setGravity(grv, xoff, yoff);
		toast.show();		
	}

}
