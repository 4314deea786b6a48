/*
 * Realm-stored card whose only field, the iccid, is its primary key, giving one row per iccid.
 */
package com.app.chonglangbao.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class TrafficCard extends RealmObject {
    @PrimaryKey
    private String iccid;

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getIccid() {
        return iccid;
    }
}
