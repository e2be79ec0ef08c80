/*
 * Keeps the known user accounts and the current user id in memory, and stores both in shared
 * preferences as a JSON list and an id string. init reloads them. When no current id is stored, it
 * builds a single user from legacy keys, saves it and removes those keys. saveUser makes the user
 * current and either updates it in place or inserts it at the front. Each insert writes through
 * persist, which needs the context set by init.
 */
package com.garsarix.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsarix.sdk.data.UserInfo;
import com.garsarix.sdk.utils.JsonUtil;
import com.garsarix.sdk.utils.PrefsUtil;
import com.garsarix.sdk.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class UserAccounts {
    private static volatile UserAccounts instance;

    private Context context;
    private ArrayList<UserInfo> users;
    private String currentUserId;

    private UserAccounts() {

    }

    /**
     * Removes only the first entry whose id matches, and does nothing if none matches.
     */
    private void removeUser(UserInfo userInfo) {

        for (int i = 0; i < this.users.size(); ++i) {
            if (userInfo.getUserId().equals(this.users.get(i).getUserId())) {
                this.users.remove(i);
                break;
            }
        }
    }

    private void loadUsers(String jsonString) {

        Gson gson = new Gson();

        Type jsonType = new TypeToken<ArrayList<UserInfo>>() {
        }.getType();

        // The parsed list replaces the in-memory list, discarding anything added before init.
        this.users = gson.fromJson(jsonString, jsonType);
    }

    private void clearLegacyPrefs() {

        // Removes every legacy key read during migration, so the migration runs only once.
        SharedPreferences.Editor editor = PrefsUtil.getEditor(this.context);

        editor.remove("lastloginname");
        editor.remove("lastuid");
        editor.remove("token");
        editor.remove("thirdnum");
        editor.remove("third_0");
        editor.remove("bind");
        editor.remove("email");
        editor.remove("status");

        editor.commit();
    }

    private String usersToJson() {

        return JsonUtil.toJson(this.users);
    }

    public static UserAccounts getInstance() {

        if (instance == null) {
            synchronized (UserAccounts.class) {
                if (instance == null) {
                    instance = new UserAccounts();
                    // The fields are set inside the lock so other callers never see a null list or
                    // id. Note that context stays null until init is called.
                    instance.currentUserId = "";
                    instance.users = new ArrayList<>();
                }
            }
        }

        return instance;
    }

    public UserInfo getUser(int index) {

        UserInfo userInfo = null;

        // An index outside 0..size-1 gives null instead of throwing.
        if (index >= 0 && index < this.users.size()) userInfo = this.users.get(index);

        return userInfo;
    }

    public UserInfo findUser(String userId) {

        UserInfo userInfo = null;

        // An empty list or an empty or null id returns null without scanning.
        if (this.users.size() > 0 && !TextUtils.isEmpty(userId)) {
            Iterator<UserInfo> iterator = this.users.iterator();

            while (iterator.hasNext()) {
                UserInfo candidate = iterator.next();
                if (userId.equals(candidate.getUserId())) {
                    userInfo = candidate;
                    break;
                }
            }
        }

        return userInfo;
    }

    public String getCurrentUserId() {

        return this.currentUserId;
    }

    public void init(Context context) {

        this.context = context;

        String usersConfig = PrefsUtil.getString(context, "userlist", "");

        // The stored list is loaded before the current id is read, so getCurrentUser can resolve
        // it.
        if (!StringUtils.isEmpty(usersConfig)) this.loadUsers(usersConfig);

        String curUser = PrefsUtil.getString(context, "curuser", "");

        // if has cur user, set it and return
        if (!StringUtils.isEmpty(curUser)) {
            this.setCurrentUserId(curUser);
            return;
        }

        // in order to be compatible with old version,read old user data here
        String oldUserId = PrefsUtil.getString(context, "lastuid", "");

        // Migration happens only when there is no stored current user and the legacy id is
        // non-empty. Preferences without a legacy id leave the list as loaded.
        if (!StringUtils.isEmpty(oldUserId)) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(oldUserId);
            userInfo.setEmail(PrefsUtil.getString(context, "email", ""));
            userInfo.setToken(PrefsUtil.getString(context, "token", ""));
            userInfo.setLoginName(PrefsUtil.getString(context, "lastloginname", ""));
            userInfo.setFormalBind(PrefsUtil.getInt(context, "bind", 0));
            userInfo.setStatus(PrefsUtil.getInt(context, "status", 0));

            this.saveUser(userInfo);

            clearLegacyPrefs();
        }
    }

    public void saveUser(UserInfo userInfo) {

        // The current id is set before inserting, so persist inside insertUser writes the new id
        // as the current user.
        this.setCurrentUserId(userInfo.getUserId());

        // A new user goes to index 0, so the most recently saved new account is listed first.
        if (this.findUser(userInfo.getUserId()) != null) this.updateUser(userInfo);
        else this.insertUser(userInfo, 0);
    }

    public void insertUser(UserInfo userInfo, int index) {

        // Any existing entry with the same id is removed first, so ids stay unique. The index must
        // be between 0 and the size after removal, or add throws. For example, with [A, B, C],
        // insertUser(C, 0) gives [C, A, B].
        UserInfo compareInfo = this.findUser(userInfo.getUserId());

        if (compareInfo != null) {
            this.removeUser(compareInfo);
        }
        this.users.add(index, userInfo);

        this.persist();
    }

    public UserInfo getCurrentUser() {

        return this.findUser(this.currentUserId);
    }

    public void updateUser(UserInfo userInfo) {

        int idx = -1;

        for (int i = 0; i < this.users.size(); ++i) {
            if (userInfo.getUserId().equals(this.users.get(i).getUserId())) {
                idx = i;
                break;
            }
        }

        // Keeps the user's position. With [A, B, C], updating B removes it and reinserts it at 1,
        // and a user not in the list is ignored.
        if (idx != -1) {
            this.removeUser(userInfo);
            this.insertUser(userInfo, idx);
        }
    }

    public void setCurrentUserId(String currentUserId) {

        this.currentUserId = currentUserId;
    }

    public ArrayList<UserInfo> getUsers() {

        return this.users;
    }

    public void persist() {

        SharedPreferences.Editor editor = PrefsUtil.getEditor(this.context);

        // An empty current id or an empty list is skipped, not written. The previously stored
        // curuser and userlist values therefore stay in preferences.
        if (!StringUtils.isEmpty(this.currentUserId)) editor.putString("curuser", this.currentUserId);

        if (this.users.size() > 0) editor.putString("userlist", this.usersToJson());

        editor.putString("sdkver", "1.0.0");

        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
