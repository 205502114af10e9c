package com.weltazo.tool;

import android.location.Address;

/**
 * 监听
 */
interface OnObtainListener {
	/**
	 * 得到结果
	 * @param param
	 */
	public void onObatain(Address param);
}
