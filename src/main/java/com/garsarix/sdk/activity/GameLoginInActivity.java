/*
 * Email-and-password sign-in screen. The login button validates the email format and a non-empty
 * password, then hands both to EmailPasswordLogin with the shared login listener. Back leads to
 * the main menu and the forgot-password link leads to GameVerifyCodeActivity, each finishing this
 * screen.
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
import com.garsarix.sdk.api.EmailPasswordLogin;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.manager.LoginLauncher;
import com.garsarix.sdk.utils.IntentUtils;
import com.garsarix.sdk.utils.StringUtils;

public class GameLoginInActivity extends Activity{

	private TextView emailText,passwordText;
	private void initViews(){
		emailText = findViewById(R.id.email_txt);
		passwordText = findViewById(R.id.password_txt);
		// The password is masked with dots in the default font.
		passwordText.setTypeface(Typeface.DEFAULT);   
		passwordText.setTransformationMethod(new PasswordTransformationMethod());  
		findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back always returns to the main menu here, without the logged-in check that the
				// bind and change-password screens make.
				Intent intent = new Intent(GameLoginInActivity.this, GameMainUIActivity.class);
				GameLoginInActivity.this.startActivity(intent);
				GameLoginInActivity.this.finish();
			}
		});
		
		if(!GameSdk.getInstance().isMailSupported()){
			findViewById(R.id.support_txt).setVisibility(View.GONE);
		}else{
			findViewById(R.id.support_txt).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentUtils.openSupport(GameLoginInActivity.this);
				}
			});
		}
		
		findViewById(R.id.forgot_pwd_txt).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameLoginInActivity.this, GameVerifyCodeActivity.class);
				GameLoginInActivity.this.startActivity(intent);
				GameLoginInActivity.this.finish();
			}
		});
		
		findViewById(R.id.login_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the same email pattern as the bind-email screen, so an address accepted
				// there is accepted here. The password is only checked for being non-empty, with
				// no length rule.
				if(StringUtils.isEmpty(emailText.getText().toString())){
					ToastUtils.show(R.string.txt_email_is_empty);
					return;
				}
				if(!emailText.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")){
					ToastUtils.show(R.string.txt_email_error);
					return;
				}
				if(StringUtils.isEmpty(passwordText.getText().toString())){
					ToastUtils.show(R.string.txt_passwrod_is_empty);
					return;
				}
				
				// This screen is not finished here; the login result goes to the listener passed
				// in.
				EmailPasswordLogin login = new EmailPasswordLogin(GameLoginInActivity.this,
						LoginLauncher.getInstance().getLoginListener());
				login.loginWithPassword(emailText.getText().toString(),passwordText.getText().toString());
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
		setContentView(R.layout.layout_loginin);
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
