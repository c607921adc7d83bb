/*
 * Serializable holder of free, purchased, monthly and double package counters and their time
 * bounds, plus a type and an IMEI. PrefData's saveFreeClose and readFreeClose store and restore it
 * whole, and toString lists every field inside braces.
 */
package com.lantalix.fd.utils;

import java.io.Serializable;

public class Wifi_Close_Info implements Serializable{
	/**
	 * Kept fixed so that Base64 entries stored earlier still deserialize after compatible field
	 * changes; changing it makes readFreeClose return null for those entries.
	 */
	private static final long serialVersionUID = 1054788348303797222L;

	// wify 免费
	public int wififreenum;
	public long monthfree_nextstartime;
	public long monthfree_nextendtime;
	public long monthCX_nextStart;
	public long monthCX_nextEnd;
	public int wifibuynum;
	public boolean isMonthBao;// 是否包月
	public long monthBao_endTime;
	public boolean doubleBao;
	public long doubleBao_endTime;
	public int atype;
	public String imei;
	
	@Override
	public String toString() {
		return "{" +
				"wififreenum=" + wififreenum +
				", monthfree_nextstartime=" + monthfree_nextstartime +
				", monthfree_nextendtime=" + monthfree_nextendtime +
				", monthCX_nextStart=" + monthCX_nextStart +
				", monthCX_nextEnd=" + monthCX_nextEnd +
				", wifibuynum=" + wifibuynum +
				", isMonthBao=" + isMonthBao +
				", monthBao_endTime=" + monthBao_endTime +
				", doubleBao=" + doubleBao +
				", doubleBao_endTime=" + doubleBao_endTime +
				", atype=" + atype +
				", imei=" + imei + 
				"}";
	}
}
