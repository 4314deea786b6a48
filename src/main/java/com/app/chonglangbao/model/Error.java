/*
 * Keeps only the numeric code of a failed request's body; the message text is not read.
 */
package com.app.chonglangbao.model;

/**
 * Body of a failed request, for example {"code":31101,"message":"..."}.
 */
public class Error {
    private int code;

    public int getCode() {
        return code;
    }
}
