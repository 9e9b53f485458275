package org.vv.business;

import android.graphics.Typeface;

/**
 * State shared by the screens of one process.
 */
public class Commons {
	/** The card font, loaded once from fonts/jt.ttf. */
	public static Typeface tf;
}
