package com.symerio.miaosha.fragment.my;

import com.symerio.miaosha.activity.base.TopBarBaseActivity;

/**
 * 意见反馈
 */
public class SuggestionActivity extends TopBarBaseActivity {
}
