// Stand-in for the Tencent MTA analytics SDK's send strategies: the ones the app names.
package com.tencent.stat;

public enum StatReportStrategy {
    INSTANT,
    PERIOD
}
