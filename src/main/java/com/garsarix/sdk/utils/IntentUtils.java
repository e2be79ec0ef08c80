/*
 * Starts other apps for support: an email to the game's support address with the user id and the
 * device user agent in the body, or a browser view of a URL. openSupport chooses between them
 * using the GameInfo held by GameSdk. A launch failure is logged rather than thrown.
 */
package com.garsarix.sdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garsarix.sdk.R;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.manager.UserAccounts;

import de.cketti.mailto.EmailIntentBuilder;

public class IntentUtils {

    public static void sendFeedbackEmail(Context context) {
        String cbody = "";
        String uid = UserAccounts.getInstance().getCurrentUserId();
        // The uid line is left out when no user id is known, so the body then starts with the user
        // agent.
        if (uid != null && !"".equals(uid)) {
            cbody = context.getString(R.string.txt_uid) + uid + "\r\n";
        }
        String userAgent = DeviceUtil.getUserAgent(context);
        // The body is the optional uid line, then the user agent, then a blank line, with lines
        // separated by CRLF.
        String body = cbody + userAgent + "\r\n\r\n";

        // Any exception while building or starting the mail intent, such as startActivity finding
        // no mail app, is logged and swallowed.
        try {
            Intent sendMail = EmailIntentBuilder.from(context)
                    .to(GameSdk.getInstance().getGameInfo().getSupportMail())
                    .body(body)
                    .build();
            context.startActivity(sendMail);

        } catch (Exception e) {
            LogUtil.logError(e.getLocalizedMessage());
        }


    }

    /**
     * The support mail when the game has one, else its website.
     */
    public static void openSupport(Context context) {
        // Does nothing when both the support mail and the website are empty.
        if (!StringUtils.isEmpty(GameSdk.getInstance().getGameInfo().getSupportMail())) {
            sendFeedbackEmail(context);
        } else if (!StringUtils.isEmpty(GameSdk.getInstance().getGameInfo().getWebsite())) {
            openUrl(context, GameSdk.getInstance().getGameInfo().getWebsite());
        }
    }

    public static void openUrl(Context context, String url) {
        // Uri.parse does not validate the string; if no app can open the result, the
        // ActivityNotFoundException below is caught and logged.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(view);
        } catch (ActivityNotFoundException e) {
            LogUtil.logError(e.getLocalizedMessage());
        }
    }
}
