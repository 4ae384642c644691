package com.umeng.fb.model;

import java.util.Map;

/** Stand-in for UMeng feedback's com.umeng.fb.model.UserInfo: the contact details sent with feedback. */
public class UserInfo {
    private Map<String, String> contact;
    private int ageGroup;
    private String gender;

    public Map<String, String> getContact() {
        return contact;
    }

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }

    public void setAgeGroup(int ageGroup) {
        this.ageGroup = ageGroup;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
