/*
 * Joins one shared base address with request paths and turns text into a SHA-1 hex digest. The
 * base is a static string, so every caller sees whatever setServer stored last, and getWCURL
 * called before it returns the path alone.
 */
package com.app.chonglangbao;

import java.security.MessageDigest;

/**
 * Builds the server URLs. The base comes from the string resource server_url and is set once at
 * start by CLBApp.
 */
public class HttpRequestManager {
    private static String server = "";

    public static void setServer(String base) {
        server = base;
    }

    /**
     * The base followed by the path, for example "/v1/users/login".
     */
    public static String getWCURL(String path) {
        return server + path;
    }

    /**
     * Lower-case hex SHA-1 of the UTF-8 text.
     */
    public static String SHA1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a signed byte such as -1 into 255, which prints as "ff". The
                // 20-byte digest always gives 40 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
