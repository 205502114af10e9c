/*
 * Builds a plain-text report of the locally stored upload rows and writes it to a file.
 * startJournal resets all state, then appends header lines and, for each stored app id, a
 * breakdown of that id's rows by send status and by event name. Every piece goes through addWrite
 * into the single write buffer. journalToLocal must be called afterwards to persist it,
 * overwriting or appending according to the constructor flag.
 */
package com.weltazo.tool;

import android.content.Context;

import com.weltazo.constant.Constant;
import com.weltazo.constant.VariableConfig;
import com.weltazo.database.dao.AppIdDAO;
import com.weltazo.database.dao.PostDataDAO;
import com.weltazo.database.table.AppIdTable;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JournalTool {
	/** context */
	private Context context;
	private String Tag = JournalTool.class.getSimpleName();
	private boolean isAppend;//是否追加写入
	/**
	 * Report text built up by addWrite, with a newline after each entry; initData empties it so
	 * each startJournal call starts a fresh report.
	 */
	private String write = "";//log 文档
	/**已经接入事件*/
	private ArrayList<JSONObject> haveEvent;
	/**没有接入事件 */
	private ArrayList<String> noEvent;
	/**
	 * Rows of the current app id split by send status; setSendStatu clears and refills them for
	 * each id, so they hold only one id's rows at a time.
	 */
	private ArrayList<PostDateTable> fail,succees,wait;
	public JournalTool(Context context,boolean isAppend){
		this.context=context;
		this.isAppend=isAppend;
		initData();
	}
	private void initData(){
		haveEvent=new ArrayList<JSONObject>();
		noEvent=VariableConfig.events;
		fail=new ArrayList<PostDateTable>();
		succees=new ArrayList<PostDateTable>();
		wait=new ArrayList<PostDateTable>();
		write="";
	}
	
	public void startJournal(){
		initData();
		setSDKVersion();
		ArrayList<AppIdTable> data_appid=AppIdDAO.getAll(context);
		setWriteAppid(data_appid);
		addWrite("本次统计数据总条数为："+PostDataDAO.getAll(context).size()+" 条");
		addWrite("本次统计清理状态为："+Constant.isDebug
				+"true为不清理数据不清理表，false为1000条清理数据200000清理表");
		for (AppIdTable temp:data_appid) {
			addWrite("\n");
			addWrite("根据APPID统计细则");
			addWrite(temp.getAppid()+":");
			ArrayList<PostDateTable> datas=PostDataDAO.getAllByGameAppID(context, temp.getAppid());
			setReslut(datas);
		}
		
	};
	
	private void setReslut(ArrayList<PostDateTable> datas){
		if (datas==null) {
			addWrite("数据为null");
		}else if (datas.size()==0) {
			addWrite("数据为条数为0");
		}else {
			addWrite("本次统计数据条数为："+datas.size());
			setSendStatu(datas);
		}
	};
	
	private void setWriteAppid(ArrayList<AppIdTable> datas){
		String temp="";
		for (AppIdTable tem:datas) {
			temp+="  "+tem.getAppid();
		}
		addWrite("本次统计数据APPID为："+temp);
	};
	
	/**
	 * 发送状态统计
	 */
	private void setSendStatu(ArrayList<PostDateTable> datas){
		fail.clear();
		succees.clear();
		wait.clear();
		haveEvent.clear();
		// Each app id starts from a fresh copy of the configured event list, so countEvent's
		// removals affect only this id and not the list in VariableConfig.
		noEvent=new ArrayList<String>(VariableConfig.events);
		for (PostDateTable data:datas) {
			// Rows whose sendType is none of these three, such as SENDING, go into no status list
			// but are still tallied by countEvent.
			if (data.sendType==SendType.FAIL) {
				fail.add(data);
			}else if (data.sendType==SendType.SUCCESSS) {
				succees.add(data);
			}else if (data.sendType==SendType.WAIT) {
				wait.add(data);
			}
			countEvent(data);
		}
		addWrite("本次截止成功： "+succees.size()+"条");
		addWrite("本次截止失败： "+fail.size()+"条");
		addWrite("还有： "+wait.size()+"条未发送（PS：详情将最后打印）");
		addWrite("接入事件有:");
		addWrite(chanArrToStHas(haveEvent));
		addWrite("未接入事件有:");
		addWrite(chanArrToSt(noEvent));
	}
	
	
	/**
	 * 输出本地
	 */
	public void journalToLocal(){
		HandleFile.saveDataLocal(context, write, "JournalLog.text", isAppend);
	};
	
	/**
	 * 添加 需要输出的内容
	 */
	public void addWrite(String param){
		write+=param+"\n";
	};
	
	/**
     * 将集合转换成字符串。
     * @param datas
     * @return
     */
    private String chanArrToSt(ArrayList<String> datas){
    	String re="";
    	if (datas.size()==0) {
			re="没有发现接入事件，请检查";
		}else {
			for (String temp:datas) {
				re+=temp+" | ";
			}
		}
    	return re;
    };
    
    /**
     * 将集合转换成字符串。
     * @param datas
     * @return
     */
    private String chanArrToStHas(ArrayList<JSONObject> datas){
    	String re="";
    	if (datas.size()==0) {
			re="没有发现接入事件，请检查";
		}else {
			for (JSONObject data:datas) {
				try {
					// A JSONException on one entry drops only that entry and the rest are still
					// joined, giving for example A(2)|B(1)|.
					re+=data.getString("event")+"("+data.getInt("number")+")|";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
    	return re;
    };
    
    private void countEvent(PostDateTable data){
    	try {
			// Each row's data is a JSON string whose "event" field names the event; a row whose
			// data fails to parse is left out of the tally.
			String event=new JSONObject(data.getData()).getString("event");
			boolean ishave=false;
			JSONObject eventCount=new JSONObject();
			// Linear search for an existing tally: rows A, A, B give haveEvent [A:2, B:1], and A
			// and B leave noEvent on their first occurrence.
			for (int i = 0; i < haveEvent.size(); i++) {
				if (haveEvent.get(i).getString("event").equals(event)) {
					haveEvent.get(i).put("number", haveEvent.get(i).getInt("number")+1);
					ishave=true;
					break;
				}
			}
			if (!ishave) {
				eventCount.put("event", event);
				eventCount.put("number", 1);
				haveEvent.add(eventCount);
				noEvent.remove(event);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    };
    
    private void setSDKVersion(){
    	addWrite("sdkVersion: 1.3.1");
    	addWrite("time: "+DeviceUtil.getSystemTime());
    };

}
