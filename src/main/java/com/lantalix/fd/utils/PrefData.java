/*
 * Stores app settings in the "Configuration" preference file through one lazily created shared
 * instance. Each typed read or save method opens that file on every call, and every save commits
 * synchronously before returning. Server address and port live in two public fields: readMe fills
 * them from the file and saveMe writes them back, so callers set the fields before saveMe and call
 * readMe before reading them. A Wifi_Close_Info object is kept under a caller-chosen key as Base64
 * text of its Java serialization, and getID turns a date into millisecond text.
 */
package com.lantalix.fd.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;

/**
 * SharedPreference存取数据管理工具
 */
public class PrefData {
	
	/**
	 * SharedPreference存取数据管理对象
	 */
	public static PrefData instance;
	
	/**
	 * 私有化方法
	 *
	 */
	private PrefData() {

	}
	
	/**
	 * 得到PrefData实例对象
	 * @return
	 */
	public static PrefData getInstance() {
		// Creates the instance on the first call and returns the same object afterwards, so
		// SERVER_IP and SERVER_PORT are shared by every caller of getInstance.
		if (instance == null) {
			instance = new PrefData();
		}
		return instance;
	}
	

	public String SERVER_IP;// 链接服务器IP

	public String SERVER_PORT;// 链接服务器TCP连接端口
	/**
	 * Name of the single preference file every method here uses; the mode 0 passed with it is
	 * MODE_PRIVATE.
	 */
	private static final String SYS_CONF = "Configuration"; // 本地配置.

	public boolean containKey(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(
				SYS_CONF, 0);
		return preferences.contains(key);
	}

	/**
	 * 清除sharepref数据
	 */
	public void clear(Context context) {
	}

	/**
	 * 保存服务器ip和端口
	 */

	public void saveMe(Context context) {
		// A null field removes its key rather than storing a value, so a later readMe yields an
		// empty string for it.
		SharedPreferences preferences = context.getSharedPreferences(
				SYS_CONF, 0);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putString("serverip", SERVER_IP);
		preferencesEditor.putString("serverport", SERVER_PORT);
		preferencesEditor.commit();
	}

	public void readMe(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				SYS_CONF, 0);
		// Missing keys come back as empty strings, not null.
		SERVER_IP = preferences.getString("serverip", "");
		SERVER_PORT = preferences.getString("serverport", "");
	}

	public int readSpDataInt(Context context, String strKey, int defaultInt) {
		SharedPreferences preferences = context.getSharedPreferences(
				SYS_CONF, 0);
		return preferences.getInt(strKey, defaultInt);
	}

	public void saveSpDataInt(Context context, String strKey, int intValue) {
		SharedPreferences preferences = context.getSharedPreferences(
				SYS_CONF, 0);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putInt(strKey, intValue);
		preferencesEditor.commit();
	}

	public long readSpDataLong(Context context, String strKey, long defaultInt) {
		SharedPreferences preferences = context.getSharedPreferences(
				SYS_CONF, 0);
		return preferences.getLong(strKey, defaultInt);
	}

	public void saveSpDataLong(Context context, String strKey, long intValue) {
		SharedPreferences preferences = context.getSharedPreferences(
				SYS_CONF, 0);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putLong(strKey, intValue);
		preferencesEditor.commit();
	}

	public void saveSpDataBoolean(Context context, String strKey,
			boolean intValue) {
		SharedPreferences preferences = context.getSharedPreferences(
				SYS_CONF, 0);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putBoolean(strKey, intValue);
		preferencesEditor.commit();
	}

	public boolean readSpDataBoolean(Context context, String strKey,
			boolean defaultBoolean) {
		SharedPreferences preferences = context.getSharedPreferences(
				SYS_CONF, 0);
		return preferences.getBoolean(strKey, defaultBoolean);
	}

	public String readSpDataString(Context context, String strKey,
			String defaultStr) {
		SharedPreferences preferences = context.getSharedPreferences(
				SYS_CONF, 0);
		return preferences.getString(strKey, defaultStr);
	}

	public void saveSpDataString(Context context, String strKey, String strValue) {
		SharedPreferences preferences = context.getSharedPreferences(
				SYS_CONF, 0);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putString(strKey, strValue);
		preferencesEditor.commit();
	}


	public String getID(Date d) {
		
		// Formatting to whole seconds and parsing back drops the milliseconds: a time of
		// 12:00:05.789 becomes the epoch millis of 12:00:05.000, and both steps use the default
		// time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String ssdate = sdf.format(d);
		try {
			Date mydate = sdf.parse(ssdate);
			ssdate = "" +  mydate.getTime();
		} catch (ParseException e) {
			// If parsing fails, the yyyyMMddHHmmss text is returned instead of a millisecond
			// count.
			e.printStackTrace();
		}
		return ssdate;
	}
	
	  public void saveFreeClose(Context context,Wifi_Close_Info freeifno,String key){
		  SharedPreferences sp = context.getSharedPreferences(
					SYS_CONF, 0);  
		     SharedPreferences.Editor preferencesEditor=sp.edit();  
		     // The object is Java-serialized into memory and Base64-encoded so that it fits in a
		     // string preference; readFreeClose reverses both steps.
		     ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		    ObjectOutputStream oos;
			try {
				oos = new ObjectOutputStream(baos);
				oos.writeObject(freeifno);
			} catch (IOException e) {
				// On an IOException, whatever bytes were written by then are still encoded and
				// committed under the key.
				e.printStackTrace();
			}  
		     String infobyte=new String (Base64.encodeBase64(baos.toByteArray()));  
		     preferencesEditor.putString(key, infobyte);  
		     preferencesEditor.commit(); 
	  }
	  public Wifi_Close_Info readFreeClose(Context context, String key) {
		  Wifi_Close_Info freeifno = null;
			SharedPreferences mySharedpreference = context
					.getSharedPreferences(SYS_CONF, Context.MODE_PRIVATE);
			if (mySharedpreference != null) {
				String wi_info = mySharedpreference.getString(key, "");
				// A missing or empty entry yields a fresh default object rather than null.
				if ("".equals(wi_info)) {
					freeifno=new Wifi_Close_Info();
				} else {
					byte[] base64Bytes = Base64.decodeBase64(wi_info.getBytes());  
		            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);  
		            ObjectInputStream ois;
					// A decoding or deserialization failure is caught and leaves the result null,
					// so callers see null only for an entry that cannot be read back.
					try {
						ois = new ObjectInputStream(bais);
						Object obji=ois.readObject();
						
						if(obji!=null){
							freeifno= (Wifi_Close_Info)obji;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return freeifno;
		  }
	

}
