/*
 * Shows one card that flips between a front face holding the card's miyu text and a back face
 * holding its midi text plus an image decrypted from assets. newInstance stores the card in the
 * fragment arguments, onCreate reads it back and loads a shared typeface once, and onCreateView
 * fills both faces with the back hidden. loadCard starts a rotation only when the requested side
 * differs from the current one. The animation's per-frame callback then swaps face visibility
 * once, after the flip passes halfway.
 */
package org.vv.baby.riddle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.vv.anim.RotateAnimation;
import org.vv.business.Commons;
import org.vv.business.FileEncryptUtils;
import org.vv.vo.Card;

public class CardFragment extends Fragment implements RotateAnimation.InterpolatedTimeListener {
	private Card card;
	private static final int LOAD_IMAGE_COMPLETE = 0x1002;
	/**
	 * The current face, false for front; it starts in the state onCreateView leaves the views in.
	 */
	boolean isBack = false;
	
	ImageView ivMidi;
	TextView tvMidi;
	ImageView ivBackground;
	FrameLayout root;
	StrokeTextView stv;
	
	Handler handler = new Handler(new MyHandlerCallback());
	/**
	 * Set by each loadCard call and cleared after the first face swap, so one flip swaps faces at
	 * most once.
	 */
	private boolean enableRefresh;
	Cipher cipher;
	
	/**
	 * The card travels as a Serializable argument under the "card" key, so onCreate can read it
	 * again when the fragment is recreated.
	 */
	public static CardFragment newInstance(Card card) {
		CardFragment fragment = new CardFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("card", card);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		card = (Card) getArguments().getSerializable("card");
		// The typeface lives in a shared static field and is loaded from assets only while it is
		// still null, so later fragments reuse it.
		if (Commons.tf == null) Commons.tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/jt.ttf");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card, container, false);
		// A failure here is only printed; the image read below still runs with whatever the cipher
		// field holds.
		try {
			cipher = FileEncryptUtils.getDecodeAESCipher();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.root = view.findViewById(R.id.root);
		stv = view.findViewById(R.id.tv);
		ivMidi = view.findViewById(R.id.iv_midi);
		ivBackground = view.findViewById(R.id.iv_background);
		tvMidi = view.findViewById(R.id.tv_midi);
		tvMidi.setTypeface(Commons.tf);
		tvMidi.setText(card.getMidi());
		stv.setTypeface(Commons.tf);
		stv.setText(card.getMiyu());
		stv.adjustTextSize();
		
		// The path is built from the card id, e.g. id 7 opens logo/a7.png; the stream closes
		// automatically, and a read error only leaves the image unset.
		try (InputStream is = new CipherInputStream(getResources().getAssets().open("logo/a" + card.getId() + ".png"), cipher)) {
			// The card image asset is stored encrypted
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			ivMidi.setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		tvMidi.setVisibility(View.INVISIBLE);
		ivMidi.setVisibility(View.INVISIBLE);
		// isBack is already false at this point, so this call starts no animation and only sets
		// enableRefresh.
		loadCard(false);
		return view;
	}
	
	public void loadCard(boolean isBack) {
		enableRefresh = true;
		// A request for the side already shown is ignored, so a flip is never restarted.
		if (this.isBack != isBack) {
			this.isBack = isBack;
			// The pivot is the middle of root, e.g. 320 by 480 pixels gives 160, 240; before
			// layout both values are 0.
			float centerX = root.getWidth() / 2.0f;
			float centerY = root.getHeight() / 2.0f;
			RotateAnimation rotateAnimation;
			if (this.isBack) {
				rotateAnimation = new RotateAnimation(centerX, centerY, true);
			} else {
				rotateAnimation = new RotateAnimation(centerX, centerY, false);
			}
			rotateAnimation.setInterpolatedTimeListener(this);
			// Keeps the final rotated transform after the animation ends instead of snapping back.
			rotateAnimation.setFillAfter(true);
			root.startAnimation(rotateAnimation);
		}
	}
	
	@Override
	public void interpolatedTime(float interpolatedTime) {
		// Swap the visible face once the flip passes its midpoint
		if (enableRefresh && interpolatedTime > 0.5f) {
			if (isBack) {
				tvMidi.setVisibility(View.VISIBLE);
				ivMidi.setVisibility(View.VISIBLE);
				stv.setVisibility(View.INVISIBLE);
			} else {
				tvMidi.setVisibility(View.INVISIBLE);
				ivMidi.setVisibility(View.INVISIBLE);
				stv.setVisibility(View.VISIBLE);
			}
			enableRefresh = false;
		}
	}
	
	class MyHandlerCallback implements Handler.Callback {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD_IMAGE_COMPLETE:
					break;
			}
			return true;
		}
	}
	
}
