package com.symerio.miaosha.fragment.my;

import com.symerio.miaosha.activity.base.TopBarBaseActivity;

/**
 * 帮助与反馈
 */
public class HelpActivity extends TopBarBaseActivity {
}
