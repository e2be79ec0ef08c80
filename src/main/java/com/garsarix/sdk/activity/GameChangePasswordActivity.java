/*
 * Lets the user change the account password. The submit button checks three masked fields in
 * order, and only when every check passes are the old and new passwords handed to ChangePassword
 * with the shared login listener. Each failed check shows one toast and stops. The back arrow
 * returns to the account center when the SDK reports a login, otherwise to the main menu, and
 * finishes this screen either way.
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
import com.garsarix.sdk.api.ChangePassword;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.manager.LoginLauncher;
import com.garsarix.sdk.utils.IntentUtils;
import com.garsarix.sdk.utils.StringUtils;

public class GameChangePasswordActivity extends Activity{

	private TextView oldPasswordText,newPasswordText,confirmPasswordText;
	private void initViews(){
		
		// The default typeface plus a password transformation shows each field as dots in the
		// normal font.
		oldPasswordText = findViewById(R.id.old_pwd_txt);
		oldPasswordText.setTypeface(Typeface.DEFAULT);   
		oldPasswordText.setTransformationMethod(new PasswordTransformationMethod());  
		
		newPasswordText = findViewById(R.id.new_pwd_txt);
		newPasswordText.setTypeface(Typeface.DEFAULT);   
		newPasswordText.setTransformationMethod(new PasswordTransformationMethod());  
		
		confirmPasswordText = findViewById(R.id.confirm_new_pwd_txt);
		confirmPasswordText.setTypeface(Typeface.DEFAULT);   
		confirmPasswordText.setTransformationMethod(new PasswordTransformationMethod());  
		
		findViewById(R.id.ret_pwd_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in this order and the first failure wins, so only one toast shows per
				// tap.
				if(StringUtils.isEmpty(oldPasswordText.getText().toString())){
					ToastUtils.show(R.string.txt_old_password_is_empty);
					return;
				}
				if(StringUtils.isEmpty(newPasswordText.getText().toString())){
					ToastUtils.show(R.string.txt_new_password_is_empty);
					return;
				}
				// The new password must be 6 to 20 ASCII letters or digits and nothing else:
				// "abc123" passes, "abc12" is too short and "abc_123" fails on the underscore.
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
			
				ChangePassword changePassword = new ChangePassword(GameChangePasswordActivity.this,
						LoginLauncher.getInstance().getLoginListener());
				// This screen stays open after the request; what follows is left to ChangePassword
				// and the listener.
				changePassword.changePassword(oldPasswordText.getText().toString(),newPasswordText.getText().toString());
			}
		});
		
		if(!GameSdk.getInstance().isMailSupported()){
			findViewById(R.id.support_txt).setVisibility(View.GONE);
		}else{
			findViewById(R.id.support_txt).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentUtils.openSupport(GameChangePasswordActivity.this);
				}
			});
		}
		
		findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isLoggedIn picks the way back: the account center for a signed-in user, the main
				// menu otherwise.
				Intent intent = null;
				if(GameSdk.getInstance().isLoggedIn()){
					intent = new Intent(GameChangePasswordActivity.this, GameAccountCenterActivity.class);
				}else{
					intent = new Intent(GameChangePasswordActivity.this, GameMainUIActivity.class);
				}
				GameChangePasswordActivity.this.startActivity(intent);
				GameChangePasswordActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same full-screen, no-title window setup as the other account screens, done before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,    
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_change_password);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed as in the account center, so the back arrow is the way out.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
