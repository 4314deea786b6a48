package com.app.chonglangbao.inter;

import com.app.chonglangbao.utils.HttpClientUtil;

/**
 * One-method callback that receives an HttpClientUtil instance and the alias of a card.
 */
public interface GetCardsCallBack {
    void dataChange(HttpClientUtil httpClientUtil, String alias);
}
