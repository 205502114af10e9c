/*
 * Uploads stored event rows to the server, one batch per registered app id, on a five-minute
 * timer. A main-looper Handler runs readyData, which for each id pulls pending rows, marks them
 * SENDING, wraps them in a PostDateModel, encrypts the JSON and posts it. HttpResponseHandler then
 * marks the batch SUCCESSS or FAIL and clears the shared static isSending flag. Rows left FAIL or
 * SENDING are picked up again on the next cycle.
 */
package com.weltazo.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.weltazo.constant.Constant;
import com.weltazo.constant.VariableConfig;
import com.weltazo.database.dao.AppIdDAO;
import com.weltazo.database.dao.PostDataDAO;
import com.weltazo.database.table.AppIdTable;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;
import com.weltazo.inf.OnSendListener;
import com.weltazo.model.PostDateModel;
import com.ilongyuan.encryption.EncryptionTool;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;

public class SendDataPool {
	/**Context 对象*/
	private Context context;
	public Handler handler;
	public final int DELAYED_WHAT=1; //延迟执行
	/**
	 * Static, so it is shared by every instance. It is set when a batch is posted and cleared by
	 * either HTTP callback, and readyData skips a whole cycle while it is true.
	 */
	public static boolean isSending = false;
	public final String META_APPID="LONGYUAN_APPID";//xml 文件中appid KEY
	public final String Tag=SendDataPool.class.getSimpleName();
	/** 发送状态监听 */
	public static OnSendListener onSendListener;
	private static SendDataPool mPool;
	/**
	 * Lazily creates one shared pool; the context from the first call is kept and contexts passed
	 * later are ignored.
	 */
	public static SendDataPool getSdkCenterInit(Context context){
		if (mPool == null) {
			mPool = new SendDataPool(context);
		}
		return mPool;
	}
	public SendDataPool(Context context){
		this.context=context;
		handQueue(context);
	};
	public synchronized void readyData(){
		if (isSending) {
			return;
		}
		// isSending is checked only on entry, so one call posts a batch for every app id even
		// though the first post sets the flag.
		for (AppIdTable appId : AppIdDAO.getAll(context)) {
			sendService(getDataFromDatabase(appId.getAppid()));
		}
	}
	/***
	 * 把数据发送到基础服务
	 */
	private synchronized void  sendService(Map<String, Object> obj){
		if (obj==null||obj.size()==0) {
			Log.e(Tag, "SendService data=null");
			return;
		}else {
			sendHandMsg();
			isSending=true;
		}
		PostDateModel data=(PostDateModel)obj.get("postData");
		final ArrayList<PostDateTable> tabdata=(ArrayList<PostDateTable>)obj.get("tabdata");
		String origData=JSON.toJSONString(data);
		
		origData=tranEncode(origData);
		Log.d("sendData", "准备发送数据："+tabdata.size());
		// The body carries both the AES/Base64 ciphertext and the plain JSON. Every '+' is then
		// turned into %2B so a form decoder does not read it as a space, so "a+b" is sent as
		// "a%2Bb".
		String sendingData=EncryptionTool.aesEncryptStringWithBase64(origData,EncryptionTool.KEY,EncryptionTool.IV);
		sendingData="data="+sendingData+"&origData="+origData;
		sendingData=sendingData.replaceAll("[+]", "%2B");
		final String tempData=sendingData;
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String url=Constant.SERVER_URL+Constant.URL_ADD_BASE64;
				HttpUtil.newHttpsIntance(context).httpsPost(context, url,tempData,
				new HttpResponseHandler(tabdata));
			}
		});
	};
	
	class HttpResponseHandler extends AsyncHttpResponseHandler {
		ArrayList<PostDateTable> tabdata;
		public HttpResponseHandler(ArrayList<PostDateTable> tabdata) {
			this.tabdata=tabdata;
		};
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (responseBody!=null) {
				Log.e(Tag, "数据发送失败："+new String(responseBody));
			}
			updataSendStatus(tabdata,SendType.FAIL);
			isSending=false;
			if (onSendListener!=null) {
				onSendListener.onFail(tabdata.size());
			}
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if (responseBody!=null) {
				Log.e(Tag, "数据发送成功："+new String(responseBody));
			}
			updataSendStatus(tabdata,SendType.SUCCESSS);
			isSending=false;
			if (onSendListener!=null) {
				onSendListener.onSuccess(tabdata.size());
			}
		}
	}
	
	
	/***
	 * 取出所有参数为WAIT,FAIL的数据，  SENDING的数据，由于时间关系，可能已经被发送了，所有还是重新发送，防止line丢失 ， 组成设备id，时间戳，appId
	 * @param appID
	 */
	private Map<String, Object> getDataFromDatabase(String appID){
		// SENDING rows are included because an earlier post may not have completed. Marking every
		// selected row SENDING before the post records that the batch is in flight.
		ArrayList<PostDateTable> datas=PostDataDAO.getAllByAppIDAndSendStatu(
				context,appID,SendType.WAIT,SendType.FAIL,SendType.SENDING);
		Map<String, Object> obj=new HashMap<String, Object>();
		if (datas==null||datas.size()==0) {
			return obj;
		}
		//先将数据发送状态由 FAIL 变为SENDING
		updataSendStatus(datas,SendType.SENDING);
		
		ArrayList<String> sendData=new ArrayList<String>();
		for (PostDateTable temp:datas) {
			sendData.add(temp.getData());
		}
		// Shared fields are taken from the first row only; the batch then gets the app id, every
		// row's raw data string, the offset time and the device id.
		PostDateModel postData=datas.get(0).changePostDataModel();
		postData.setAppId(appID);
		postData.setData(sendData);
		postData.setTs(DeviceUtil.getOffsetTime());
		postData.setDeviceId(DeviceUtil.getIMEI(context));
		obj.put("postData", postData);
		obj.put("tabdata", datas);
		return obj;
	};
	/**
     * 5分钟 上传
     */
    private void sendHandMsg(){
    	// Removing any pending message first keeps a single timer message queued, so each post
    	// pushes the next cycle back a full five minutes.
    	handler.removeMessages(DELAYED_WHAT); //检测
		Message message=handler.obtainMessage(DELAYED_WHAT);
		handler.sendMessageDelayed(message, 300000L);
    };

	/**
     * 处理队列
     */
	private void handQueue(Context context){
		handler=new Handler(context.getMainLooper()){
			public void handleMessage(Message msg) {
				try {
					Logd.e("tag_handler", "001 =====");
					readyData();
					// Rescheduling after each run keeps the five-minute cycle going, and any
					// Throwable is caught inside the handler.
					sendHandMsg(); // 发送到服务
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		Message message=handler.obtainMessage(DELAYED_WHAT);
		handler.sendMessageDelayed(message, 300000L);
	};
	
	/**
	 * 更新数据发送状态
	 * @param datas
	 */
	public void updataSendStatus(ArrayList<PostDateTable> datas,SendType type){
		Iterator<PostDateTable> ite=datas.iterator();
		while (ite.hasNext()) {
			PostDateTable data=ite.next();
			data.setSendType(type);
			PostDataDAO.updataSendtatu(context, data);
		}
	}
	/**
	 * 过滤
	 * @param origData
	 * @return
	 */
	private String tranEncode(String origData){
		for(Map.Entry<String, String> entry:VariableConfig.encodeMap.entrySet()){
			// Each key is used as a regular expression, so its special characters keep their regex
			// meaning.
			origData=origData.replaceAll(entry.getKey(), entry.getValue());
		}
		return origData;
	};
	
}
