package com.ralnoria.TexasOut;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds the state backgrounds of the login and register buttons.
 */
public class MyButton {
	private Context context;

	public MyButton(Context context) {
		this.context = context;
	}

	/**
	 * ids holds three drawables: normal, pressed and focused. Each call builds a new drawable, so
	 * buttons do not share one state.
	 */
	public Drawable setbg(Integer[] ids) {
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = context.getResources().getDrawable(ids[0]);
		Drawable pressed = context.getResources().getDrawable(ids[1]);
		Drawable focused = context.getResources().getDrawable(ids[2]);
		bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
		bg.addState(new int[] { android.R.attr.state_focused }, focused);
		bg.addState(new int[] {}, normal);
		return bg;
	}
}
