/*
 * Full-screen forgot-password form with two actions. The send-code button checks the email and
 * asks the server to email a code. The reset button checks the email, code, new password rule and
 * confirmation, then calls EmailCodeLogin with a private listener; only on its success does
 * ResetPassword run, reporting to the listener LoginLauncher holds. Failures of the code login are
 * not passed on from this screen, and the back image returns to GameLoginInActivity.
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
import com.garsarix.sdk.GameListener;
import com.garsarix.sdk.R;
import com.garsarix.sdk.api.EmailCodeLogin;
import com.garsarix.sdk.api.ResetPassword;
import com.garsarix.sdk.api.SendEmailCode;
import com.garsarix.sdk.data.UserInfo;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.manager.LoginLauncher;
import com.garsarix.sdk.utils.IntentUtils;
import com.garsarix.sdk.utils.StringUtils;

/**
 * Forgot-password screen: the emailed code logs in, and its reset token sets the new password.
 */
public class GameVerifyCodeActivity extends Activity{

	private TextView emailText,codeText,newPasswordText,confirmPasswordText;

	/**
	 * Shared by both buttons: it toasts the first problem and returns false, so callers just stop.
	 */
	private boolean checkEmail(){
		if(StringUtils.isEmpty(emailText.getText().toString())){
			ToastUtils.show(R.string.txt_email_is_empty);
			return false;
		}
		if(!StringUtils.isValidEmail(emailText.getText().toString())){
			ToastUtils.show(R.string.txt_email_error);
			return false;
		}
		return true;
	}

	private void initViews(){
		emailText = findViewById(R.id.email_txt);
		codeText = findViewById(R.id.code_txt);
		newPasswordText = findViewById(R.id.new_pwd_txt);
		// Both password fields get the default typeface and mask their text.
		newPasswordText.setTypeface(Typeface.DEFAULT);
		newPasswordText.setTransformationMethod(new PasswordTransformationMethod());
		confirmPasswordText = findViewById(R.id.confirm_new_pwd_txt);
		confirmPasswordText.setTypeface(Typeface.DEFAULT);
		confirmPasswordText.setTransformationMethod(new PasswordTransformationMethod());

		findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes back to the login screen, not to the main UI that the sign-up screen
				// returns to.
				Intent intent = new Intent(GameVerifyCodeActivity.this, GameLoginInActivity.class);
				GameVerifyCodeActivity.this.startActivity(intent);
				GameVerifyCodeActivity.this.finish();
			}
		});

		if(!GameSdk.getInstance().isMailSupported()){
			findViewById(R.id.support_txt).setVisibility(View.GONE);
		}else{
			findViewById(R.id.support_txt).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					IntentUtils.openSupport(GameVerifyCodeActivity.this);
				}
			});
		}

		findViewById(R.id.send_code_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the email is needed to request a code; the other fields are ignored here.
				if(checkEmail()){
					new SendEmailCode(GameVerifyCodeActivity.this).sendEmailCode(emailText.getText().toString());
				}
			}
		});

		findViewById(R.id.ret_pwd_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in this order and stop at the first failure: email, code, new
				// password present, its 6 to 20 letters-or-digits rule, then a match with the
				// confirmation.
				if(!checkEmail()){
					return;
				}
				if(StringUtils.isEmpty(codeText.getText().toString())){
					ToastUtils.show(R.string.txt_code_is_empty);
					return;
				}
				if(StringUtils.isEmpty(newPasswordText.getText().toString())){
					ToastUtils.show(R.string.txt_new_password_is_empty);
					return;
				}
				if(!newPasswordText.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")){
					ToastUtils.show(R.string.txt_password_tip);
					return;
				}
				if(!newPasswordText.getText().toString().equals(confirmPasswordText.getText().toString())){
					ToastUtils.show(R.string.txt_password_not_same_tip);
					return;
				}
				if(StringUtils.isEmpty(confirmPasswordText.getText().toString())){
					ToastUtils.show(R.string.txt_confirm_password_is_empty);
					return;
				}

				// Read into finals so the callback, which runs after the server answers, uses the
				// values from this click.
				final String email = emailText.getText().toString();
				final String newPassword = newPasswordText.getText().toString();
				// The code login only yields the reset token; the reset itself logs the user in.
				new EmailCodeLogin(GameVerifyCodeActivity.this, new GameListener.ILoginListener() {
					@Override
					public void loginSuccess(UserInfo userInfo) {
						// The new password is sent with the token from the code login, not with
						// the code itself.
						new ResetPassword(GameVerifyCodeActivity.this, LoginLauncher.getInstance().getLoginListener())
								.resetPassword(email, userInfo.getResetPwdToken(), newPassword);
					}

					// Left empty, so a rejected code reaches no listener from this screen.
					@Override
					public void loginFail(UserInfo userInfo) {
					}

					@Override
					public void loginUnKnowException() {
					}
				}).loginWithEmailCode(email, codeText.getText().toString());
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
		// initViews must follow setContentView, since it looks up views in layout_verify_code.
		setContentView(R.layout.layout_verify_code);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As on the sign-up screen, the default back handling is skipped and the back image is the
		// way out.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
