/*
 * Shows the about screen: on creation it inflates the generated view binding for the about layout
 * and sets that binding's root as the content.
 */
package org.vv.baby.riddle;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.vv.baby.riddle.databinding.ActivityAboutBinding;

public class AboutActivity extends AppCompatActivity {
	ActivityAboutBinding binding;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = ActivityAboutBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		
	}
}
