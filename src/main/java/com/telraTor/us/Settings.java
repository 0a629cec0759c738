/*
 * Shows the settings screen and keeps its checkboxes in step with the flags stored through
 * UserInfo. bindViews loads the stored values and sets the sound-mode texts; afterwards each
 * toggle writes its flag back. The proximity toggle also posts a message to HomeScreen.handler,
 * chosen from the value stored before the change.
 */
package com.telraTor.us;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolia.utils.UserInfo;
import com.melnoliaLib.R;

public class Settings extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	ImageView backButton;
	CheckBox soundCheck, facebookCheck, twitterCheck, proximityCheck;
	Button aboutButton;
	TextView settingTitle, tapHint, pushNotiText, sharingOptions, facebookText,
			twitterText, proximityText, withProximityText;
	public static Handler handler ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		bindViews();
	}

	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.back);
		soundCheck = (CheckBox) findViewById(R.id.sound_check);
		aboutButton = (Button) findViewById(R.id.about);

		settingTitle = (TextView) findViewById(R.id.setting);
		tapHint = (TextView) findViewById(R.id.tap_above);
		pushNotiText = (TextView) findViewById(R.id.push_noti);
		sharingOptions = (TextView) findViewById(R.id.sharing_options);
		facebookText = (TextView) findViewById(R.id.facebook_text);
		twitterText = (TextView) findViewById(R.id.twitter_text);
		proximityText = (TextView) findViewById(R.id.proximity_text);
		withProximityText = (TextView) findViewById(R.id.with_proximity);

		facebookCheck = (CheckBox) findViewById(R.id.facebook_check);
		twitterCheck = (CheckBox) findViewById(R.id.twitter_check);
		proximityCheck = (CheckBox) findViewById(R.id.proximity_check);

		// These run before the listeners are attached further down, so restoring the saved state
		// does not trigger onCheckedChanged or send proximity messages.
		soundCheck.setChecked(UserInfo.isSoundMode());
		facebookCheck.setChecked(UserInfo.isFacebookShare());
		twitterCheck.setChecked(UserInfo.isTwitterShare());
		proximityCheck.setChecked(UserInfo.isProximity());

		// These two texts duplicate the ones in onCheckedChanged; change both places together so
		// the screen reads the same before and after a toggle.
		if (UserInfo.isSoundMode()) {
			tapHint.setText("Tap above for Whisper Mode");
			pushNotiText
					.setText("Push notification will be delivered without sound."
							+ "\n"
							+ "Press again to turn on Sound mode.");
		} else {
			tapHint.setText("Tap above for Sound Mode");
			pushNotiText.setText("Push notification will be delivered with sound."
					+ "\n" + "Press again to turn on Whisper mode.");
		}

		backButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		aboutButton.setText("About "+  UserInfo.getAppName());
		soundCheck.setOnCheckedChangeListener(this);
		facebookCheck.setOnCheckedChangeListener(this);
		twitterCheck.setOnCheckedChangeListener(this);
		proximityCheck.setOnCheckedChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		// Back and About are told apart by identity; both leave with a slide animation.
		if (v == backButton) {
			finish();
			overridePendingTransition(R.anim.reverse_in, R.anim.reverse_out);

		} else if (v == aboutButton) {
			Intent i = new Intent(Settings.this, AboutUs.class);
			i.putExtra("Hello", 2);
			startActivity(i);
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
		}
	}
	
	/**
	 * Plays the same reverse animation as the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.reverse_in, R.anim.reverse_out);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Each branch writes only its own flag; the sound branch also swaps the hint texts to
		// describe the mode a further tap would select.
		if (buttonView == soundCheck) {
			if (isChecked) {
				tapHint.setText("Tap above for Whisper Mode");
				pushNotiText
						.setText("Push notification will be delivered without sound."
								+ "\n"
								+ "Press again to turn on Sound mode.");
			} else {
				tapHint.setText("Tap above for Sound Mode");
				pushNotiText
						.setText("Push notification will be delivered with sound."
								+ "\n" + "Press again to turn on Whisper mode.");
			}
			UserInfo.setSoundMode(isChecked);
		} else if (buttonView == facebookCheck) {
			UserInfo.setFacebookShare(isChecked);
		} else if (buttonView == twitterCheck) {
			UserInfo.setTwitterShare(isChecked);
		} else if (buttonView == proximityCheck) {
			
			// The stored value is read before setProximity updates it: if it was on, code 8002 is
			// sent; if it was off, code 8001. Example: stored false and the box checked sends
			// 8001, then true is saved.
			if(UserInfo.isProximity()) {
				Message message = new Message();
				message.what = 8002;
				HomeScreen.handler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = 8001;
				HomeScreen.handler.sendMessage(message);
			}
			UserInfo.setProximity(isChecked);
		} 
	}

}
