/*
 * Receives send outcomes with a count; the example assigns one to SendDataPool.onSendListener.
 */
package com.weltazo.inf;

/** 发送状态监听 */
public interface OnSendListener {
	public void onSuccess(int count);

	public void onFail(int count);
}
