/*
 * Wraps the root view inflated from layout activity_about and hands it out through getRoot().
 */
package org.vv.baby.riddle.databinding;

import android.view.LayoutInflater;
import android.view.View;

import org.vv.baby.riddle.R;

/**
 * View binding of layout activity_about.
 */
public final class ActivityAboutBinding {
	private final View rootView;

	private ActivityAboutBinding(View rootView) {
		this.rootView= rootView;
	}

	public View getRoot() {
		return rootView;
	}

	public static ActivityAboutBinding inflate(LayoutInflater inflater) {
		// Inflates with no parent and no attach, so the caller must add the root to a view tree
		// itself.
		return new ActivityAboutBinding(inflater.inflate(R.layout.activity_about, null, false));
	}
}
