package com.symerio.miaosha.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Where to upload the zipped kill logs ("/report/urlhistory"): the URL and its form fields, each
 * a map with "key" and "value".
 */
public class CreateUploadKillLogResourceBean {
    private String uploadUrl;
    private ArrayList<HashMap<String, String>> formParams;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public ArrayList<HashMap<String, String>> getFormParams() {
        return formParams;
    }
}
