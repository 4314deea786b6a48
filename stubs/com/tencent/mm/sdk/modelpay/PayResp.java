// Stand-in for the WeChat SDK's pay response, built by IWXAPI.handleIntent from the pay stand-in's
// result.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
