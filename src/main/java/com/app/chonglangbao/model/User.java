/*
 * Plain user profile with public fields. getDisplayName picks the name to show, and toString lists
 * every field except is_new.
 */
package com.app.chonglangbao.model;

import android.text.TextUtils;

public class User {
    public String avatar;
    public String small_avatar;
    public String birthday;
    public String created_at;
    public String description;
    public String email;
    public String gender;
    public long id;
    public String mobile;
    public String nickname;
    public int status;
    public String updated_at;
    public String user_ip;
    public boolean verified_email;
    public boolean verified_mobile;

    /**
     * TextUtils.isEmpty treats null and "" alike, so a null or empty nickname falls back to
     * mobile: nickname "Tom" returns "Tom", while a missing nickname returns mobile as is, even
     * when that is null.
     */
    public String getDisplayName(){
        return !TextUtils.isEmpty(nickname) && !nickname.equals("") ? nickname : mobile;
    }

    /**
     * Defaults to false; nothing in this class sets it.
     */
    public boolean is_new = false;

    @Override
    public String toString() {
        return "User{" +
                "avatar='" + avatar + '\'' +
                ", small_avatar='" + small_avatar + '\'' +
                ", birthday='" + birthday + '\'' +
                ", created_at='" + created_at + '\'' +
                ", description='" + description + '\'' +
                ", email='" + email + '\'' +
                ", gender='" + gender + '\'' +
                ", id=" + id +
                ", mobile='" + mobile + '\'' +
                ", nickname='" + nickname + '\'' +
                ", status=" + status +
                ", updated_at='" + updated_at + '\'' +
                ", user_ip='" + user_ip + '\'' +
                ", verified_email=" + verified_email +
                ", verified_mobile=" + verified_mobile +
                '}';
    }
}
