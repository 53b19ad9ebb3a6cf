package com.gq.hp.downloadlib.parentscenter;

/**
 * Login state kept as Gson JSON and read by the H5 page, so the field names are the JSON keys.
 * uid "-1" means not logged in; babySex true is a boy.
 */
public class LoginStateBean {
    private String uid;
    private String headportraitUrl;
    private String nickName;
    private boolean babySex;
    private String birthday;
    private String city;

    /**
     * No setters are shown, so a changed login state needs a new bean.
     */
    public LoginStateBean(String uid, String headportraitUrl, String nickName, boolean babySex, String birthday, String city) {
        this.uid = uid;
        this.headportraitUrl = headportraitUrl;
        this.nickName = nickName;
        this.babySex = babySex;
        this.birthday = birthday;
        this.city = city;
    }

    public String getUid() {
        return uid;
    }

    /**
     * The getter is named getBabySex, not isBabySex.
     */
    public boolean getBabySex() {
        return babySex;
    }
}
