/*
 * Full-screen sign-up form: the sign-up button checks the email and password in turn, stops at the
 * first problem with a toast, and otherwise sends them through EmailRegister. The result goes to
 * whatever listener LoginLauncher holds at that moment, so this screen does not handle success
 * itself. The back image opens GameMainUIActivity and finishes this one, while the hardware back
 * key does nothing here.
 */
package com.garsarix.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.garsarix.sdk.R;
import com.garsarix.sdk.api.EmailRegister;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.manager.LoginLauncher;
import com.garsarix.sdk.utils.IntentUtils;
import com.garsarix.sdk.utils.StringUtils;

/**
 * Email sign-up screen. It returns to the main UI.
 */
public class GameRegisterActivity extends Activity{

	private TextView emailText,passwordText;
	/**
	 * Needs setContentView first, since every view is looked up in the layout_register layout.
	 */
	private void initViews(){
		emailText = findViewById(R.id.email_txt);
		passwordText = findViewById(R.id.password_txt);
		passwordText.setTypeface(Typeface.DEFAULT);
		passwordText.setTransformationMethod(new PasswordTransformationMethod());
		findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new main UI is started instead of relying on the back stack, then this screen
				// closes.
				Intent intent = new Intent(GameRegisterActivity.this, GameMainUIActivity.class);
				GameRegisterActivity.this.startActivity(intent);
				GameRegisterActivity.this.finish();
			}
		});

		// When mail is not supported the support link is hidden, not just left without a click
		// handler.
		if(!GameSdk.getInstance().isMailSupported()){
			findViewById(R.id.support_txt).setVisibility(View.GONE);
		}else{
			findViewById(R.id.support_txt).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					IntentUtils.openSupport(GameRegisterActivity.this);
				}
			});
		}

		findViewById(R.id.signup_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(StringUtils.isEmpty(emailText.getText().toString())){
					ToastUtils.show(R.string.txt_email_is_empty);
					return;
				}
				if(!StringUtils.isValidEmail(emailText.getText().toString())){
					ToastUtils.show(R.string.txt_email_error);
					return;
				}
				if(StringUtils.isEmpty(passwordText.getText().toString())){
					ToastUtils.show(R.string.txt_passwrod_is_empty);
					return;
				}
				// A new password follows the change-password rule: 6 to 20 letters or digits.
				if(!passwordText.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")){
					// Reached for passwords such as abc12, only five characters, or abc_123, with
					// an underscore; abc123 passes.
					ToastUtils.show(R.string.txt_password_tip);
					return;
				}

				EmailRegister register = new EmailRegister(GameRegisterActivity.this,
						LoginLauncher.getInstance().getLoginListener());
				register.registerWithEmail(emailText.getText().toString(),passwordText.getText().toString());
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_register);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is skipped for the back key, so its default handling does not run and
		// the user must leave through the back image.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
