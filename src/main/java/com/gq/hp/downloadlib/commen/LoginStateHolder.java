/*
 * Keeps the user profile as Gson JSON in shared preferences under the key "LoginState". Reading
 * returns the stored JSON, or a default guest profile when nothing is stored. logoff writes an
 * empty string, which reads back as the default.
 */
package com.gq.hp.downloadlib.commen;

import android.content.Context;

import com.google.gson.Gson;
import com.gq.hp.downloadlib.parentscenter.LoginStateBean;
import com.gq.hp.downloadlib.utils.SpUtil;

public class LoginStateHolder {
    public static void saveLoginState(Context context, String userId, String headportraitUrl, String nickName, String sex, String birthday, String city) {
        // Only "1" maps to true; any other value gives false, and a null sex throws.
        boolean babySex = sex.equals("1");
        LoginStateBean loginStateBean = new LoginStateBean(userId, headportraitUrl, nickName, babySex, birthday, city);
        String json = new Gson().toJson(loginStateBean);
        SpUtil.putString(context, "LoginState", json);
    }

    public static String getLoginState(Context context) {
        String loginState = SpUtil.getString(context, "LoginState");
        if (loginState == null || loginState.equals("")) {
            // The guest profile uses user id "-1" and takes its sex from mInitSex.
            LoginStateBean loginStateBean = new LoginStateBean("-1", "", "宝宝昵称", mInitSex, "2000-1-1", "");
            loginState = new Gson().toJson(loginStateBean);
        }
        return loginState;
    }

    public static boolean mInitSex;

    public static void logoff(Context applicationContext) {
        SpUtil.putString(applicationContext, "LoginState", "");
    }
}
