/*
 * Public-field holder for phone, IMEI, two time strings, an amount, state and wnumber.
 */
package com.lantalix.fd.utils;

public class Flow_Info {
	public String phone;
	public String IMEI;
	public String dateandtime;
	public String edatetime;
	public int amount;
	public String state;
	public String wnumber;
	
	
}
