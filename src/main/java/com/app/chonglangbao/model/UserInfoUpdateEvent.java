/*
 * Event carrying an update-type flag: portrait is 1, nickname 2 and mobile 4, distinct bits that
 * can be ORed together.
 */
package com.app.chonglangbao.model;

public class UserInfoUpdateEvent {
    public static int  USER_PORTRAIT = 0x1;
    public static int  USER_NICKNAME = 0x01 << 1;
    public static int  USER_MOBILE = USER_NICKNAME << 1;

    private int updatetype;

    public UserInfoUpdateEvent(int type) {
        updatetype = type;
    }

    public int getType() {
        return updatetype;
    }

}
