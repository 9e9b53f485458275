/*
 * Robolectric tests with native graphics for the info, about and share parts of the app. The first
 * test follows the real path: launch through Host, click the about button, then build the info
 * activity from the intent that the click started. showContent opens each bottom sheet and checks
 * its background before the test reads the text. The other tests check the manifest entry of
 * AboutActivity and the FileProvider mapping directly on the application context.
 */
package org.vv.baby.riddle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoAboutShareTest {
	private final Context context= RuntimeEnvironment.getApplication();

	/**
	 * Clicks the given button, takes the latest dialog as a BottomSheetDialog, checks the sheet's
	 * background colour, and returns the sheet's text view so the caller can check its content.
	 */
	private static TextView showContent(InfoMenuActivity info, int button) {
		info.findViewById(button).performClick();
		BottomSheetDialog dialog= (BottomSheetDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView tv= dialog.findViewById(R.id.tv);
		// The text view's grandparent is taken as the sheet; its background must be a
		// BitmapDrawable, or the cast below fails.
		View sheet= (View) tv.getParent().getParent();
		int colour= ((BitmapDrawable) sheet.getBackground()).getBitmap().getPixel(0, 0);
		// Samples only the top-left pixel, which must be this exact opaque colour.
		assertEquals(0xfffffbef, colour);
		return tv;
	}

	@Test
	public void aboutButtonOpensTheInfoScreenWithItsTexts() throws Exception {
		MainActivity main= Host.launch().get();
		main.findViewById(R.id.btn_about).performClick();
		// Robolectric records the intent instead of starting the activity, so the test builds
		// InfoMenuActivity from it itself.
		Intent intent= shadowOf(main).getNextStartedActivity();
		InfoMenuActivity info= Robolectric.buildActivity(InfoMenuActivity.class, intent).setup().get();

		String about= ((TextView) info.findViewById(R.id.tv_info)).getText().toString();
		// The about text must begin with the fixed name and version line, followed by a newline.
		assertTrue(about.startsWith("宝宝猜谜语 3.18\n"));

		// The agreement is plain text: its blank line stays.
		CharSequence agreement= showContent(info, R.id.btn_agree).getText();
		assertTrue(agreement.toString().startsWith("用户协议\n\n本应用"));
		// The privacy protocol is HTML: its tags become spans.
		CharSequence privacy= showContent(info, R.id.btn_safe).getText();
		assertFalse(privacy.toString().contains("<"));
		assertTrue(privacy.toString().contains("本应用不收集任何个人信息"));
		// A StyleSpan can only come from parsing styling tags, so this proves the text went
		// through HTML parsing.
		assertTrue(((Spanned) privacy).getSpans(0, privacy.length(), StyleSpan.class).length > 0);
	}

	@Test
	public void aboutActivityIsDeclaredAndShowsItsLayout() {
		Intent intent= new Intent(context, AboutActivity.class);
		// A non-null result means the manifest declares AboutActivity.
		assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
		AboutActivity about= Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

		ViewGroup content= about.findViewById(android.R.id.content);
		// The binding's root must be the only content child, which shows that setContentView used
		// the root inflated by the binding.
		assertSame(about.binding.getRoot(), content.getChildAt(0));
		assertEquals(context.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void fileProviderSharesAFileUnderItsPath() throws Exception {
		File file= new File(context.getFilesDir(), "riddle.txt");
		Files.write(file.toPath(), "谜语".getBytes(StandardCharsets.UTF_8));

		Uri uri= FileProvider.getUriForFile(context, "org.vv.baby.riddle.fileprovider", file);
		// The authority and the "files" segment must match the provider's path configuration for
		// getFilesDir.
		assertEquals("content://org.vv.baby.riddle.fileprovider/files/riddle.txt", uri.toString());
		// Reading back through the content resolver checks that the provider serves the bytes
		// written above.
		try (InputStream in= context.getContentResolver().openInputStream(uri)) {
			assertEquals("谜语", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
