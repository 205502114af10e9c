/*
 * Send states, stored by name in sendType and read back with valueOf.
 */
package com.weltazo.em;

/** 数据发送状态 */
public enum SendType {
	WAIT, SENDING, SUCCESSS, FAIL
}
