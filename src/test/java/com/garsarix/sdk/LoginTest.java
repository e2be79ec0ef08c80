/*
 * Robolectric tests of the login flows that the game starts with main.login(""). They cover quick
 * start by device, login by saved token, email sign-up, email login and password reset by a mailed
 * code. They also cover failures: a token the server refuses, a non-JSON answer and a server that
 * cannot be reached. Each test starts from freshApp, then startGame gives the MainActivity whose
 * login data gameLogin reads. Screens are driven by clicks and typing, and outcomes are read from
 * UserAccounts, toasts, the server's per-path request counts and lastCall(main).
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
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.garsarix.dzut.MainActivity;
import com.garsarix.sdk.activity.GameAccountCenterActivity;
import com.garsarix.sdk.activity.GameLoginInActivity;
import com.garsarix.sdk.activity.GameMainUIActivity;
import com.garsarix.sdk.activity.GameRegisterActivity;
import com.garsarix.sdk.activity.GameVerifyCodeActivity;
import com.garsarix.sdk.api.DeviceLogin;
import com.garsarix.sdk.data.UserInfo;
import com.garsarix.sdk.manager.UserAccounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.GameHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
    }

    /** The game asks for a login; gives the screen it opened, or null. */
    private Activity askLogin() {
        // Empties the web view's recorded scripts first, so a later lastCall shows only what this
        // login caused; tests that expect the game not to be told rely on this.
        web(main).scripts.clear();
        main.login("");
        // Gives the login time to ask for a screen before launchNext looks for one.
        GameHost.settle(50);
        return GameHost.launchNext(app());
    }

    private Activity open(Activity from, int button) {
        click(from, button);
        // Launches whatever the click asked for, the same way askLogin gets its screen.
        return GameHost.launchNext(app());
    }

    /** Signs up through the login UI; gives the game's login data. */
    private String[] signUp(String email, String password) throws Exception {
        // askLogin yields the login UI only when no saved user logs in directly, so this is used
        // right after startGame.
        Activity register = open(askLogin(), R.id.signup_button);
        type(register, R.id.email_txt, email);
        type(register, R.id.password_txt, password);
        click(register, R.id.signup_button);
        return gameLogin(main);
    }

    @Test
    public void quickStartLogsInByDeviceThenTheSavedUserByToken() throws Exception {
        main = startGame();
        Activity loginUi = askLogin();
        assertTrue(loginUi instanceof GameMainUIActivity);

        click(loginUi, R.id.quickstart_button);
        String[] data = gameLogin(main);
        UserInfo saved = UserAccounts.getInstance().getCurrentUser();
        // The login data is the saved user's id, login name, token and token expiry, in that
        // order.
        assertArrayEquals(new String[]{saved.getUserId(), saved.getLoginName(), saved.getToken(), saved.getTokenExpire()}, data);
        assertTrue(loginUi.isFinishing());

        // A saved user now exists, so the login opens no screen.
        assertNull("a saved user logs in without any screen", askLogin());
        String[] again = gameLogin(main);
        assertEquals(data[0], again[0]);
        // The second login keeps the user id but gets a new token, and the single token_login
        // request shows it went by token.
        assertTrue("the token is refreshed", !data[2].equals(again[2]));
        assertEquals(1, (int) server.requests.get("/user/token_login"));
    }

    @Test
    public void aDeviceLoginWithoutAListenerStillSavesTheUser() throws Exception {
        main = startGame();
        Activity loginUi = GameHost.launch(app(), new Intent(app(), GameMainUIActivity.class));
        // A null listener is passed; the login must still finish the screen and save the user as
        // the first in the list.
        new DeviceLogin(loginUi, null).loginWithDevice();
        assertTrue(GameHost.waitFor(loginUi::isFinishing, 10000));
        assertEquals(UserAccounts.getInstance().getCurrentUserId(), UserAccounts.getInstance().getUser(0).getUserId());
    }

    @Test
    public void closedStoreLogsInByDeviceAtOnce() throws Exception {
        // With storeStatus 2 the login opens no screen and makes a single device_login request at
        // once.
        game(server).put("storeStatus", 2L);
        main = startGame();

        assertNull(askLogin());
        assertEquals(gameLogin(main)[0], UserAccounts.getInstance().getCurrentUserId());
        assertEquals(1, (int) server.requests.get("/user/device_login"));
    }

    @Test
    public void signUpChecksEachFieldThenRegistersAndRefusesATakenEmail() throws Exception {
        main = startGame();
        Activity register = open(askLogin(), R.id.signup_button);
        assertTrue(register instanceof GameRegisterActivity);
        // Rows are email, password and the expected string resource name; the last two are a
        // too-short password and one with an underscore, both refused with the password tip.
        String[][] bad = {
                {"", "abc123", "txt_email_is_empty"},
                {"not-an-email", "abc123", "txt_email_error"},
                {"a@b.example", "", "txt_passwrod_is_empty"},
                {"a@b.example", "abc", "txt_password_tip"},
                {"a@b.example", "abc_123", "txt_password_tip"},
        };
        for (String[] c : bad) {
            type(register, R.id.email_txt, c[0]);
            type(register, R.id.password_txt, c[1]);
            click(register, R.id.signup_button);
            int id = app().getResources().getIdentifier(c[2], "string", app().getPackageName());
            // The toast is read straight after the click without waiting, unlike the server
            // refusals below, which use waitForToast.
            assertEquals(app().getString(id), ShadowToast.getTextOfLatestToast());
        }
        // No failing row reached email_register.
        assertNull(server.requests.get("/user/email_register"));

        String email = newEmail();
        type(register, R.id.email_txt, email);
        type(register, R.id.password_txt, "abc123");
        click(register, R.id.signup_button);
        // The email becomes the login name, element 1 of the login data.
        assertEquals(email, gameLogin(main)[1]);

        // The user is still logged in, so the login UI is reached through the account center's log
        // out instead of askLogin.
        Activity again = open(askLoginAfterLogout(), R.id.signup_button);
        type(again, R.id.email_txt, email);
        type(again, R.id.password_txt, "abc123");
        click(again, R.id.signup_button);
        assertTrue(waitForToast("This email is already registered."));
    }

    /** The login UI as the account center's log out opens it. */
    private Activity askLoginAfterLogout() {
        Activity center = GameHost.launch(app(), new Intent(app(), GameAccountCenterActivity.class));
        return open(center, R.id.logout_button);
    }

    @Test
    public void emailLoginRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
        main = startGame();
        String email = newEmail();
        String userId = signUp(email, "abc123")[0];

        Activity login = open(askLoginAfterLogout(), R.id.login_button);
        assertTrue(login instanceof GameLoginInActivity);
        type(login, R.id.email_txt, email);
        type(login, R.id.password_txt, "wrong1");
        click(login, R.id.login_button);
        assertTrue(waitForToast("Wrong email or password."));

        // Clears recorded scripts before the right password, so only this login's calls remain.
        web(main).scripts.clear();
        type(login, R.id.password_txt, "abc123");
        click(login, R.id.login_button);
        GameHost.waitFor(login::isFinishing, 10000);
        assertEquals(userId, UserAccounts.getInstance().getCurrentUserId());
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordMailsACodeThatResetsThePassword() throws Exception {
        main = startGame();
        String email = newEmail();
        signUp(email, "abc123");

        Activity login = open(askLoginAfterLogout(), R.id.login_button);
        Activity verify = open(login, R.id.forgot_pwd_txt);
        assertTrue(verify instanceof GameVerifyCodeActivity);
        type(verify, R.id.email_txt, email);
        click(verify, R.id.send_code_button);
        assertTrue(waitForToast(app().getString(R.string.txt_code_sent_success)));
        // Mails are kept per address; exactly one is expected, and its whole text is used as the
        // code below.
        List<String> mails = server.mails(email);
        assertEquals(1, mails.size());

        // Picks a code sure to differ from the mailed one: "111111" if the mail is "000000", else
        // "000000".
        type(verify, R.id.code_txt, mails.get(0).equals("000000") ? "111111" : "000000");
        type(verify, R.id.new_pwd_txt, "newpass1");
        type(verify, R.id.confirm_new_pwd_txt, "newpass1");
        click(verify, R.id.ret_pwd_button);
        assertTrue(waitForToast("Wrong verification code."));

        // Only the code is retyped; the new password fields keep newpass1.
        type(verify, R.id.code_txt, mails.get(0));
        click(verify, R.id.ret_pwd_button);
        assertTrue(GameHost.waitFor(verify::isFinishing, 10000));

        // The user is logged out again and both passwords are tried: abc123 is refused and
        // newpass1 finishes the screen.
        Activity again = open(askLoginAfterLogout(), R.id.login_button);
        type(again, R.id.email_txt, email);
        type(again, R.id.password_txt, "abc123");
        click(again, R.id.login_button);
        assertTrue("the old password no longer works", waitForToast("Wrong email or password."));
        type(again, R.id.password_txt, "newpass1");
        click(again, R.id.login_button);
        assertTrue(GameHost.waitFor(again::isFinishing, 10000));
    }

    @Test
    public void aTokenTheServerRefusesIsToastedAndTheGameNotTold() throws Exception {
        main = startGame();
        click(askLogin(), R.id.quickstart_button);
        gameLogin(main);
        // The saved token is replaced, so the next login by token is refused.
        UserAccounts.getInstance().getCurrentUser().setToken("stale");

        // The refused token opens no screen and gives a toast, and lastCall stays null because
        // askLogin cleared the scripts.
        assertNull(askLogin());
        assertTrue(waitForToast("Your login has expired. Please log in again."));
        assertNull(lastCall(main));
    }

    @Test
    public void brokenAnswersAndNetworkFailuresFailTheLogin() throws Exception {
        // The first askLogin logs in by device and saves a user, so the next one goes by token.
        game(server).put("storeStatus", 2L);
        main = startGame();
        askLogin();
        gameLogin(main);
        // From here token_login answers with HTML instead of JSON.
        server.rawAnswers.put("/user/token_login", "<html>not json</html>");
        askLogin();
        // Waits for the request, then settles, so any handling of the reply is done before
        // checking that the game was not told.
        GameHost.waitFor(() -> server.requests.containsKey("/user/token_login"), 10000);
        GameHost.settle(300);
        assertNull(lastCall(main));

        // With the server stopped, the token login cannot connect, and the game module's own
        // network_error string is toasted.
        GameHost.stopServer();
        try {
            askLogin();
            assertTrue(waitForToast(app().getString(com.garsarix.dzut.R.string.network_error)));
            assertNull(lastCall(main));
        } finally {
            // GameHost.server() is called in finally, so it runs even when an assertion above
            // fails.
            GameHost.server();
        }
    }
}
