/*
 * Currencies for buyGift, which records the constant's name as currency.
 */
package com.weltazo.em;

/** 支付币种 */
public enum TypeVirtualCurrency {
	CNY, USD
}
