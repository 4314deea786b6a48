/*
 * A process-wide helper that builds async-http clients and sends the app's requests. getInstance
 * keeps a single instance but overwrites the static context on every call. Each request builds a
 * fresh client through getClient, which adds the app, version and token headers, and then attaches
 * a cookie store persisted through that context. post and postBindIccid send a params map as JSON
 * passed through RC4.encrypt. postContent and postFile send raw bytes or a multipart file and
 * expect plain JSON replies. initCards loads the user's cards into the static cards list, and
 * initCardsAndGetICCID also reports one ICCID's alias to the GetCardsCallBack.
 */
package com.app.chonglangbao.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.inter.GetCardsCallBack;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.BindCard;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class HttpClientUtil {
    private static HttpClientUtil self;
    /**
     * Replaced on every getInstance call, so clients and cookie stores use the context given most
     * recently.
     */
    private static Context context;
    /**
     * Static, so every request made after setToken carries it in its headers.
     */
    private static String token;
    /**
     * Shared by all callers. A successful card reply replaces its contents, and it stays empty
     * until the first reply arrives.
     */
    public static List<BindCard.CardsEntity> cards = new ArrayList<BindCard.CardsEntity>();
    /**
     * Must be set before initCardsAndGetICCID, because that method's reply handler calls this
     * listener.
     */
    public void setFListener(GetCardsCallBack getCardCallBack) {
        this.getCardCallBack = getCardCallBack;
    }

    private GetCardsCallBack getCardCallBack;

    /**
     * c replaces the static context even when the instance already exists.
     */
    public static HttpClientUtil getInstance(Context c) {
        context = c;
        if (self == null) self = new HttpClientUtil();
        return self;
    }

    public void setToken(String token) {
        HttpClientUtil.token = token;
    }

    public static String getToken() {
        return token;
    }

    /**
     * No timeouts are set here, so the client defaults apply. The reply is read as plain UTF-8
     * JSON. If building the request throws, the exception is printed and jsoncall is never called.
     */
    public void postContent(String url, byte[] content,
                            JsonCallBack jsoncall) {
        try {
            AsyncHttpClient ahc = getClient();
            ByteArrayEntity entity = new ByteArrayEntity(content);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(
                    context);
            ahc.setCookieStore(myCookieStore);
            ahc.post(context, url, entity, null, new AsyncResponsehandler(
                    jsoncall, false, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传文件
     *
     * @param url      上传路径
     * @param name     参数名称
     * @param file     上传的文件
     * @param jsoncall 回调
     */
    public void postFile(String url, String name, File file, Context context,
                         JsonCallBack jsoncall) {
        try {
            AsyncHttpClient ahc = getClient();
            RequestParams rp = new RequestParams();
            rp.put(name, file, "image/jpeg");

            PersistentCookieStore myCookieStore = new PersistentCookieStore(
                    context);
            ahc.setCookieStore(myCookieStore);
            ahc.post(context, url, rp, new AsyncResponsehandler(jsoncall, false, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void post(String url, HashMap<String, Object> params,
                     JsonCallBack jsoncall) {
        try {
            AsyncHttpClient ahc = getClient();
            ByteArrayEntity entity = null;
            //最多等待8秒
            ahc.setTimeout(8000);
            ahc.setResponseTimeout(8000);
            ahc.setConnectTimeout(8000);
            // When params is null the entity stays null and the post is sent without a body.
            if (params != null) {
                JSONObject json = new JSONObject();
                for (String key : params.keySet()) {
                    json.put(key, params.get(key));
                }
                RC4 rc4 = new RC4("RC4_KEY_PLACEHOLDER".getBytes("UTF-8"));
                entity = new ByteArrayEntity(rc4.encrypt(json));
            }
            // 加入同步Cookie
            PersistentCookieStore myCookieStore = new PersistentCookieStore(
                    context);
            ahc.setCookieStore(myCookieStore);
            // A null content type is passed along with the encrypted entity. The reply is decoded
            // through the handler's RC4 path.
            ahc.post(context, url, entity, null, new AsyncResponsehandler(
                    jsoncall, context));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same encrypted JSON as post, with an 8000 ms overall and connect timeout but no
     * separate response timeout. It uses AsyncResponsehandler4Bind, so code 31101 in the reply
     * does not log the user out.
     */
    public void postBindIccid(String url, HashMap<String, Object> params, JsonCallBack jsoncall) {
        try {
            AsyncHttpClient ahc = getClient();
            ByteArrayEntity entity = null;
            //最多等待8秒
            ahc.setTimeout(8000);
            ahc.setConnectTimeout(8000);
            if (params != null) {
                JSONObject json = new JSONObject();
                for (String key : params.keySet()) {
                    json.put(key, params.get(key));
                }
                RC4 rc4 = new RC4("RC4_KEY_PLACEHOLDER".getBytes("UTF-8"));
                entity = new ByteArrayEntity(rc4.encrypt(json));
            }
            PersistentCookieStore myCookieStore = new PersistentCookieStore(
                    context);
            ahc.setCookieStore(myCookieStore);
            AppUtil.getPreferences(context).getString("token", "");
            ahc.post(context, url, entity, null, new AsyncResponsehandler4Bind(
                    jsoncall, context));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A new client is built for every request, so the headers always carry the current token and
     * version.
     */
    public AsyncHttpClient getClient() {
        AsyncHttpClient ahc = new AsyncHttpClient();

        ahc.addHeader("X-Tecroll-App","chonglangbao/android");
        ahc.setUserAgent("async, android, chonglangbao");
//		获取版本号
        PackageInfo pif = CLBManager.getPackageInfo(context);
        // The version header is added only when package info is available.
        if (pif != null) {
            ahc.addHeader("X-Tecroll-Version", pif.versionName);
        }
        // When no token has been set, the token header is still sent, as an empty string.
        if (token == null) {
            ahc.addHeader("X-Tecroll-Token", "");
        } else {
            ahc.addHeader("X-Tecroll-Token", token);
        }
        return ahc;
    }

    /**
     * Scans the whole list and returns the alias of the last card whose ICCID matches. It returns
     * "" when the list is null or empty or when nothing matches. iccid must be non-null whenever
     * the list has cards, because equals is called on it.
     */
    public String getAliasByICCID(String iccid, List<BindCard.CardsEntity> cards) {
        String alias = "";
        if (cards == null || cards.size() == 0) {
            return alias;
        }
        for (BindCard.CardsEntity card : cards) {
            if (iccid.equals(card.getIccid())) {
                alias = card.getAlias();
            }
        }
        return alias;
    }

    /**
     * Both card requests ask for the first 10 cards only.
     */
    private int OFFSET = 0;
    private int limit = 10;
    /**
     * Passed to dataChange so the listener gets this instance.
     */
    private HttpClientUtil httpClientUtilContext = this;
    String aliasByICCID;
    /**
     * The request goes through post, so it is encrypted and times out after 8 s. The list is
     * returned at once, before the reply arrives.
     */
    public List<BindCard.CardsEntity> initCards(Context context) {
        HttpClientUtil httpClientUtil = HttpClientUtil.getInstance(context);
        HashMap<String, Object> map = new HashMap<>();
        // 设置 起始位置
        map.put("offset", OFFSET);
        map.put("limit", limit);
        httpClientUtil.post(HttpRequestManager.getWCURL("/v1/cards/users"),
                map, new JsonCallBack() {

                    @Override
                    public void onJSONResponse(boolean isSuccess, JSONObject response,
                                               Throwable error) {
                        if (isSuccess) {
                            Gson gson = new Gson();
                            BindCard bindCard = gson.fromJson(
                                    response.toString(), BindCard.class);
                            // filled in place: the list returned below gets the cards once the server answers
                            cards.clear();
                            if (bindCard.getCards() != null)
                                cards.addAll(bindCard.getCards());

                        } else {
                            // Any failure, including a timeout, only shows this toast, and the
                            // cards list is left unchanged.
                            AppUtil.showTst(context,
                                    " 初始化流量卡：抱歉，已无更多历史记录");
                        }
                    }
                });
        return cards;
    }

    /**
     * Sends the same request as initCards. On success it refills cards, looks up the alias for
     * iccid (empty if not found) and passes it to getCardCallBack. On failure it only shows a
     * toast, and the listener is not called.
     */
    public void initCardsAndGetICCID(Context context, final String iccid) {
        HttpClientUtil httpClientUtil = HttpClientUtil.getInstance(context);
        HashMap<String, Object> map = new HashMap<>();
        // 设置 起始位置
        map.put("offset", OFFSET);
        map.put("limit", limit);
        httpClientUtil.post(HttpRequestManager.getWCURL("/v1/cards/users"),
                map, new JsonCallBack() {

                    @Override
                    public void onJSONResponse(boolean isSuccess, JSONObject response,
                                               Throwable error) {
                        if (isSuccess) {
                            Gson gson = new Gson();
                            BindCard bindCard = gson.fromJson(response.toString(), BindCard.class);
                            cards.clear();
                            if (bindCard.getCards() != null)
                                cards.addAll(bindCard.getCards());
                            aliasByICCID = getAliasByICCID(iccid, cards);
                            getCardCallBack.dataChange(httpClientUtilContext, aliasByICCID);

                        } else {
                            AppUtil.showTst(context, " 初始化流量卡：抱歉，已无更多历史记录");
                        }
                    }
                });
    }
}
