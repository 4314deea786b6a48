/*
 * Holds the signed-in user as a process-wide singleton and sends every account request (login,
 * third-party login, verification codes, registration, password and profile changes, avatar
 * upload) through the shared HttpClientUtil. Both login flows post to the server, parse the
 * reply's "user" and "session" objects with Gson, and store the session_id twice: in preferences
 * under "token" and as the client's token. They then set isLogin and pass the raw reply to the
 * caller's handler. autoLogin reads, and logout clears, the same preference keys ("acc", "pwd",
 * "token") that login writes, so those names must stay in step. The other request methods only
 * build a parameter map and forward the caller's callback.
 */
package com.app.chonglangbao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.Session;
import com.app.chonglangbao.model.User;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存用户信息对象
 */
public class UserManager {
    /**
     * Set by a successful login from the reply's "user" object, or by setUser. It is null before
     * any login and after logout.
     */
    private User user;
    /**
     * Static, so the same value is seen whichever reference is used. Login replaces it and logout
     * sets it to null.
     */
    private static Session session;
    /**
     * Becomes true only when a login reply reports success; a failed login or logout sets it back
     * to false. It is not restored from preferences, so a fresh process starts logged out until a
     * login runs.
     */
    private Boolean isLogin = false;
    private static UserManager self;

    /**
     * The context from the most recent getUserManager call. autoLogin(String, JsonCallBack) and
     * logout use it, so getUserManager must have been called before either.
     */
    Context context;

