// Stand-in for the WeChat SDK's response base class (sign-in and pay stand-in in stubs/com/tencent/mm).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 = success; -2 = cancelled by the user. */
    public int errCode;
}
