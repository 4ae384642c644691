package com.umeng.update;

/** Stand-in for UMeng update's com.umeng.update.UmengUpdateListener (status 0 yes, 1 no, 2 no wifi, 3 timeout). */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