    public User getUser() {
        return user;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Creates the single instance on the first call, under the class lock. Every call then
     * overwrites the stored context, so it always holds the last caller's context.
     */
    public static UserManager getUserManager(Context context) {
        synchronized (UserManager.class) {
            if (self == null) {
                self = new UserManager();
            }
            self.context = context;
        }
        return self;
    }

    /**
     * Replays the last stored credentials. If either stored value is empty or missing, for example
     * after logout removed them, it returns without calling the handler.
     */
    public void autoLogin(Context context, AsyncHttpResponseHandler handler) {
        SharedPreferences sp = AppUtil.getPreferences(context);
        String uname = sp.getString("acc", "");
        String pwd = sp.getString("pwd", "");
        if (TextUtils.isEmpty(uname) || TextUtils.isEmpty(pwd)) {
            return;
        }
        newLogin(context, uname, pwd, handler);
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setSession(Session mSession){
        // Writes the static field, so the change is visible through every reference to the
        // singleton.
        this.session = mSession;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**Sharedpreference存用户名密码
     *
     * @param context
     * @param nickName
     * @param pwd
     */
    public static void backUp(Context context, String nickName, String pwd) {
        SharedPreferences sp = AppUtil.getPreferences(context);
        // Written under "acc" and "pwd", the keys that autoLogin reads and logout removes.
        sp.edit().putString("acc", nickName).putString("pwd", pwd).commit();
    }

    /**Sharedpreference存session
     *
     * @param context
     * @param session_id
     */
    public static void backupToken(Context context, String session_id) {
        SharedPreferences sp = AppUtil.getPreferences(context);
        // Written under "token"; logout removes this key.
        sp.edit().putString("token", session_id).commit();
    }

    /**更新用户信息
     *
     * @param context
     * @param map 用户信息键值对
     * @param callBack
     */
    public void updateUserInfo(Context context, HashMap map, JsonCallBack callBack) {
        HttpClientUtil client = HttpClientUtil.getInstance(context);

        client.post(HttpRequestManager.getWCURL("/v1/users/update"), map, callBack);
    }

    /**修改用户密码
     *
     * @param context
     * @param map 密码信息键值对
     * @param callBack
     */
    public void modifyUserPsw(Context context, HashMap map, JsonCallBack callBack) {
        HttpClientUtil client = HttpClientUtil.getInstance(context);

        client.post(HttpRequestManager.getWCURL("/v1/users/password/update"), map, callBack);
    }

    /**用户名/密码方式登录
     *
     * @param context
     * @param nickName 用户名
     * @param pwd 密码
     * @param handler 回调
     */
    public void newLogin(final Context context, final String nickName, final String pwd, final AsyncHttpResponseHandler handler) {
        // A plain login always marks the user as not new.
        newLogin(context,false,nickName,pwd,handler);
    }

    /**用户名/密码方式登录
     *
     * @param context
     * @param isnew 是否新用户
     * @param nickName 用户名
     * @param pwd 密码
     * @param handler 回调
     */
    public void newLogin(final Context context,final boolean isnew, final String nickName,final String pwd, final AsyncHttpResponseHandler handler) {
        final HttpClientUtil client = HttpClientUtil.getInstance(context);
        HashMap<String, Object> map = new HashMap();
        // The user name is sent as the "mobile" parameter.
        map.put("mobile", nickName);
        map.put("password",pwd);
        client.post(HttpRequestManager.getWCURL("/v1/users/login"), map, new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable error) {
                if (isSuccess) {
                    // Credentials are stored before the reply is checked for a user object, so any
                    // success reply lets autoLogin replay them later.
                    backUp(context, nickName, pwd);
                    JSONObject userdata= response.optJSONObject("user");
                    JSONObject sessionData = response.optJSONObject("session");

                    // If the reply has no "user" object, user and session keep their previous
                    // values, yet isLogin still becomes true.
                    if (userdata != null) {
                        user = new Gson().fromJson(userdata.toString(), User.class);
                        // Here is_new comes from the caller's flag; the third-party login takes it
                        // from the reply instead.
                        user.is_new = isnew;
                        session = new Gson().fromJson(sessionData.toString(), Session.class);
                        backupToken(context,session.session_id);
                        // Later requests through the shared client now carry the new session id.
                        client.setToken(session.session_id);
                        // The login type is recorded in its own preferences file, separate from
                        // the AppUtil preferences that hold the credentials and token.
                        SharedPreferences sp= context.getSharedPreferences("LastLoginType", context.MODE_PRIVATE);
                        sp.edit().putString("LastLoginType","ZS").commit();
                    }
                    isLogin = true;
                    if (handler != null) {
                        // The handler receives status 0, no headers, and the whole reply JSON as
                        // bytes, so callers parse anything they need from those bytes.
                        handler.onSuccess(0, null, response.toString().getBytes());
                    }
                } else {
                    isLogin = false;
                    if (handler != null) {
                        // Stays empty when there is no reply or the reply has no "message", so
                        // onFailure then receives zero bytes.
                        String req ="";

                        try {
                            // no response when the server was not reached
                            if (response != null)
                                req =  response.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Passes status 1, the server's message bytes and the transport error to
                        // the caller.
                        handler.onFailure(1, null, req.getBytes(), error);
                    }
                }
            }
        });
    }

    /**三方登陆
     *
     * @param context
     * @param WBUid Sina微博用户ID
     * @param code 认证码
     * @param handler 回调
     */
    public void getDSFInfo(final Context context, String WBUid,String code, final AsyncHttpResponseHandler handler) {
        final HttpClientUtil client = HttpClientUtil.getInstance(context);
        HashMap<String, Object> map = new HashMap();
        String Url;
        // A null WBUid selects the weixin callback and sends code as "code". Otherwise the weibo
        // callback is used, with code sent as "access_token" together with "uid".
        if (WBUid == null){
            map.put("code",code);
            Url = HttpRequestManager.getWCURL("/v1/users/weixin/callback");
        }else {
            map.put("access_token", code);
            map.put("uid", WBUid);
            Url = HttpRequestManager.getWCURL("/v1/users/weibo/callback");
        }
        client.post(Url, map, new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable error) {
                if (isSuccess) {
                    JSONObject userdata = response.optJSONObject("user");
                    JSONObject sessionData = response.optJSONObject("session");
                    if (userdata != null) {
                        user = new Gson().fromJson(userdata.toString(), User.class);
                        session = new Gson().fromJson(sessionData.toString(), Session.class);
                        client.setToken(session.session_id);
                        backupToken(context,session.session_id);
                        // Reads "is_new" from the top level of the reply and defaults to false
                        // when the key is absent.
                        user.is_new = response.optBoolean("is_new", false);

                        SharedPreferences lastWXSession = AppUtil.getPreferences(context);
                        // The session id is also stored under "lastWXSession", and logout does not
                        // remove that key.
                        lastWXSession.edit().putString("lastWXSession",session.session_id).commit();
                    }
                    isLogin = true;
                    if (handler != null) {
                        handler.onSuccess(0, null, response.toString().getBytes());
                    }
                } else {
                    Log.e("EEEEE","失败");
                    isLogin = false;
                    if (handler != null) {
                        // Unlike newLogin, a failure always sends this fixed text rather than the
                        // server's message.
                        handler.onFailure(1, null, "登陆失败".getBytes(), error);
                    }
                }
            }
        });
    }

    /**用户自动登陆
     *
     * @param session 关键字
     * @param callback 回调
     */
    public void autoLogin(String session, JsonCallBack callback){
        final HttpClientUtil client = HttpClientUtil.getInstance(context);
        // The given session is set on the shared client first, so the empty-bodied /v1/users/show
        // post runs under it. The reply goes straight to callback, and neither user nor isLogin is
        // changed here.
        client.setToken(session);

        HashMap<String, Object> map = new HashMap();

        client.post(HttpRequestManager.getWCURL("/v1/users/show"),map,callback);
    }

