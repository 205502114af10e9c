/*
 * Turns each game call into a stored event: every public method ends in record, which builds a
 * JSON object with event, accountId, time and the given key-value pairs, and saves it through
 * PostDataDAO as a WAIT row. accountId starts empty, is set by Login and is kept for all later
 * events, since logout does not clear it. onObatain receives addresses as the OnObtainListener
 * that Gamer hands to LocationTool.
 */
package com.weltazo.tool;

import android.content.Context;
import android.location.Address;

import com.weltazo.database.dao.PostDataDAO;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.GenderType;
import com.weltazo.em.SendType;
import com.weltazo.em.TypeVirtualCurrency;

import org.json.JSONException;
import org.json.JSONObject;

/** 记录游戏事件，每个事件存为一条待发送数据 */
public class GamerCenter implements OnObtainListener {
	private final String Tag = GamerCenter.class.getSimpleName();
	private Context context;
	private String appId;
	private String channel;
	private String accountId = "";

	public GamerCenter(Context context, String appId, String channel) {
		this.context = context;
		this.appId = appId;
		this.channel = channel;
	}

	public void Login(String accountId) {
		this.accountId = accountId;
		record("login");
	}

	public void setGender(GenderType gender) {
		record("gender", "gender", gender.name());
	}

	public void setAge(int age) {
		record("age", "age", age);
	}

	public void setLevel(int level) {
		record("level", "level", level);
	}

	public void setGameServer(String gameServer) {
		record("gameServer", "gameServer", gameServer);
	}

	public void setAccountType(String accountType) {
		record("accountType", "accountType", accountType);
	}

	public void buyGift(String giftId, TypeVirtualCurrency currency, int amount, String transactionId) {
		record("buyGift", "giftId", giftId, "currency", currency.name(), "amount", amount,
				"transactionId", transactionId);
	}

	public void logout() {
		record("logout");
	}

	public void ExitEvent() {
		record("exit");
	}

	@Override
	public void onObatain(Address param) {
		record("location", "country", param.getCountryName(), "city", param.getLocality());
	}

	/** 存一条事件：event、accountId、time 和成对的键值 */
	private void record(String event, Object... values) {
		try {
			JSONObject data = new JSONObject();
			data.put("event", event);
			data.put("accountId", accountId);
			data.put("time", DeviceUtil.getSystemTime());
			// values must alternate a String key and its value, with even length: buyGift("g1",
			// USD, 6, "t1") adds giftId=g1, currency=USD, amount=6 and transactionId=t1, while an
			// odd count would index past the end.
			for (int i = 0; i < values.length; i += 2) {
				// JSONObject.put with a null value removes the key, so a null city or gameServer
				// is simply left out of the event.
				data.put((String) values[i], values[i + 1]);
			}
			PostDataDAO.save(context, new PostDateTable(0, appId, channel, data.toString(), SendType.WAIT));
		} catch (JSONException e) {
			Logd.e(Tag, e.toString());
		}
	}
}
