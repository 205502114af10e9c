/*
 * One stored event row: id, appId, channel, the JSON event text and its send status.
 */
package com.weltazo.database.table;

import com.weltazo.em.SendType;
import com.weltazo.model.PostDateModel;

/** 一条事件数据 */
public class PostDateTable {
	public long id;
	public String appId;
	public String channel;
	private String data;
	public SendType sendType;

	public PostDateTable(long id, String appId, String channel, String data, SendType sendType) {
		// GamerCenter passes 0 for a new event; PostDataDAO.save then replaces it with the
		// inserted row id.
		this.id = id;
		this.appId = appId;
		this.channel = channel;
		this.data = data;
		this.sendType = sendType;
	}

	public String getData() {
		return data;
	}

	public void setSendType(SendType sendType) {
		this.sendType = sendType;
	}

	public PostDateModel changePostDataModel() {
		// Only appId and channel are copied; data, ts and deviceId stay unset.
		PostDateModel model = new PostDateModel();
		model.setAppId(appId);
		model.setChannel(channel);
		return model;
	}
}
