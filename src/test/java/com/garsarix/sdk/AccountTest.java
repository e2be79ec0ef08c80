/*
 * Robolectric tests of the screens a logged-in player reaches: the account center, email binding,
 * password change and the floating menu. Each test starts from freshApp. Tests then read the
 * returned server object for per-path request counts, or change game(server) to set config values
 * before the game starts. Most tests log in by quick start, drive screens by typing into and
 * clicking views, and use GameHost to let queued work run and to launch the activity the app asked
 * for. Results are read from the UserAccounts singleton, the shown views or the intents the app
 * recorded.
 */
package com.garsarix.sdk;

import static com.garsarix.TestSupport.app;
import static com.garsarix.TestSupport.click;
import static com.garsarix.TestSupport.freshApp;
import static com.garsarix.TestSupport.game;
import static com.garsarix.TestSupport.gameLogin;
import static com.garsarix.TestSupport.lastCall;
import static com.garsarix.TestSupport.newEmail;
import static com.garsarix.TestSupport.startGame;
import static com.garsarix.TestSupport.type;
import static com.garsarix.TestSupport.waitForToast;
import static com.garsarix.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsarix.dzut.MainActivity;
import com.garsarix.sdk.activity.GameAccountCenterActivity;
import com.garsarix.sdk.activity.GameChangePasswordActivity;
import com.garsarix.sdk.activity.GameConnectEmailActivity;
import com.garsarix.sdk.activity.GameMainUIActivity;
import com.garsarix.sdk.activity.GameRegisterActivity;
import com.garsarix.sdk.data.UserInfo;
import com.garsarix.sdk.manager.UserAccounts;
import com.yw.game.floatmenu.FloatLogoMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.GameHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Set by freshApp in setUp; its requests map counts calls per path and gives null for a path
     * never called.
     */
    private StandInServer server;
    /**
     * Set only by quickStart, and floatItem reads it, so the floating menu and web checks need
     * quickStart to have run first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
    }

    /**
     * Lets pending work run briefly, then launches the activity the app last asked for, so a click
     * that starts a screen can be followed by next() to get that screen.
     */
    private Activity next() {
        GameHost.settle(20);
        return GameHost.launchNext(app());
    }

    /** The game's first login, by quick start; gives the game's login data. */
    private String[] quickStart() throws Exception {
        main = startGame();
        // With no saved user yet, this empty login message opens the login UI, which next() then
        // launches.
        main.login("");
        // Gives the login request time to ask for its screen before next() looks for it.
        GameHost.settle(50);
        click(next(), R.id.quickstart_button);
        return gameLogin(main);
    }

    /** An email account made through the sign-up screen, then the current user. */
    private String signUp(String email, String password) throws Exception {
        web(main).scripts.clear();
        Activity register = GameHost.launch(app(), new Intent(app(), GameRegisterActivity.class));
        type(register, R.id.email_txt, email);
        type(register, R.id.password_txt, password);
        click(register, R.id.signup_button);
        // Registration finishing the screen is what is waited for; the result of waitFor is not
        // checked, so a timeout only shows up later as a wrong user id.
        GameHost.waitFor(register::isFinishing, 10000);
        // Once sign-up succeeds the new account is the current user, so its id is what the caller
        // gets.
        return UserAccounts.getInstance().getCurrentUserId();
    }

    private View floatItem(int index) {
        // The logo is found by tag in the game's window and clicked to open the menu, whose items
        // carry ITEM_TAG plus their index and are looked up from the logo's root view; the tests
        // use index 0 for the account center, 1 for support and 2 for the website.
        View logo = main.getWindow().getDecorView().findViewWithTag(FloatLogoMenu.LOGO_TAG);
        logo.performClick();
        return logo.getRootView().findViewWithTag(FloatLogoMenu.ITEM_TAG + index);
    }

    private Activity accountCenter() {
        floatItem(0).performClick();
        return next();
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void accountCenterShowsTheUserSwitchesAccountsPlaysAndLogsOut() throws Exception {
        // Element 0 of the game's login data is the user id, as LoginTest checks against the saved
        // user.
        String guestId = quickStart()[0];
        String guestName = UserAccounts.getInstance().getCurrentUser().getLoginName();
        String email = newEmail();
        // Signing up adds a second account, so the saved list now holds the guest and the email
        // user.
        String emailUserId = signUp(email, "abc123");
        assertEquals("a new account comes first", emailUserId, UserAccounts.getInstance().getUser(0).getUserId());

        Activity center = accountCenter();
        assertTrue(center instanceof GameAccountCenterActivity);
        // The email account shows its email as its name, the bind tip starts with the
        // already-connected text, and the bind button is hidden.
        assertEquals(email, text(center, R.id.user_name));
        assertTrue(text(center, R.id.bind_tip_txt).startsWith(app().getString(R.string.txt_already_conect_email)));
        assertEquals(View.GONE, center.findViewById(R.id.bind_button).getVisibility());

        click(center, R.id.account_layout);
        // Clicking the account row opens a popup that lists saved accounts; Robolectric's latest
        // popup window is that one.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.account_list_view);
        // The guest's row is its index in the saved list; with two accounts and the new one first,
        // as checked above, this is 1.
        int guestRow = UserAccounts.getInstance().getUsers().indexOf(UserAccounts.getInstance().findUser(guestId));
        // A copy is taken before the click, so the check after it compares against the order as it
        // was.
        List<UserInfo> order = new ArrayList<>(UserAccounts.getInstance().getUsers());
        // The row is clicked with no view, using its position as both position and id.
        list.performItemClick(null, guestRow, guestRow);
        GameHost.settle(20);
        assertEquals("selecting an account keeps the list's order", order, UserAccounts.getInstance().getUsers());
        assertEquals(guestId, UserAccounts.getInstance().getCurrentUserId());
        assertEquals(guestName, text(center, R.id.user_name));
        // After switching, the guest is current, its login name is shown, and the bind button is
        // visible again.
        assertEquals(View.VISIBLE, center.findViewById(R.id.bind_button).getVisibility());

        // Empties the scripts recorded for the game's web view, so lastCall below can only come
        // from the play button.
        web(main).scripts.clear();
        click(center, R.id.play_button);
        assertTrue(center.isFinishing());
        // The game was last given the email user but the current user is now the guest, so the
        // call expected from play is a reload.
        GameHost.waitFor(() -> lastCall(main) != null, 10000);
        assertTrue("the game had the email user " + emailUserId + "; another account reloads it",
                lastCall(main).contains("reload"));

        Activity again = accountCenter();
        // Logging out opens the login UI, and its back image returns to the account center.
        click(again, R.id.logout_button);
        Activity loginUi = next();
        assertTrue(loginUi instanceof GameMainUIActivity);
        click(loginUi, R.id.back_img);
        assertTrue("the login UI's back image leads to the account center", next() instanceof GameAccountCenterActivity);
    }

    @Test
    public void bindEmailChecksTheFormThenBindsTheDeviceUser() throws Exception {
        quickStart();
        Activity bind = GameHost.launch(app(), new Intent(app(), GameConnectEmailActivity.class));
        String email = newEmail();
        // Each row is email, password, confirmation and the name of the string resource whose text
        // the toast must show; the email is valid in the last two rows, so only the password
        // checks fail there.
        String[][] bad = {{"", "abc123", "abc123", "txt_email_is_empty"}, {"bad", "abc123", "abc123", "txt_email_error"},
                {email, "", "", "txt_passwrod_is_empty"}, {email, "abc123", "abc124", "txt_password_not_same_tip"}};
        for (String[] c : bad) {
            type(bind, R.id.email_txt, c[0]);
            type(bind, R.id.new_pwd_txt, c[1]);
            type(bind, R.id.confirm_new_pwd_txt, c[2]);
            click(bind, R.id.bind_button);
            // The resource name is turned into an id with getIdentifier and then into text, so the
            // expected toast follows the app's own strings.
            assertTrue(c[3], waitForToast(app().getString(app().getResources().getIdentifier(c[3], "string", app().getPackageName()))));
        }
        // No failing form reached the server: bind_email was never called.
        assertNull(server.requests.get("/user/bind_email"));

        type(bind, R.id.email_txt, email);
        type(bind, R.id.new_pwd_txt, "abc123");
        type(bind, R.id.confirm_new_pwd_txt, "abc123");
        click(bind, R.id.bind_button);
        assertTrue(GameHost.waitFor(bind::isFinishing, 10000));
        // After a successful bind the current user carries the email, and the account center shows
        // it as the name with the reset password button visible.
        assertEquals(email, UserAccounts.getInstance().getCurrentUser().getEmail());
        Activity center = accountCenter();
        assertEquals(email, text(center, R.id.user_name));
        assertEquals(View.VISIBLE, center.findViewById(R.id.reset_pwd_button).getVisibility());

        Activity again = GameHost.launch(app(), new Intent(app(), GameConnectEmailActivity.class));
        type(again, R.id.email_txt, newEmail());
        type(again, R.id.new_pwd_txt, "abc123");
        type(again, R.id.confirm_new_pwd_txt, "abc123");
        click(again, R.id.bind_button);
        // A second bind for the same user, with a new email, is refused with a toast given as
        // literal text rather than a resource.
        assertTrue(waitForToast("This account is already bound to an email."));
    }

    @Test
    public void changePasswordChecksTheFormAndTheOldPassword() throws Exception {
        quickStart();
        String email = newEmail();
        // An email account with password abc123 is made first, since the old password is checked
        // against it.
        signUp(email, "abc123");
        Activity change = GameHost.launch(app(), new Intent(app(), GameChangePasswordActivity.class));
        // Rows are old password, new password, confirmation and expected resource name; "ab" is
        // too short, and the last row leaves the confirmation empty.
        String[][] bad = {{"", "abc456", "abc456", "txt_old_password_is_empty"}, {"abc123", "", "", "txt_new_password_is_empty"},
                {"abc123", "ab", "ab", "txt_password_tip"}, {"abc123", "abc456", "", "txt_password_not_same_tip"}};
        for (String[] c : bad) {
            type(change, R.id.old_pwd_txt, c[0]);
            type(change, R.id.new_pwd_txt, c[1]);
            type(change, R.id.confirm_new_pwd_txt, c[2]);
            click(change, R.id.ret_pwd_button);
            assertTrue(c[3], waitForToast(app().getString(app().getResources().getIdentifier(c[3], "string", app().getPackageName()))));
        }
        // No row reached change_password.
        assertNull(server.requests.get("/user/change_password"));

        // A well-formed form with a wrong old password passes the local checks and is refused with
        // a toast.
        type(change, R.id.old_pwd_txt, "wrong1");
        type(change, R.id.new_pwd_txt, "abc456");
        type(change, R.id.confirm_new_pwd_txt, "abc456");
        click(change, R.id.ret_pwd_button);
        assertTrue(waitForToast("The old password is wrong."));

        // Only the old field is retyped; the new and confirmation fields keep abc456 from the
        // previous attempt.
        type(change, R.id.old_pwd_txt, "abc123");
        click(change, R.id.ret_pwd_button);
        assertTrue(GameHost.waitFor(change::isFinishing, 10000));
        // The token is taken before logging in again so it can be compared with the one after.
        String token = UserAccounts.getInstance().getCurrentUser().getToken();
        web(main).scripts.clear();
        main.login("");
        // The game logs in again with the saved user; the token the change saved must still log
        // in, and the login must leave a different token.
        assertEquals("the saved, refreshed token still logs in", UserAccounts.getInstance().getCurrentUserId(), gameLogin(main)[0]);
        assertTrue(!token.equals(UserAccounts.getInstance().getCurrentUser().getToken()));
    }

    @Test
    public void floatingMenuOpensAccountSupportAndWebsiteWithARedDotWhileUnbound() throws Exception {
        quickStart();
        // Settles much longer than elsewhere before the dot is looked for.
        GameHost.settle(1100);
        // While the quick-start user has no email, the account item carries a child found by
        // DOT_TAG.
        assertNotNull(floatItem(0).findViewWithTag(FloatLogoMenu.DOT_TAG));

        floatItem(1).performClick();
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the part before '?' is compared, so any query on the mailto URI is ignored here.
        assertEquals("mailto:" + game(server).get("supportMail"), mail.getData().toString().split("\\?")[0]);
        click(GameHost.launch(app(), new Intent(app(), GameMainUIActivity.class)), R.id.support_txt);
        // The login UI's support text must start the same mail intent, down to the full URI with
        // its query.
        assertEquals(mail.getData(), shadowOf(app()).getNextStartedActivity().getData());

        floatItem(2).performClick();
        Intent site = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The website item opens ACTION_VIEW on the config's website.
        assertEquals(game(server).get("website"), site.getDataString());
    }

    @Test
    public void withoutSupportMailTheSupportItemOpensTheWebsite() throws Exception {
        // An empty support mail is set before the game starts; support then opens the website, and
        // the login UI hides its support text.
        game(server).put("supportMail", "");
        quickStart();

        floatItem(1).performClick();
        Intent site = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(game(server).get("website"), site.getDataString());
        Activity loginUi = GameHost.launch(app(), new Intent(app(), GameMainUIActivity.class));
        assertEquals(View.GONE, loginUi.findViewById(R.id.support_txt).getVisibility());
    }

    @Test
    public void noFloatingMenuWhenTheConfigClosesIt() throws Exception {
        // With assativeOpen 0 in the config, no floating logo is added to the game's window.
        game(server).put("assativeOpen", 0L);
        quickStart();
        assertNull(main.getWindow().getDecorView().findViewWithTag(FloatLogoMenu.LOGO_TAG));
    }
}
