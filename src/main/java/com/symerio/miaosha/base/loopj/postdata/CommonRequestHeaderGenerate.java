/*
 * Supplies the single header, Accept: application/json, that CommonRequestWrap puts on each of its
 * GET, POST and PUT calls.
 */
package com.symerio.miaosha.base.loopj.postdata;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Headers sent with every request.
 */
public class CommonRequestHeaderGenerate {

    public static Header[] generateCommonRequestHeader() {
        return new Header[]{new BasicHeader("Accept", "application/json")};
    }
}
