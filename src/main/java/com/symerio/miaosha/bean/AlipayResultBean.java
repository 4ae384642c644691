/*
 * Keeps only resultStatus from the semicolon-separated result the SDK returns, and skips the memo
 * and result entries.
 */
package com.symerio.miaosha.bean;

/**
 * Result of PayTask.pay, parsed from the SDK string "resultStatus={9000};memo={...};result={...}".
 */
public class AlipayResultBean {
    private String resultStatus;

    public AlipayResultBean(String rawAlipayResult) {
        for (String param : rawAlipayResult.split(";")) {
            if (param.startsWith("resultStatus")) {
                // Takes the text between "={" and the last "}". For resultStatus={9000}, indexes
                // 14 to 18 give "9000". If no entry matches, resultStatus stays null.
                resultStatus = param.substring(param.indexOf("={") + 2, param.lastIndexOf("}"));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
