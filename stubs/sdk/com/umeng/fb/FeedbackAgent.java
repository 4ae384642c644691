package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.umeng.fb.model.UserInfo;

/**
 * Stand-in for UMeng feedback's com.umeng.fb.FeedbackAgent. The feedback service is not rebuilt: the user info is kept
 * for the process (as the SDK keeps it across agents) and startFeedbackActivity opens the stand-in ConversationActivity.
 */
public class FeedbackAgent {
    private static UserInfo userInfo;

    private Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void closeAudioFeedback() {
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(context, ConversationActivity.class));
    }
}
