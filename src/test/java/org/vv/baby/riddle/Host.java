package org.vv.baby.riddle;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of a device, for the launcher and the tests: the package is signed with a
 * certificate of this project's own (not the original, so the signature warning shows), and
 * Robolectric's MediaPlayer takes every clip as a second of media.
 */
final class Host {
	static void prepare() throws Exception {
		Context context= RuntimeEnvironment.getApplication();
		try (InputStream in= Host.class.getResourceAsStream("/host.cer")) {
			shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures=
					new Signature[] {new Signature(in.readAllBytes())};
		}
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Starts the launcher activity of the manifest, as the device's launcher would, and lets it load. */
	@SuppressWarnings("unchecked")
	static ActivityController<MainActivity> launch() throws Exception {
		prepare();
		Context context= RuntimeEnvironment.getApplication();
		Intent intent= context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type= Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<MainActivity> controller= (ActivityController<MainActivity>) Robolectric.buildActivity(type, intent).setup();
		awaitCards(controller.get());
		return controller;
	}

	/** Waits until the activity's cards are loaded and its nav bar is drawn. */
	static void awaitCards(MainActivity activity) throws InterruptedException {
		await(() -> activity.mAdapter.getCount() > 0 && activity.ivNavBar.getDrawable() != null);
	}

	/** Runs the main looper until the work that background threads post to it is done. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i= 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}
}
