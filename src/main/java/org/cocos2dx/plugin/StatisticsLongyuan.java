/*
 * Forwards game analytics events to one GamerCenter held in a static field and shared by all
 * instances. doInit must run first; until then, the calls that use gamerCenter do nothing.
 * initLongyuan logs the account in and records profile data once per instance, while
 * configDeveloperInfo dispatches purchase and logout events by a type key. onExit and permission
 * results are passed straight through, while the other event work is posted to the main thread.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;

import com.weltazo.em.GenderType;
import com.weltazo.em.TypeVirtualCurrency;
import com.weltazo.tool.Gamer;
import com.weltazo.tool.GamerCenter;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsLongyuan implements InterfaceStatistics {
	
	private String accountId;
	private Context mContext;
	/**
	 * Set on the first call, before its parameters are parsed, so every later call returns at
	 * once.
	 */
	private boolean mIsInited = false;
	private static GamerCenter gamerCenter = null;

	public StatisticsLongyuan(Context pContext) {
		super();
		mContext = pContext;
	}
	
	public static void doInit(String channel) {
		// The cast requires PluginWrapper's context to be an Activity.
		gamerCenter = Gamer.init((Activity) PluginWrapper.getContext(), channel, true);
	}
	public void initLongyuan(final JSONObject params) {
		if(true == mIsInited){
			return;
		} else {
			mIsInited = true;
		}
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				try{
					// Every key is read as a string and townhallLevel must hold an integer; gender
					// and age are always sent as the fixed values UNKOWN and 0.
					accountId = params.getString("accountId");
					String townhallLevel=params.getString("townhallLevel");
					String zoneId=params.getString("zoneId");
					String roleCreateChannel=params.getString("roleCreateChannel");
					int level=Integer.valueOf(townhallLevel);
					if(gamerCenter!=null){
						gamerCenter.Login(accountId);
						gamerCenter.setGender(GenderType.UNKOWN);
						gamerCenter.setAge(0);
						gamerCenter.setLevel(level);
						gamerCenter.setGameServer(zoneId);
						gamerCenter.setAccountType(roleCreateChannel);
					}
					System.out.print("======initLongyuan====");
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		});
	}

	@Override
	public void configDeveloperInfo(final Hashtable<String, String> cpInfo) {

		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String type = cpInfo.get("type");
					// type selects the event: buyGift reports a purchase, logout ends the session,
					// and anything else is ignored. A missing type or a malformed payAmount is
					// caught and printed below.
					if (type.equals("buyGift")) {
						String giftId = cpInfo.get("giftId");
						String currencyTypeStr = cpInfo.get("gameCurrencyType");
						String payAmountStr = cpInfo.get("payAmount");
						String transactionId = cpInfo.get("transactionId");
						int payAmount =Integer.valueOf(payAmountStr);
						TypeVirtualCurrency currencyType;
						// Currency code "1" maps to CNY and every other present value to USD.
						if (currencyTypeStr.equals("1")) {
							 currencyType = TypeVirtualCurrency.CNY;
						} else {
							currencyType = TypeVirtualCurrency.USD;
						}
						if(gamerCenter!=null){
						gamerCenter.buyGift(giftId, currencyType, payAmount, transactionId);
						}
					} else if (type.equals("logout")) {
						if(gamerCenter!=null){
							gamerCenter.logout();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void setDebugMode(boolean debug) {
		
	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}

	@Override
	public void login() {
	}

	@Override
	public void logout() {
		System.out.print("StatisticsLongyuan logout!");
	}

	public void onPause() {

	}

	public void onResume() {
		System.out.print("StatisticsLongyuan onResume!");
	}

	/**
	 * Runs on the calling thread, unlike the other event calls.
	 */
	public void onExit() {
		if (gamerCenter != null) {
			gamerCenter.ExitEvent();
		}
	}

	/**
	 * Forwarded to Gamer whether or not doInit has run.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		Gamer.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
