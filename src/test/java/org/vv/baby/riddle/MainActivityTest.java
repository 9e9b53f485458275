/*
 * Robolectric tests of the main screen. Before each test, every clip is named by its start offset
 * in the package and the app is started through Host, which waits for the cards. The tests then
 * use the buttons, the pager, the nav bar, the back key and the flip callback, and check the card
 * faces, the MediaPlayer state and data source, the background matrix and the nav bar pixels. The
 * helpers click, press and Host.await run the main looper so that posted work and animations
 * finish before any assertion.
 */
package org.vv.baby.riddle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.vv.anim.RotateAnimation;
import org.vv.business.Commons;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * The nav bar colours expected for the current card's segment and for every other segment.
	 */
	private static final int CURRENT= 0xffff8098, OTHER= 0xffffe100;

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		// A clip is known by where it starts in the package.
		DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
		controller= Host.launch();
		activity= controller.get();
	}

	/**
	 * Looks up the fragment that the activity registered for this pager position.
	 */
	private CardFragment card(int position) {
		return activity.mPageReferenceMap.get(position);
	}

	/**
	 * The view must already be laid out, because createBitmap throws on a zero width or height.
	 */
	private static Bitmap draw(View view) {
		Bitmap bitmap= Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Requires a BitmapDrawable and samples its middle pixel.
	 */
	private static int centre(ImageView view) {
		Bitmap bitmap= ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/**
	 * The bar is split into list.size() equal segments, and the sample is taken just inside a
	 * segment's left edge; with a 1080-pixel bar and 5 cards, index 2 gives x = 216*2+1 = 433.
	 */
	private int navSegment(int index) {
		Bitmap bar= ((BitmapDrawable) activity.ivNavBar.getDrawable()).getBitmap();
		return bar.getPixel(bar.getWidth() / activity.list.size() * index + 1, 1);
	}

	/**
	 * Idles the looper for the flip duration plus 100 ms (700 ms) so the animation and its face
	 * swap finish before any assertion.
	 */
	private void click(View view) {
		view.performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(RotateAnimation.DURATION + 100));
	}

	private State player() {
		return shadowOf(activity.mediaPlayer).getState();
	}

	/**
	 * The player must be started, and its data source must be the offset string that the transform
	 * above gives for sound/<clip>.
	 */
	private void assertPlays(String clip) throws IOException {
		assertEquals(State.STARTED, player());
		String offset= String.valueOf(activity.getAssets().openFd("sound/" + clip).getStartOffset());
		assertEquals(DataSource.toDataSource(offset), shadowOf(activity.mediaPlayer).getDataSource());
	}

	/**
	 * The back face hides the stroked riddle text and shows the answer text and image; the front
	 * face is the reverse.
	 */
	private void assertFace(boolean back, CardFragment card) {
		assertEquals(back ? View.INVISIBLE : View.VISIBLE, card.stv.getVisibility());
		assertEquals(back ? View.VISIBLE : View.INVISIBLE, card.tvMidi.getVisibility());
		assertEquals(back ? View.VISIBLE : View.INVISIBLE, card.ivMidi.getVisibility());
	}

	@Test
	public void opensOneCardPerRiddleOnAScaledBackground() {
		// Five riddles are loaded, with ids 0 to 4 in list order.
		assertEquals(5, activity.mAdapter.getCount());
		for (int i= 0; i < 5; i++) {
			assertEquals(i, activity.list.get(i).getId());
		}
		assertEquals("圆圆一张脸\n白天不露面\n晚上挂天边\n有时像小船", activity.list.get(1).getMiyu());
		assertEquals("月亮", activity.list.get(1).getMidi());
		CardFragment card= card(0);
		assertEquals("弯弯一条船\n黄黄穿身上\n剥开白又软\n猴子最爱尝", card.stv.getText().toString());
		assertSame(Commons.tf, card.stv.getTypeface());
		assertFace(false, card);
		// New text of the same height draws no relayout, and the outline must follow it all the same.
		card.stv.setText(card(1).stv.getText());
		shadowOf(getMainLooper()).idle();
		assertTrue(draw(card(1).stv).sameAs(draw(card.stv)));

		// The Y scale times the drawable's intrinsic height must equal the screen height within
		// half a pixel; for example, an 800-pixel image on a 1600-pixel screen needs a scale of 2.
		float[] m= new float[9];
		activity.ivBG.getImageMatrix().getValues(m);
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, m[Matrix.MSCALE_Y] * activity.ivBG.getDrawable().getIntrinsicHeight(), 0.5f);

		assertEquals(CURRENT, navSegment(0));
		for (int i= 1; i < 5; i++) {
			assertEquals(OTHER, navSegment(i));
		}
	}

	@Test
	public void pagingPansTheBackgroundRedrawsTheNavBarAndPausesTheClip() throws Exception {
		// The riddle clip is started first, so the test can check that paging pauses it; the jump
		// skips smooth scrolling, and await polls until the nav bar redraws.
		click(activity.btnMiyu);
		activity.mViewPager.setCurrentItem(2, false);
		Host.await(() -> navSegment(2) == CURRENT);

		assertEquals(OTHER, navSegment(0));
		float[] m= new float[9];
		activity.ivBG.getImageMatrix().getValues(m);
		assertTrue(activity.offset > 0);
		// The background shifts left by offset for each page, so with offset 30 page 2 gives
		// MTRANS_X = -60.
		assertEquals(-2 * activity.offset, m[Matrix.MTRANS_X], 0.5f);
		assertEquals(State.PAUSED, player());
	}

	@Test
	public void touchOnTheNavBarJumpsToTheCardUnderTheFinger() {
		View bar= activity.ivNavBar;
		// 3.5/5 of the width is the middle of segment 3, away from its borders; on a 1000-pixel
		// bar it is 700, inside 600 to 800.
		float x= bar.getWidth() * 3.5f / 5;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 2, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 2, 0));

		assertEquals(3, activity.mViewPager.getCurrentItem());
		// currentPos must follow the pager to the touched card.
		assertEquals(3, activity.currentPos);
	}

	@Test
	public void answerButtonFlipsTheCardToItsAnswerAndPlaysTheAnswer() throws Exception {
		click(activity.btnMidi);

		CardFragment card= card(0);
		assertFace(true, card);
		assertEquals("香蕉", card.tvMidi.getText().toString());
		// The answer image is checked by one known middle pixel.
		assertEquals(0xffffe035, centre(card.ivMidi));
		assertPlays("a0.mp3");
	}

	@Test
	public void riddleButtonTurnsTheCardBackAndPlaysTheRiddle() throws Exception {
		click(activity.btnMidi);
		click(activity.btnMiyu);

		assertFace(false, card(0));
		assertPlays("0.mp3");

		// A rotated screen gets its cards back from the saved state, and the buttons still reach them.
		activity= controller.recreate().get();
		Host.awaitCards(activity);
		click(activity.btnMidi);
		assertFace(true, card(0));
		assertPlays("a0.mp3");
	}

	@Test
	public void soundSwitchMutesTheButtonsAndTheLifecycleStopsAndReleases() throws Exception {
		click(activity.ivSound);
		// Turning the sound off changes the icon, checked by its middle pixel; afterwards the
		// riddle button leaves the player idle.
		assertEquals(0xff757575, centre(activity.ivSound));
		click(activity.btnMiyu);
		assertEquals(State.IDLE, player());

		click(activity.ivSound);
		assertEquals(0xff2e7d32, centre(activity.ivSound));
		click(activity.btnMiyu);
		assertPlays("0.mp3");

		ShadowMediaPlayer player= shadowOf(activity.mediaPlayer);
		// Pausing the activity stops the player, and destroying the activity releases it.
		controller.pause();
		assertEquals(State.STOPPED, player.getState());
		controller.stop().destroy();
		assertEquals(State.END, player.getState());
	}

	/**
	 * Sends only the key-down event; the exit dialog with the dlg_exit_tip message must show in
	 * response.
	 */
	private AlertDialog pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog= (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.dlg_exit_tip), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/**
	 * Idles after the click so the dismissal and any started activity are processed.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void backAsksBeforeLeaving() {
		AlertDialog dialog= pressBack();
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		// The neutral button opens the store's details page for this package.
		assertEquals("market://details?id=org.vv.baby.riddle", shadowOf(activity).getNextStartedActivity().getDataString());

		// With no store app the Support button is ignored.
		shadowOf(activity.getApplication()).checkActivities(true);
		dialog= pressBack();
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		dialog= pressBack();
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		press(pressBack(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aForeignSignatureShowsTheWarningWhoseOkFinishes() {
		// The signature warning is the first dialog shown at launch, caused by the certificate
		// that Host installs; it cannot be cancelled, and its last line is the fixed fingerprint.
		AlertDialog warning= (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		ShadowAlertDialog shadow= shadowOf(warning);
		assertTrue(warning.isShowing());
		assertFalse(shadow.isCancelable());
		assertTrue(shadow.getMessage().toString().endsWith("\nDE:41:C0:09:2D:60:BC:D1:63:75:83:BF:92:68:76:2F:A2:6F:D4:16"));

		press(warning, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void flipSwapsTheFacesOncePastHalfWayAndOnlyForTheOtherFace() {
		CardFragment card= card(0);
		// Asking for the front face while it already shows starts no animation.
		card.loadCard(false);
		assertNull(card.root.getAnimation());

		card.loadCard(true);
		Animation flip= card.root.getAnimation();
		// A second request during the flip keeps the running animation instead of starting a new
		// one.
		card.loadCard(true);
		assertSame(flip, card.root.getAnimation());

		// Exactly 0.5 swaps nothing; the swap needs a time strictly past half, matching the angle
		// jump in RotateAnimation.
		card.interpolatedTime(0.5f);
		assertFace(false, card);
		card.interpolatedTime(0.6f);
		assertFace(true, card);
		// Showing the riddle text again and reporting a later time leaves it visible, so the swap
		// happens only once per flip.
		card.stv.setVisibility(View.VISIBLE);
		card.interpolatedTime(0.9f);
		assertEquals(View.VISIBLE, card.stv.getVisibility());
	}

	@Test
	public void textViewsAreFiveQuartersAsHighAsTheirContentWidth() {
		for (TextView view : new TextView[] {new MidiTextView(activity), new StrokeTextView(activity)}) {
			view.setPadding(20, 0, 20, 0);
			// The width is exact and the height unspecified, so the measured height comes only
			// from the views' own width rule, whatever their text.
			view.measure(MeasureSpec.makeMeasureSpec(403, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			assertEquals(450, view.getMeasuredHeight());
		}
	}
}
