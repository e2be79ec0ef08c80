/*
 * Entry menu of the account screens. It offers sign-in, sign-up, a device-based quick start and,
 * when mail support is on, a support link. It shows a back arrow to the account center only when
 * UserAccounts already has a current user id. Sign-in and sign-up start their screens and finish
 * this one, while quick start runs DeviceLogin with the shared login listener and leaves this
 * screen open.
 */
package com.garsarix.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.garsarix.sdk.R;
import com.garsarix.sdk.api.DeviceLogin;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.manager.LoginLauncher;
import com.garsarix.sdk.manager.UserAccounts;
import com.garsarix.sdk.utils.IntentUtils;
import com.garsarix.sdk.utils.StringUtils;

public class GameMainUIActivity extends Activity{

	private void initViews(){
		String userId = UserAccounts.getInstance().getCurrentUserId();
		// A null or empty id hides the arrow, since there is no account center to go back to;
		// GameAccountCenterActivity itself redirects here when it finds no current user.
		if(!StringUtils.isEmpty(userId)){
			findViewById(R.id.back_img).setVisibility(View.VISIBLE);
			findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GameMainUIActivity.this, GameAccountCenterActivity.class);
					GameMainUIActivity.this.startActivity(intent);
					GameMainUIActivity.this.finish();
				}
			});
		}else{
			findViewById(R.id.back_img).setVisibility(View.GONE);
		}
		
		findViewById(R.id.login_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameMainUIActivity.this, GameLoginInActivity.class);
				GameMainUIActivity.this.startActivity(intent);
				GameMainUIActivity.this.finish();
			}
		});
		
		findViewById(R.id.signup_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameMainUIActivity.this, GameRegisterActivity.class);
				GameMainUIActivity.this.startActivity(intent);
				GameMainUIActivity.this.finish();
			}
		});
		
		findViewById(R.id.quickstart_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the other buttons, this one does not finish the menu.
				DeviceLogin login = new DeviceLogin(GameMainUIActivity.this,LoginLauncher.getInstance().getLoginListener());
				login.loginWithDevice();
			}
		});
		
		// The support link is hidden entirely when mail support is off, as on the login and
		// account screens.
		if(!GameSdk.getInstance().isMailSupported()){
			findViewById(R.id.support_txt).setVisibility(View.GONE);
		}else{
			findViewById(R.id.support_txt).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentUtils.openSupport(GameMainUIActivity.this);
				}
			});
		}
	}
	
	/**
	 * Only defers to the superclass; no request codes are handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title and full-screen flags are set before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,    
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_main_ui);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed, so leaving this menu goes through its buttons.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
