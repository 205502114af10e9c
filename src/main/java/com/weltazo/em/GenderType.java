/*
 * Gender values for GamerCenter.setGender, which stores the constant's name as the gender field.
 */
package com.weltazo.em;

/** 性别 */
public enum GenderType {
	UNKOWN
}
