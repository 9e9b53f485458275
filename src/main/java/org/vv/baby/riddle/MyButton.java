package org.vv.baby.riddle;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The riddle and answer buttons of the main screen.
 */
public class MyButton extends AppCompatButton {
	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
