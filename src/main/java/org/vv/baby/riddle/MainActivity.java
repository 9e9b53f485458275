/*
 * Shows a pager of riddle cards read from an encrypted XML resource, with a panning background, a
 * tappable progress strip and sound clips for each card. onCreate wires the views and listeners,
 * then starts a background thread that decrypts and parses the cards; the list reaches the UI
 * thread through handler, which then sizes the background pan and draws the strip. Pager scrolling
 * shifts the background's image matrix, and page selection redraws the strip off the main thread,
 * whose bitmap comes back through the same handler. currentPos is shared by the strip, the pager
 * and both buttons, which find the shown CardFragment through mPageReferenceMap.
 */
package org.vv.baby.riddle;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.vv.business.Commons;
import org.vv.business.FileEncryptUtils;
import org.vv.vo.Card;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MainActivity extends AppCompatActivity {
	private static final String TAG= "MainActivity";

	/**
	 * One player is reused for every clip: playSound resets it each time, onPause stops it and
	 * onDestroy releases it.
	 */
	MediaPlayer mediaPlayer;

	MyButton btnMiyu, btnMidi;
	ImageView ivSound, ivNavBar, ivBG;
	/**
	 * Created in onCreate before the loader thread starts, which then reads it in getList to
	 * decrypt the card XML.
	 */
	Cipher cipher;

	int step= 0;

	/**
	 * When false, playSound returns before touching the player; the ivSound listener flips it and
	 * swaps the icon to match.
	 */
	boolean isSound= true;

	/**
	 * loadBackImage picks one of these at random each time it runs.
	 */
	int[] bgs= {R.drawable.main_bg, R.drawable.main_bg1, R.drawable.main_bg2};

	Bitmap bitmap;
	ViewPager mViewPager;
	MyAdapter mAdapter;
	/**
	 * Live fragments keyed by page position, filled when the adapter creates or restores a page
	 * and cleared when it destroys one, so only pages the pager currently holds can be found here.
	 */
	SparseArray<CardFragment> mPageReferenceMap= new SparseArray<>();

	/**
	 * Factor that makes the background's height equal the screen height; set by loadBackImage and
	 * reused on every scroll callback.
	 */
	float scale;
	/**
	 * Pixels the scaled background pans per page: the width left over beyond the screen, split by
	 * the card count.
	 */
	int offset= 0;
	/**
	 * offset as a fraction of the screen width, so dragging one full screen width pans the
	 * background by one offset.
	 */
	float offsetScale= 0f;

	Matrix matrix= new Matrix();
	/**
	 * Index of the shown card in list; set by page selection and by taps on the nav bar, read when
	 * drawing the strip and by both buttons.
	 */
	int currentPos= 0;

	/**
	 * Empty until LOAD_COMPLETE replaces it with the parsed list, so the adapter reports zero
	 * pages before then.
	 */
	ArrayList<Card> list= new ArrayList<>();

	/**
	 * Message carrying the parsed card list from the loader thread.
	 */
	private static final int LOAD_COMPLETE= 0x2000;

	/**
	 * Message carrying a freshly drawn nav bar bitmap from the drawing thread.
	 */
	private static final int UPDATE_POS= 0x2010;

	/**
	 * Built with no explicit Looper while the activity is constructed on the main thread, so both
	 * messages are handled on the UI thread.
	 */
	Handler handler= new Handler(new MyHandlerCallback());

	/**
	 * Runs on the main thread. LOAD_COMPLETE installs the list built in the background before
	 * sizing the background and nav bar, because both divide by list.size(). The nav bar is drawn
	 * once it is laid out, since its width sets the segments.
	 */
	class MyHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(@NonNull Message msg) {
			switch (msg.what) {
				case LOAD_COMPLETE:
					// The cast matches what the loader puts in msg.obj, since getList builds an
					// ArrayList.
					list= (ArrayList<Card>) msg.obj;
					mAdapter.notifyDataSetChanged();
					loadBackImage(list.size());
					ivNavBar.post(MainActivity.this::updateNavBar);
					break;

				case UPDATE_POS:
					// Runs on the UI thread, so the drawing thread never touches the view itself.
					bitmap= (Bitmap) msg.obj;
					ivNavBar.setImageBitmap(bitmap);
					break;
			}
			return true;
		}
	}

	/**
	 * Picks a random background, scales it so its height fills the screen, and sets the per-page
	 * pan that onPageScrolled applies; size is the card count and is the divisor of that pan.
	 */
	private void loadBackImage(int size) {
		DisplayMetrics dm= new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth= dm.widthPixels;
		int screenHeight= dm.heightPixels;

		Random rand= new Random();

		Bitmap background= BitmapFactory.decodeResource(getResources(), bgs[rand.nextInt(bgs.length)]);
		ivBG.setImageBitmap(background);

		int bgHeight= background.getHeight();
		int bgWidth= background.getWidth();

		// 第一个参数代表水平方向，第二个参数代表垂直方向
		scale= (float) screenHeight / bgHeight;

		// Scaling about the top-left corner keeps the image's left edge at x=0 before any pan.
		matrix.setScale(scale, scale, 0f, 0f);

		float scaleWidth= bgWidth * scale;

		// Example: a 2000x1000 image on a 1080x1920 screen gives scale 1.92 and a scaled width of
		// 3840, leaving 2760 px; with 10 cards offset is 276 and offsetScale about 0.2556.
		offset= (int) ((scaleWidth - screenWidth) / size);
		offsetScale= (float) offset / screenWidth;

		ivBG.setImageMatrix(matrix);
	}

	/**
	 * As a state adapter it can destroy off-screen fragments, which is why destroyItem removes
	 * their map entries.
	 */
	class MyAdapter extends FragmentStatePagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Reads the current list field, so the count becomes nonzero only after LOAD_COMPLETE
			// calls notifyDataSetChanged.
			return list.size();
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			CardFragment fragment= CardFragment.newInstance(list.get(position));
			mPageReferenceMap.put(position, fragment);
			return fragment;
		}

		// A page restored from saved state skips getItem, so it is recorded here too.
		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			Object fragment= super.instantiateItem(container, position);
			mPageReferenceMap.put(position, (CardFragment) fragment);
			return fragment;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			// Removed before the superclass tears the page down, so a later lookup for this
			// position returns null until the page is created again.
			mPageReferenceMap.remove(position);
			super.destroyItem(container, position, object);
		}

		public CardFragment getCurrentFragment(int position) {
			return mPageReferenceMap.get(position);
		}
	}

	/**
	 * Divides by the display density and rounds to nearest by adding 0.5 before truncating, e.g.
	 * 48 px at density 3.0 gives 16 dp.
	 */
	public int px2dip(float pxValue) {
		float scale= getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Multiplies by the density with the same rounding, e.g. 16 dp at density 2.75 gives 44.5,
	 * truncated to 44 px.
	 */
	public int dip2px(float dpValue) {
		float scale= getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Draws the progress strip on a worker thread: one segment per card in one colour, then the
	 * current card's segment in another, and sends the bitmap back through UPDATE_POS so the view
	 * is set on the UI thread.
	 */
	private void updateNavBar() {
		new Thread(() -> {
			int height= getResources().getDimensionPixelSize(R.dimen.dp16);

			// Integer division: segments share the bar evenly and remainder pixels are left off
			// the bitmap, e.g. a 1000 px bar with 3 cards gives 333 px segments and a 999 px
			// bitmap.
			int width= ivNavBar.getWidth() / list.size();

			Bitmap bitmap= Bitmap.createBitmap(width * list.size(), height, Bitmap.Config.ARGB_8888);

			Canvas c= new Canvas(bitmap);
			Paint p= new Paint();

			p.setStyle(Paint.Style.FILL);
			p.setColor(0xffffe100);
			for (int i= 0; i < list.size(); i++) {
				int left= width * i;
				// The right edge stops one pixel short, leaving a one-pixel gap between
				// neighbouring segments.
				c.drawRect(left, 0, (left + width) - 1f, height, p);
			}
			p.setColor(0xffff8098);
			// Painted after the loop so the current segment covers its normal colour.
			c.drawRect(width * currentPos, 0, (width * currentPos + width) - 1f, height, p);

			handler.obtainMessage(UPDATE_POS, bitmap).sendToTarget();
		}).start();
	}

	/**
	 * Formats the SHA-1 digest of the first signing certificate as colon-separated upper-case hex
	 * pairs and compares it with a fixed fingerprint; on a mismatch it shows a dialog that cannot
	 * be cancelled and whose OK button finishes the activity.
	 */
	private void verifySign() {
		String result= null;
		try {
			PackageInfo info= getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			byte[] cert= info.signatures[0].toByteArray();
			byte[] digest= MessageDigest.getInstance("SHA1").digest(cert);
			StringBuilder hexString= new StringBuilder();
			for (byte b : digest) {
				int aByte= 0xFF & b;
				String outStr= Integer.toHexString(aByte).toUpperCase(Locale.US);
				// Pads single-digit bytes so every byte takes two characters, e.g. 0x0A becomes 0A
				// rather than A.
				if (outStr.length() == 1) {
					hexString.append("0");
				}
				hexString.append(outStr).append(":");
			}

			result= hexString.toString();
			// Drops the colon appended after the last byte.
			result= result.substring(0, result.length() - 1);
			Log.d(TAG, result);
			if (!result.equals("DF:2E:87:3F:D4:84:32:1D:1D:92:DD:56:A9:E6:1E:C4:BA:99:33:C4")) {
				new AlertDialog.Builder(this)
						.setTitle("警告")
						.setMessage("应用签名不一致，非官方版本，请从正规应用商店重新下载安装。\n" + result)
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
						.create()
						.show();
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
			//不会发生
		}
	}

	/**
	 * The adapter is attached before the loader thread starts, so LOAD_COMPLETE always has an
	 * adapter to notify.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		try {
			cipher= FileEncryptUtils.getDecodeAESCipher();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Loaded only while the shared Commons.tf is still null, so later creations reuse the same
		// Typeface.
		if (Commons.tf == null)
			Commons.tf= Typeface.createFromAsset(getAssets(), "fonts/jt.ttf");

		ivSound= findViewById(R.id.iv_sound);
		ivBG= findViewById(R.id.iv_bg);
		ivNavBar= findViewById(R.id.iv_nav_bar);

		findViewById(R.id.btn_about).setOnClickListener(v -> startActivity(new Intent(MainActivity.this, InfoMenuActivity.class)));

		ivNavBar.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Maps the touch x to a card index, e.g. a touch at 540 px on a 1080 px bar with
				// 10 cards selects card 5.
				currentPos= (int) (event.getX() / v.getWidth() * list.size());
				mViewPager.setCurrentItem(currentPos);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// The listener consumes every event, so the click is reported on release to keep
				// click and accessibility handling.
				ivNavBar.performClick();
			}
			return true;
		});

		ivSound.setOnClickListener(view -> {
			if (isSound) {
				isSound= false;
				ivSound.setImageResource(R.drawable.ic_close);
			} else {
				isSound= true;
				ivSound.setImageResource(R.drawable.ic_open);
			}
		});

		mViewPager= findViewById(R.id.pager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Rebuilds the matrix from scratch on each call, then pans left by one offset per
				// page passed plus a share of the drag: with offset 276 and offsetScale 0.2556,
				// page 2 dragged 540 px gives -138 - 552 = -690 px.
				float dragShift= -(offsetScale * positionOffsetPixels);
				matrix.setScale(scale, scale, 0f, 0f);
				matrix.postTranslate(dragShift - offset * (position % list.size()), 0);
				ivBG.setImageMatrix(matrix);
			}

			@Override
			public void onPageSelected(int newPosition) {
				// Pauses any clip from the previous card so it does not play over the next one.
				if (mediaPlayer != null && mediaPlayer.isPlaying())
					mediaPlayer.pause();
				currentPos= newPosition % list.size();
				step++;
				if (step % 25 == 24)
					step= 0;

				// Redraws the strip so the newly selected card's segment is highlighted.
				updateNavBar();
			}
		});

		mAdapter= new MyAdapter(getSupportFragmentManager());

		mViewPager.setAdapter(mAdapter);

		// Created here as well as lazily in playSound.
		mediaPlayer= new MediaPlayer();

		btnMiyu= findViewById(R.id.btn_miyu);
		btnMidi= findViewById(R.id.btn_midi);
		// Asks the shown card's fragment to load with false and plays <id>.mp3; returns early
		// while no cards have loaded.
		btnMiyu.setOnClickListener(v -> {
			if (list.isEmpty())
				return;
			Card card= list.get(currentPos);

			// Looked up by currentPos, so it only finds a page the adapter currently holds.
			CardFragment cf= mPageReferenceMap.get(currentPos);
			cf.loadCard(false);
			playSound(card.getId() + ".mp3");
		});

		btnMidi.setOnClickListener(v -> {
			System.out.println("" + currentPos);
			if (list.isEmpty())
				return;
			Card card= list.get(currentPos);
			CardFragment cf= mPageReferenceMap.get(currentPos);
			cf.loadCard(true);
			// Same as the other button but passes true and plays the clip with an "a" prefix, e.g.
			// a7.mp3 for card 7.
			playSound("a" + card.getId() + ".mp3");
		});

		// Decryption and parsing run off the main thread; the result reaches the UI only through
		// LOAD_COMPLETE.
		new Thread(() -> {
			list.clear();
			Message msg= handler.obtainMessage(LOAD_COMPLETE);
			msg.obj= getList();
			handler.sendMessage(msg);
		}).start();

		verifySign();
	}

	/**
	 * Exit prompt: the positive button finishes the activity, the neutral one opens a market
	 * details intent for this package, and the negative one only dismisses.
	 */
	protected void dialog() {
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setTitle(R.string.dlg_exit);
		builder.setMessage(R.string.dlg_exit_tip);
		builder.setPositiveButton(R.string.dlg_exit, (dialog, which) -> {
			dialog.dismiss();
			finish();
		});
		builder.setNeutralButton(R.string.dlg_support, (dialog, which) -> {
			dialog.dismiss();
			Intent intent= new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			// With no app able to handle the market intent, the request is dropped silently.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ignored) {
			}
		});
		builder.setNegativeButton(R.string.dlg_cancel, (dialog, which) -> dialog.dismiss());

		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is intercepted; repeats from a held key fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Parses org/vv/data/txt.xml from the classpath while decrypting it through cipher, then turns
	 * each node element into a Card whose id is its index, with its q attribute and its a
	 * attribute. Because the id is the position in the file, the sound clip names follow element
	 * order.
	 */
	private List<Card> getList() {

		Document doc= null;
		try {
			DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
			DocumentBuilder db= dbf.newDocumentBuilder();
			// try-with-resources closes the decrypting stream, and through it the resource stream,
			// once parsing ends.
			try (InputStream is= new CipherInputStream(this.getClass().getClassLoader().getResourceAsStream("org/vv/data/txt.xml"), cipher)) {
				doc= db.parse(is);
			}
		} catch (SAXException | IOException | ParserConfigurationException e) {
			e.printStackTrace();
		}

		Element e= doc.getDocumentElement();
		// Matches node elements at any depth, in document order.
		NodeList nodes= e.getElementsByTagName("node");

		List<Card> list= new ArrayList<>();
		for (int i= 0; i < nodes.getLength(); i++) {
			Element curRow= (Element) nodes.item(i);

			// Full-width commas in q become line breaks, so each clause shows on its own line.
			list.add(new Card(i, curRow.getAttribute("q").replaceAll("，", "\n"), curRow.getAttribute("a")));
		}

		return list;
	}

	/**
	 * Plays sound/<fileName> from assets unless sound is muted.
	 */
	private void playSound(String fileName) {
		if (!isSound) {
			return;
		}

		if (mediaPlayer == null) {
			mediaPlayer= new MediaPlayer();
		}

		AssetFileDescriptor afd= null;
		try {
			afd= this.getAssets().openFd("sound/" + fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// reset returns the shared player to its idle state so a new source can be set whether
			// or not a clip was playing.
			mediaPlayer.reset();
			// openFd gives a window into the package file, so offset and length select the clip;
			// the descriptor is closed once the player holds its source.
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaPlayer.prepare();
			mediaPlayer.setLooping(false);
			mediaPlayer.start();
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// Stops rather than pauses; playSound calls reset before each clip, so the stopped player
		// can still be reused.
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.stop();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Frees the player's native resources when the activity ends.
		if (mediaPlayer != null)
			mediaPlayer.release();

		super.onDestroy();
	}
}
