// Stand-in for the Umeng update SDK's listener: status 0 = an update is published, 1 = none.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
