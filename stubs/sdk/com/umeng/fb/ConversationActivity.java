package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Stand-in for UMeng feedback's com.umeng.fb.ConversationActivity, the feedback screen: a title only. */
public class ConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        TextView textView = new TextView(this);
        textView.setText("意见反馈");
        setContentView(textView);
    }
}
