/*
 * Describes one upload target: a field label, the upload address, and form parameters kept as a
 * list of string maps. The getter returns the stored list itself, so changes made through it also
 * change this unit.
 */
package com.symerio.miaosha.bean.showorders;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowOrderMediaUnit {
	private String extraValue;//表单的字段名称描述
	private String uploadUrl;//上传地址
	private ArrayList<HashMap<String, String>> formParams;//form中的参数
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
