/*
 * Plain bean for data sent to the data server: appId and channel can come from
 * PostDateTable.changePostDataModel, while the list of data strings, ts and deviceId are filled
 * through their setters.
 */
package com.weltazo.model;

import java.util.ArrayList;

/** 发送到数据服务器的数据 */
public class PostDateModel {
	private String appId;
	private String channel;
	private ArrayList<String> data;
	private long ts;
	private String deviceId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public ArrayList<String> getData() {
		return data;
	}

	public void setData(ArrayList<String> data) {
		this.data = data;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
