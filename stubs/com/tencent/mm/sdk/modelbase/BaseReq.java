// Stand-in for the WeChat SDK's request base class (sign-in and pay stand-in in stubs/com/tencent/mm).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
