/*
 * Shared by the share-service stand-ins (WeChat, QQ, Weibo): whether the phone has the service's
 * app, and handing the shared text to it.
 */
package stub;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ShareApps {
	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void handTo(Context context, String packageName, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(packageName);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
