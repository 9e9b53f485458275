/*
 * Shows app information and opens two text documents on request. onCreate reads a raw text
 * resource, replaces its @version marker with the build's version name and shows the result. Two
 * buttons each read another raw resource and open it in a bottom sheet: the agreement as plain
 * text, the privacy protocol parsed as HTML.
 */
package org.vv.baby.riddle;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.vv.baby.riddle.databinding.DialogSecurityPrivacyProtocolBinding;
import org.vv.business.ContentUtils;

public class InfoMenuActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_menu);
		
		TextView tvInfo = findViewById(R.id.tv_info);
		// replace swaps every occurrence of the marker, e.g. "v@version" becomes "v3.18".
		String info = readAbout(R.raw.about).replace("@version", BuildConfig.VERSION_NAME);
		tvInfo.setText(info);
		
		findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = new ContentUtils().readTextFile(InfoMenuActivity.this, R.raw.agreement);
				showContentDialog(str, false);
			}
		});
		findViewById(R.id.btn_safe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = new ContentUtils().readTextFile(InfoMenuActivity.this, R.raw.security_privacy_protocol);
				showContentDialog(str, true);
			}
		});
	}
	
	private void showContentDialog(String content, boolean isHtml) {
		BottomSheetDialog contentDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
		DialogSecurityPrivacyProtocolBinding binding
				= DialogSecurityPrivacyProtocolBinding.inflate(getLayoutInflater(), null, false);
		contentDialog.setContentView(binding.getRoot());
		// The root gains a parent only once setContentView has placed it in the dialog's
		// container, so this step must follow that call; the background is set on that container.
		ViewGroup parent = (ViewGroup) binding.getRoot().getParent();
		parent.setBackgroundResource(R.drawable.dialog_content_background);
		if (isHtml) {
			binding.tv.setText(Html.fromHtml(content));
		} else {
			binding.tv.setText(content);
		}
		contentDialog.show();
	}
	
	/**
	 * Reads the resource as UTF-8 line by line and appends the system line separator after each
	 * line, so any non-empty result ends with one; on an IOException it returns the lines read so
	 * far.
	 */
	private String readAbout(int res) {
		StringBuilder postContent = new StringBuilder();
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new
					BufferedReader(new InputStreamReader(getResources().openRawResource(res), "utf-8"));
			String lineText = null;
			while ((lineText = bufferedReader.readLine()) != null) {
				postContent.append(lineText);
				postContent.append(System.getProperty("line.separator"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is still null if opening the resource failed, so closing is skipped.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return postContent.toString();
	}
}
