package com.umeng.update;

/** Stand-in for UMeng update's com.umeng.update.UpdateResponse, the description of a new version. */
public class UpdateResponse {
}
