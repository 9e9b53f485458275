/*
 * Inflates layout dialog_security_privacy_protocol and keeps its root plus the TextView with id
 * tv, so callers can fill the text without looking the view up again.
 */
package org.vv.baby.riddle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.vv.baby.riddle.R;

/**
 * View binding of layout dialog_security_privacy_protocol.
 */
public final class DialogSecurityPrivacyProtocolBinding {
	private final View rootView;

	public final TextView tv;

	private DialogSecurityPrivacyProtocolBinding(View rootView, TextView tv) {
		this.rootView= rootView;
		this.tv= tv;
	}

	public View getRoot() {
		return rootView;
	}

	public static DialogSecurityPrivacyProtocolBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// The parent is passed so the root gets layout params from it, but attach stays false;
		// adding happens only below when asked, and then parent must not be null.
		View root= inflater.inflate(R.layout.dialog_security_privacy_protocol, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return new DialogSecurityPrivacyProtocolBinding(root, root.findViewById(R.id.tv));
	}
}
