/*
 * Returns one manifest meta-data value as text for the given key, or "n/a" when the key is absent
 * or the lookup fails.
 */
package com.lantalix.fd.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CommonUtils {

	public static String getValueFromManifest(String attribute, Context ctx){
		String value = "n/a";
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data; the resulting exception is
			// caught and "n/a" is kept.
			Object o = ai.metaData.get(attribute);
			if (o != null){ 
				value = o.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}

		return value;
	}
	

}
