/*
 * Shows the signed-in user's account screen. initViews wires each button, builds a drop-down list
 * of saved accounts and then calls refreshBindStatus. refreshBindStatus either sends the user to
 * GameMainUIActivity when there is no current user, or shows the user's name and email-binding
 * state. Tapping the account row toggles the drop-down through setExpanded, and picking an entry
 * comes back through onAccountSelected, which collapses the row and re-reads the current user.
 * Every navigation button starts its target screen and finishes this one, so this screen does not
 * stay underneath it.
 */
package com.garsarix.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsarix.sdk.R;
import com.garsarix.sdk.api.TokenLogin;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.manager.LoginLauncher;
import com.garsarix.sdk.manager.UserAccounts;
import com.garsarix.sdk.data.UserInfo;
import com.garsarix.sdk.ui.AccountListPopup;
import com.garsarix.sdk.ui.UserAccountAdapter;
import com.garsarix.sdk.ui.UserAccountAdapter.OnUserSelectListener;
import com.garsarix.sdk.utils.IntentUtils;

public class GameAccountCenterActivity extends Activity implements OnUserSelectListener{

	/**
	 * Tracks whether the account drop-down is open; the row's click handler flips it through
	 * setExpanded.
	 */
	private boolean expanded = false;
	private RelativeLayout accountLayout;
	private ImageView arrowImage;
	private AccountListPopup accountPopup;
	private TextView bindTipText;
	/**
	 * Must run after setContentView, since every findViewById here reads the account-center
	 * layout; refreshBindStatus comes last so that every view it touches has already been looked
	 * up.
	 */
	private void initViews(){
		arrowImage = findViewById(R.id.arrow_down);
		bindTipText = findViewById(R.id.bind_tip_txt);
		if(!GameSdk.getInstance().isMailSupported()){
			findViewById(R.id.support_txt).setVisibility(View.GONE);
		}else{
			findViewById(R.id.support_txt).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentUtils.openSupport(GameAccountCenterActivity.this);
				}
			});
		}
		findViewById(R.id.play_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the token login with the shared login listener and finishes at once
				// without waiting, so the result goes to that listener rather than to this screen.
				new TokenLogin(GameAccountCenterActivity.this,LoginLauncher.getInstance().getLoginListener()).loginWithToken();
				GameAccountCenterActivity.this.finish();
			}
		});
		accountLayout = findViewById(R.id.account_layout);
		accountLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setExpanded(!expanded);
			}
		});
		
		findViewById(R.id.bind_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameAccountCenterActivity.this, GameConnectEmailActivity.class);
				GameAccountCenterActivity.this.startActivity(intent);
				GameAccountCenterActivity.this.finish();
			}
		});
		
		findViewById(R.id.reset_pwd_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameAccountCenterActivity.this, GameChangePasswordActivity.class);
				GameAccountCenterActivity.this.startActivity(intent);
				GameAccountCenterActivity.this.finish();
			}
		});
		
		findViewById(R.id.logout_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameAccountCenterActivity.this, GameMainUIActivity.class);
				GameAccountCenterActivity.this.startActivity(intent);
				GameAccountCenterActivity.this.finish();
			}
		});
		
		// Same view as the logout button wired above; only its text is underlined here.
		TextView logoutText = findViewById(R.id.logout_button);
		logoutText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		
		// The popup is sized to its content and gets the same background that setExpanded puts on
		// the row while open; update applies these settings.
		UserAccountAdapter adapter = new UserAccountAdapter(this);		
		accountPopup = new AccountListPopup(this);
		accountPopup.setAdapter(adapter);
		accountPopup.setOnSelectListener(this);
		accountPopup.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
		accountPopup.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		accountPopup.setBackgroundDrawable(getDrawable(R.drawable.shape_bg));
		accountPopup.update();
		
		refreshBindStatus();
	}
	
	/**
	 * Open: the arrow points up, the row gets the open background and the popup drops down 2
	 * pixels higher so it overlaps the row's bottom edge. Closed: only the arrow and the row
	 * background are reset here.
	 */
	private void setExpanded(boolean exp){
		expanded = exp;
		if(exp){
			arrowImage.setImageDrawable(getDrawable(R.drawable.icon_up));
			accountLayout.setBackgroundResource(R.drawable.shape_bg);
			accountPopup.showAsDropDown(accountLayout,0,-2);
		}else{
			arrowImage.setImageDrawable(getDrawable(R.drawable.icon_down));
			accountLayout.setBackgroundResource(R.drawable.selector_bg);
		}
	}
	
	private void refreshBindStatus(){
		UserInfo user = UserAccounts.getInstance().getCurrentUser();
		// With no current user there is nothing to show, so the screen switches to
		// GameMainUIActivity; because initViews calls this from onCreate, that can happen before
		// the screen is ever seen.
		if(user == null){
			Intent intent = new Intent(this, GameMainUIActivity.class);
			this.startActivity(intent);
			this.finish();
		}else{
			int bindStatus = user.getBindStatus();
			String showName = UserAccounts.getInstance().getCurrentUser().getShowName();
			// Values 0 and 1 count as not bound: the bind button shows and reset-password is
			// hidden. Any other value, such as 2 or 3, counts as bound, and only 2 adds the email
			// on a second line.
			if(bindStatus == 0 || bindStatus == 1){	// 未绑定
				findViewById(R.id.bind_button).setVisibility(View.VISIBLE);
				findViewById(R.id.reset_pwd_button).setVisibility(View.GONE);
				bindTipText.setText(getString(R.string.txt_connect_tip));
			}else{ // 已绑定
				String tipText = getString(R.string.txt_already_conect_email);
				if(bindStatus == 2){	// 显示邮箱
					tipText += "\n" + UserAccounts.getInstance().getCurrentUser().getEmail();
				}
				bindTipText.setText(tipText);
				findViewById(R.id.bind_button).setVisibility(View.GONE);
				findViewById(R.id.reset_pwd_button).setVisibility(View.VISIBLE);
			}
			
			TextView userNameText = findViewById(R.id.user_name);
			userNameText.setText(showName);
		}
	}
	
	@Override
	public void onAccountSelected(int position) {
		// Collapse first, then re-read the current user from UserAccounts, so the name and bind
		// state match whichever account is current after the selection.
		setExpanded(false);
		refreshBindStatus();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,    
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_account_center);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed: returning false without calling the superclass keeps the default back
		// action from starting, so the user leaves only through the screen's buttons.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
