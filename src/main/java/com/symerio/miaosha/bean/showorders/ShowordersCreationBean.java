/*
 * Data holder for creating a show order: a show id plus a list of media units, each with an extra
 * value, an upload URL and form parameters kept as a list of string-to-string maps. Every field
 * stays null until its setter runs, and the getters hand back the stored list itself, so changes
 * made through them reach this object.
 */
package com.symerio.miaosha.bean.showorders;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowordersCreationBean {
    private String showId;

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    /**
     * Non-static inner class, so each MediaUnit can only be created through an enclosing
     * ShowordersCreationBean instance.
     */
    public class MediaUnit{
        private String extraValue;
        private String uploadUrl;
        private ArrayList<HashMap<String,String>> formParams;

        public String getExtraValue() {
            return extraValue;
        }

        public void setExtraValue(String extraValue) {
            this.extraValue = extraValue;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public ArrayList<HashMap<String, String>> getFormParams() {
            return formParams;
        }

        public void setFormParams(ArrayList<HashMap<String, String>> formParams) {
            this.formParams = formParams;
        }
    }

    private ArrayList<MediaUnit> mediaUnit;

    public ArrayList<MediaUnit> getMediaUnit() {
        return mediaUnit;
    }

    public void setMediaUnit(ArrayList<MediaUnit> mediaUnit) {
        this.mediaUnit = mediaUnit;
    }
}
