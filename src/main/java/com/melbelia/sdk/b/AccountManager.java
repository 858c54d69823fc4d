/*
 * Keeps a list of user records and the current user's id in memory, backed by SharedPreferences
 * entries that hold the list as JSON and the current id. load reads both entries back. When no
 * current id is stored, load builds one user from the older single-user keys, saves it and deletes
 * those keys. saveUser makes a user current and then either replaces the matching record in place
 * or appends a new one, and each insert writes the whole list back through persist. The context
 * used by persist is set only in load, so load has to run before any save.
 */
package com.melbelia.sdk.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melbelia.sdk.d.JsonUtils;
import com.melbelia.sdk.d.SharedPrefs;
import com.melbelia.sdk.d.StringUtils;
import com.melbelia.sdk.data.model.UserModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AccountManager {

    /**
     * Paired with the two null checks in getInstance so that only the first caller, under the
     * class lock, builds the manager.
     */
    private static volatile AccountManager instance;

    private String currentUserId;
    private ArrayList<UserModel> users;
    private Context context;

    private AccountManager() {
    }

    /**
     * Fields are filled on the local object before it is published to the volatile field, so no
     * caller can get an instance whose user list is still null.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    AccountManager manager = new AccountManager();
                    //下面是初始化工作
                    manager.currentUserId = "";
                    manager.users = new ArrayList<>();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    /**
     * Out-of-range indexes give null instead of throwing; for example, index 3 on a list of three
     * users returns null.
     */
    public UserModel getUser(int idx) {
        if (idx >= 0 && idx < users.size()) {
            return users.get(idx);
        }

        return null;
    }

    /**
     * Linear scan by id that returns the first match; it returns null for an empty list, an empty
     * or null id, or no match.
     */
    public UserModel findUser(String userId) {
        if (users.size() > 0 && !TextUtils.isEmpty(userId)) {
            for (UserModel info : users) {
                if (userId.equals(info.getUserId())) {
                    return info;
                }
            }
        }

        return null;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * A stored list replaces the in-memory one. If the stored list is empty, the list already in
     * memory is kept.
     */
    public void load(Context p_context) {
        context = p_context;

        String userListJson = SharedPrefs.getString(context, "gde_userlist", "");

        if (!StringUtils.isEmpty(userListJson)) {
            loadUserList(userListJson);
        }

        String curUser = SharedPrefs.getString(context, "gde_curuser", "");

        // Migration from the single-user keys runs only when no current id was saved, so it
        // happens at most once per install after those keys are cleared.
        if (!StringUtils.isEmpty(curUser)) {
            this.setCurrentUserId(curUser);
        } else {
            // migrate the single-user entries into the user list
            String userId = SharedPrefs.getString(context, "gde_lastuid", "");
            if (!StringUtils.isEmpty(userId)) {
                UserModel info = new UserModel();
                info.setUserId(userId);
                info.setEmail(SharedPrefs.getString(context, "gde_email", ""));
                info.setToken(SharedPrefs.getString(context, "gde_token", ""));
                info.setLoginName(SharedPrefs.getString(context, "gde_lastloginname", ""));
                info.setFormalBind(SharedPrefs.getInt(context, "gde_bind", 0));
                info.setStatus(SharedPrefs.getInt(context, "gde_status", 0));

                // saveUser persists the list and the current id before clearLegacyPrefs removes
                // the old keys, so the migrated user is already stored when its source entries go.
                this.saveUser(info);
                this.clearLegacyPrefs();
            }
        }
    }

    private void clearLegacyPrefs() {
        // Also removes keys that the migration never read. commit writes synchronously.
        SharedPreferences.Editor editor = SharedPrefs.edit(context);
        editor.remove("gde_lastloginname");
        editor.remove("gde_lastuid");
        editor.remove("gde_token");
        editor.remove("gde_thirdnum");
        editor.remove("gde_third_0");
        editor.remove("gde_bind");
        editor.remove("gde_email");
        editor.remove("gde_status");
        editor.commit();
    }

    public void saveUser(UserModel user) {
        // The id is made current first so that the persist inside insertUser also writes it.
        this.setCurrentUserId(user.getUserId());

        // A known id is replaced at its own index through updateUser. A new id is passed to
        // insertUser with position 0, but since it has no match there, it is appended at the end.
        UserModel u = this.findUser(user.getUserId());
        if (u != null) {
            this.updateUser(user);
        } else {
            this.insertUser(user, 0);
        }
    }

    /**
     * position is used only when a record with the same id exists. That record is removed first,
     * which shifts later entries down; e.g. replacing index 2 of four users removes it, leaving
     * three, then adds the new one back at 2. The position must be within 0..size after the
     * removal, or ArrayList.add throws.
     */
    public void insertUser(UserModel user, int position) {
        UserModel info = this.findUser(user.getUserId());
        if (info != null) { // 若前面已存在
            this.removeUser(info);
            users.add(position, user);
        } else {
            users.add(user);
        }

        this.persist();
    }

    /**
     * Returns null when the current id is empty or matches no stored user.
     */
    public UserModel getCurrentUser() {
        return findUser(currentUserId);
    }

    public void setCurrentUserId(String userId) {
        this.currentUserId = userId;
    }

    public void updateUser(UserModel user) {
        // Stays -1 when no user has this id; then nothing is replaced or persisted.
        int nFindIndex = -1;
        for (int i = 0; i < users.size(); i++) {
            UserModel info = users.get(i);
            if (user.getUserId().equals(info.getUserId())) {
                nFindIndex = i;
                break;
            }
        }
        if (nFindIndex != -1) {
            insertUser(user, nFindIndex);
        }
    }

    /**
     * Returns the live list itself, so a caller's changes alter this manager's state and the next
     * persist.
     */
    public ArrayList<UserModel> getUsers() {
        return users;
    }

    /**
     * Removes only the first entry whose id matches.
     */
    private void removeUser(UserModel user) {
        for (int idx = 0; idx < users.size(); ++idx) {
            if (user.getUserId().equals(users.get(idx).getUserId())) {
                users.remove(idx);
                break;
            }
        }
    }

    public void persist() {

        SharedPreferences.Editor editor = SharedPrefs.edit(context);

        // An empty id or an empty list is skipped instead of written, so stored values are left as
        // they were rather than erased.
        if (!StringUtils.isEmpty(currentUserId)) {
            editor.putString("gde_curuser", currentUserId);
        }

        if (users.size() > 0) {
            editor.putString("gde_userlist", serializeUsers());
        }

        // A fixed version string is written on every persist.
        editor.putString("gde_sdkver", "1.0.0");
        editor.commit();
    }

    private void loadUserList(String userListJson) {
        // Gson needs the TypeToken to rebuild the elements as UserModel; a raw list type would not
        // give it the element class.
        users = new Gson().fromJson(userListJson, new TypeToken<ArrayList<UserModel>>() {
        }.getType());
    }

    private String serializeUsers() {
        // Produces the JSON stored for the user list, which loadUserList reads back with Gson.
        return JsonUtils.toJson(users);
    }
}
