package sdk.push.client.core.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * STAND-IN for the push SDK (outside code that can't be had here): the push app id, read from the
 * manifest's meta-data "PUSH_APPID" when the push service starts, and the push server's address
 * (a setting: the app's setup points it at the server it uses).
 */
public class SdkConfig {
	public static String appId = "";
	/** host:port of the push server that takes the client-id report; null: no report is made. */
	public static String serverAddr;

	public static String readAppId(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get("PUSH_APPID") != null)
				return String.valueOf(ai.metaData.get("PUSH_APPID"));
		} catch (Exception e) {
			// no meta-data: keep the current id
		}
		return appId;
	}
}
