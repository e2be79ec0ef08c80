/*
 * Shows one tappable image per entry of the game's fuQianList; a tap passes that entry to
 * PayManager.payByType and closes the screen. onCreate reads the list from GameSdk and finishes at
 * once if it is null or empty. Otherwise it sets the layout, makes sure the shared ImageLoader is
 * set up and builds the table. Each entry's value is stored as its ImageView's id, which is how
 * the click handler gets it back.
 */
package com.garsarix.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garsarix.sdk.R;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.manager.PayManager;
import com.garsarix.sdk.utils.DisplayUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class GameNextStatusActivity extends Activity{

	private void initImageLoader(){
		// ImageLoader is a process-wide singleton, so init runs only the first time and later
		// screens reuse this setup: a loading icon while fetching, plus in-memory caching.
		if(!ImageLoader.getInstance().isInited()){
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(GameNextStatusActivity.this)
					.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
												.showImageOnLoading(R.drawable.icon_loading)
												.cacheInMemory(true)
												.build()).build());
		}
	}
	
	private void showStatusButtons(int[] fuQianList){
		
		// 关闭按钮事件
		findViewById(R.id.close_img).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 显示按钮列表
		TableLayout headLayout = findViewById(R.id.head_layout);
		TableRow row = null;
		// With columns at 1, i % columns is always 0, so each entry gets its own row and the 15dp
		// left margin; three entries, for example, give three rows of one image each.
		if(fuQianList != null && fuQianList.length > 0){
			int columns = 1;
			int len = fuQianList.length;
			for(int i = 0; i < len; ++i){
				if(i % columns == 0){
					row = new TableRow(GameNextStatusActivity.this);
					TableLayout.LayoutParams params = new TableLayout.LayoutParams(
													TableLayout.LayoutParams.WRAP_CONTENT,
													TableLayout.LayoutParams.WRAP_CONTENT);					
					// Sizes are converted with dpToPx using the SDK's stored activity rather than
					// this one.
					params.bottomMargin = DisplayUtils.dpToPx(GameSdk.getInstance().activity, 8);
					row.setLayoutParams(params);
					headLayout.addView(row);
				}
				
				ImageView view = new ImageView(GameNextStatusActivity.this);
				view.setId(fuQianList[i]);
				TableRow.LayoutParams params = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				params.leftMargin = (i % columns == 0) ? 
						DisplayUtils.dpToPx(GameSdk.getInstance().activity, 15) :
							DisplayUtils.dpToPx(GameSdk.getInstance().activity, 8);
				view.setLayoutParams(params);
				// Width and height are set on the same params object already attached, fixing each
				// image at 235 by 60 dp.
				params.width = DisplayUtils.dpToPx(GameSdk.getInstance().activity, 235);
				params.height = DisplayUtils.dpToPx(GameSdk.getInstance().activity, 60);
				view.setLayoutParams(params);
				
				// The image address is built from the entry's value plus ".png".
				String url = "https://open.sdkhost.example/static/google/"+fuQianList[i]+".png";
				ImageLoader.getInstance().displayImage(url, view);
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// v.getId() returns the list value set above, so the tapped entry reaches
						// payByType.
						PayManager.getInstance().payByType(v.getId());
						finish();
					}
				});
				row.addView(view);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,    
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout and the loader are set up only when there is something to show.
        int[] fuQianList = GameSdk.getInstance().getGameInfo().getFuQianList();
        if(fuQianList != null && fuQianList.length > 0){
			setContentView(R.layout.layout_next_status);
        	initImageLoader();
        	showStatusButtons(fuQianList);
        }else{
        	finish();
        }
	}
}
