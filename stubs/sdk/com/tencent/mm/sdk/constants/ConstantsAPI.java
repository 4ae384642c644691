package com.tencent.mm.sdk.constants;

/** Stand-in for the WeChat SDK's com.tencent.mm.sdk.constants.ConstantsAPI (the pay command type). */
public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