    /**获取短信验证码
     *
     * @param mobile 手机号
     * @param isRegister true:注册， false:忘记密码
     * @param context
     * @param callBack 回调
     */
    public void getVerification(String mobile, boolean isRegister , Context context , JsonCallBack callBack){
        HttpClientUtil client = HttpClientUtil.getInstance(context);
        HashMap<String, Object> map = new HashMap();
        map.put("mobile",mobile);
        // The "type" parameter tells the server which flow the code is for: "register" or
        // "forget_password".
        if (isRegister) {
            map.put("type", "register");
        }else{
            map.put("type", "forget_password");
        }
        client.post(HttpRequestManager.getWCURL("/v1/messages/send"),map,callBack);
    }

    /**验证验证码
     *
     * @param mobile 手机号
     * @param code 验证码
     * @param conetext
     * @param callBack
     */
    public void checkVerification(String mobile,String code,Context conetext,JsonCallBack callBack){
        HttpClientUtil client =HttpClientUtil.getInstance(conetext);
        HashMap<String, Object> map = new HashMap();
        map.put("mobile",mobile);
        map.put("code",code);
        client.post(HttpRequestManager.getWCURL("/v1/messages/validate"),map,callBack);

    }

    /**注册用户账户
     *
     * @param mobile
     * @param code
     * @param psw
     * @param context
     * @param callBack
     */
    public void registerUser(String mobile,String code,String psw,Context context,JsonCallBack callBack){
        HttpClientUtil client =HttpClientUtil.getInstance(context);
        HashMap<String, Object> map = new HashMap();
        map.put("mobile",mobile);
        map.put("code",code);
        map.put("password",psw);

        client.post(HttpRequestManager.getWCURL("/v1/users/register"),map,callBack);

    }

    /**重设密码
     *
     * @param mobile
     * @param code 验证码
     * @param psw
     * @param context
     * @param callBack
     */
    public void resetPsw(String mobile,String code,String psw,Context context,JsonCallBack callBack){
        HttpClientUtil client =HttpClientUtil.getInstance(context);
        HashMap<String, Object> map = new HashMap();
        // Reset sends the password as "new_password", while registration and login send it as
        // "password".
        map.put("code",code);
        map.put("mobile",mobile);
        map.put("new_password",psw);

        client.post(HttpRequestManager.getWCURL("/v1/users/password/reset"),map,callBack);
    }

    /**上传用户头像
     *
     * @param imageFile
     * @param context
     * @param callBack
     */
    public void uploadUserPortrait(File imageFile,Context context,JsonCallBack callBack){
        HttpClientUtil client =HttpClientUtil.getInstance(context);
        // Sends imageFile as the multipart field named "file".
        client.postFile(HttpRequestManager.getWCURL("/v1/upload/image"),"file",imageFile,context,callBack);
    }

    /**取消网络请求
     *
     * @param context
     * @param mayInterruptIfRunning
     */
    public void cancelRequest(Context context,boolean mayInterruptIfRunning){
        HttpClientUtil client = HttpClientUtil.getInstance(context);
        // Cancels the shared client's requests that are tied to this context.
        client.getClient().cancelRequests(context,mayInterruptIfRunning);
    }

    /**更新用户信息
     *
     * @param nickName
     * @param gender
     * @param description
     * @param avatr
     * @param birthday
     * @param context
     * @param callBack
     */
    public void refreshUserInfo(String nickName,String gender,String description,String avatr,String birthday,Context context,JsonCallBack callBack){
        // All five keys are put into the map whatever their values. updateUserInfo posts a
        // caller-built map to the same endpoint.
        HttpClientUtil client=HttpClientUtil.getInstance(context);
        HashMap<String, Object> map = new HashMap();
        map.put("nickname",nickName);
        map.put("description",description);
        map.put("avatar",avatr);
        map.put("birthday", birthday);
        map.put("gender", gender);

        client.post(HttpRequestManager.getWCURL("/v1/users/update"),map,callBack);
    }

    /**
     * Clears the in-memory state, persisted cookies, stored credentials and token, and the
     * client's token, so autoLogin(Context, ...) does nothing afterwards. It uses the stored
     * context, so getUserManager must have run first.
     */
    public void logout() {
        isLogin = false;
        user = null;
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        cookieStore.clear();

        AppUtil.getPreferences(context).edit().remove("acc").remove("pwd").remove("token").commit();
        session = null;
        HttpClientUtil.getInstance(context).setToken(null);
    }

    public void setIsLogin(boolean isLogin){
        this.isLogin=isLogin;
    }

    /**判断手机号码正确性
     *
     * @param mobile
     */
    public static boolean isPhone(String mobile){
        // Matches exactly 11 digits whose prefix is 130-139, 150-159 except 154, 180, 185-189 or
        // 147. For example, "13812345678" matches, while "15412345678" and the 10-digit
        // "1381234567" do not.
        String strPattern = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9])|(147))\\d{8}$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(mobile);
        return m.matches();
    }
}
