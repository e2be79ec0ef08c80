/*
 * Binds an email and password to the current account. The bind button validates the email and the
 * two password fields in order, and on success passes the email and password to BindEmailTask with
 * the shared login listener. The back arrow goes to the account center when logged in, otherwise
 * to the main menu, and finishes this screen.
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
import com.garsarix.sdk.api.BindEmailTask;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.manager.LoginLauncher;
import com.garsarix.sdk.utils.IntentUtils;
import com.garsarix.sdk.utils.StringUtils;

public class GameConnectEmailActivity extends Activity{

	private TextView emailText, newPasswordText,confirmPasswordText;
	private void initViews(){
		emailText = findViewById(R.id.email_txt);
		newPasswordText = findViewById(R.id.new_pwd_txt);
		confirmPasswordText = findViewById(R.id.confirm_new_pwd_txt);
		// Only the two password fields are masked; the email field shows plain text.
		newPasswordText.setTypeface(Typeface.DEFAULT);   
		newPasswordText.setTransformationMethod(new PasswordTransformationMethod());  
		confirmPasswordText.setTypeface(Typeface.DEFAULT);   
		confirmPasswordText.setTransformationMethod(new PasswordTransformationMethod());  
		
		findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = null;
				if(GameSdk.getInstance().isLoggedIn()){
					intent = new Intent(GameConnectEmailActivity.this, GameAccountCenterActivity.class);
				}else{
					intent = new Intent(GameConnectEmailActivity.this, GameMainUIActivity.class);
				}
				GameConnectEmailActivity.this.startActivity(intent);
				GameConnectEmailActivity.this.finish();
			}
		});
		
		if(!GameSdk.getInstance().isMailSupported()){
			findViewById(R.id.support_txt).setVisibility(View.GONE);
		}else{
			findViewById(R.id.support_txt).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					IntentUtils.openSupport(GameConnectEmailActivity.this);
				}
			});
		}
		
		findViewById(R.id.bind_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first failed check shows its toast and ends the tap.
				if(StringUtils.isEmpty(emailText.getText().toString())){
					ToastUtils.show(R.string.txt_email_is_empty);
					return;
				}
				if(!emailText.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")){
					ToastUtils.show(R.string.txt_email_error);
					return;
				}
				// Unlike the change-password screen, the password is only checked for being
				// non-empty and for matching its confirmation; no length or character rule applies
				// here.
				if(StringUtils.isEmpty(newPasswordText.getText().toString())){
					ToastUtils.show(R.string.txt_passwrod_is_empty);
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
				
				// The screen stays open after the request, and the result goes to the listener.
				BindEmailTask bind = new BindEmailTask(GameConnectEmailActivity.this, LoginLauncher.getInstance().getLoginListener());
				bind.bindEmail(emailText.getText().toString(), newPasswordText.getText().toString());
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title and full-screen flags are set before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,    
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_connect_email);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed, so the back arrow is the way out.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
