/*
 * Holds the session id string in one public field, with no validation.
 */
package com.app.chonglangbao.model;

public class Session {

    public String session_id;


}
