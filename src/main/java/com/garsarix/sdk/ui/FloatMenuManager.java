/*
 * Builds and controls a floating logo menu over a game activity. The constructor fills parallel
 * title and icon lists. The account item always comes first, a support item follows when mail is
 * supported, and a community item is added when the game has a website and a store status other
 * than 2. show builds the menu on its first call and re-shows it on later calls. Each call
 * schedules a dot refresh on the account item. destroy removes the menu and drops the activity
 * reference.
 */
package com.garsarix.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garsarix.sdk.R;
import com.garsarix.sdk.activity.GameAccountCenterActivity;
import com.garsarix.sdk.data.GameInfo;
import com.garsarix.sdk.data.UserInfo;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.manager.UserAccounts;
import com.garsarix.sdk.utils.IntentUtils;
import com.garsarix.sdk.utils.StringUtils;
import com.yw.game.floatmenu.FloatItem;
import com.yw.game.floatmenu.FloatLogoMenu;
import com.yw.game.floatmenu.FloatMenuView;

import java.util.ArrayList;

public class FloatMenuManager {
    private Activity activity;
    private FloatLogoMenu floatMenu;
    /**
     * Item order matters: the click handler acts on indices 0, 1 and 2, and refreshRedDot always
     * edits index 0.
     */
    private final ArrayList<FloatItem> floatItems = new ArrayList<>();

    public FloatMenuManager(Activity a){
        this.activity = a;
        // Titles and icons are appended in pairs, so index i of each list describes the same item.
        ArrayList<String> itemList = new ArrayList<>();
        itemList.add(a.getString(R.string.txt_uc_account));
        ArrayList<Integer> imgList = new ArrayList<>();
        imgList.add(R.drawable.icon_account);

        GameInfo gf = GameSdk.getInstance().getGameInfo();
        if(GameSdk.getInstance().isMailSupported()){
            itemList.add(a.getString(R.string.txt_uc_support));
            imgList.add(R.drawable.icon_support);
        }
        if(!StringUtils.isEmpty(gf.getWebsite())) {
            if (gf.getStoreStatus() != 2){
                itemList.add(a.getString(R.string.txt_uc_discord));
                imgList.add(R.drawable.icon_discord);
            }
        }

        for(int i = 0; i < itemList.size(); i++){
            // Both colours are black at 0x99/0xFF, about 60% opacity. The icon is decoded from the
            // SDK's activity resources, not from the constructor argument.
            FloatItem fi = new FloatItem(itemList.get(i), 0x99000000,0x99000000,
                    BitmapFactory.decodeResource(GameSdk.getInstance().activity.getResources(), imgList.get(i)));
            floatItems.add(fi);
        }
    }

    // Shows a dot on the account item while the current user is not bound yet.
    private void refreshRedDot(){
        // Index 0 always holds the account item added first in the constructor. Example: bind
        // status 0 gives dotNum "1", and any other status gives "0".
        FloatItem fi = floatItems.get(0);
        if(fi != null){
            UserInfo ui = UserAccounts.getInstance().getCurrentUser();
            if(ui != null){
                fi.dotNum = String.valueOf(ui.getBindStatus() == 0 ? 1 : 0);
            }
        }
    }

    public void destroy(){
        if(floatMenu != null){
            floatMenu.destoryFloat();
        }
        floatMenu = null;
        activity = null;
    }

    public void hide(){
        if(floatMenu != null){
            floatMenu.hide();
        }
    }

    public void show(){
        // Only the first call builds the menu, so the builder settings and item list apply once.
        if(floatMenu == null){
            floatMenu = new FloatLogoMenu.Builder()
                    .withActivity(activity)
                    .logo(BitmapFactory.decodeResource(GameSdk.getInstance().activity.getResources(), R.drawable.icon_float))
                    .drawCicleMenuBg(true)
                    .backMenuColor(0xffe4e3e1)
                    .setBgDrawable(GameSdk.getInstance().activity.getResources().getDrawable(R.drawable.shape_float))
                    .setFloatItems(floatItems)
                    .defaultLocation(0)
                    .drawRedPointNum(false)
                    .showWithListener(new FloatMenuView.OnMenuClickListener() {
                        @Override
                        public void dismiss() {
                        }

                        @Override
                        public void onItemClick(int menuItemIndex, String title) {
                            // Index 1 tries the support mail first and falls back to the website,
                            // while index 2 always opens the website. When mail is unsupported but
                            // a website exists, the community item sits at index 1 and is handled
                            // by this branch.
                            if(menuItemIndex == 0){
                                Intent i = new Intent(GameSdk.getInstance().activity, GameAccountCenterActivity.class);
                                GameSdk.getInstance().activity.startActivity(i);
                            }else if (menuItemIndex == 1) {
                                if(!StringUtils.isEmpty(GameSdk.getInstance().getGameInfo().getSupportMail())) {
                                    IntentUtils.sendFeedbackEmail(activity);
                                }else if(!TextUtils.isEmpty(GameSdk.getInstance().getGameInfo().getWebsite())){
                                    IntentUtils.openUrl(GameSdk.getInstance().activity, GameSdk.getInstance().getGameInfo().getWebsite());
                                }
                            } else if (menuItemIndex == 2) {
                                IntentUtils.openUrl(GameSdk.getInstance().activity, GameSdk.getInstance().getGameInfo().getWebsite());
                            }
                        }
                    });
        }else{
            floatMenu.show();
        }
        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshRedDot();
            }
        }, 1000);
    }
}
