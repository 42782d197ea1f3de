package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import java.util.UUID;

/**
 * STAND-IN for the Xiaomi game-center SDK (outside code that can't be had here): the SDK's entry
 * point, with the obfuscated names that the game's code calls. a(activity, info) sets it up;
 * a() gives the instance; a(activity, g) signs in; a(activity, buy, h) buys; a(g) signs out.
 *
 * Sign-in keeps one local account per device (its uid in the app's preferences, a fresh session
 * each time). Billing answers unpaid (-18003): only a test's own call to setPayResult may set
 * otherwise. Before setup, sign-in and billing answer -102 (not signed in).
 */
public class e {
	public static final int OK = 0;
	public static final int LOGIN_FAILED = -102;
	public static final int LOGOUT_OK = -104;
	public static final int PAY_FAILED = -18003;

	private static e instance;
	private static int payResult = PAY_FAILED;

	private final Context context;
	private final MiAppInfo appInfo;
	private MiAccountInfo account;

	private e(Context context, MiAppInfo appInfo) {
		this.context = context;
		this.appInfo = appInfo;
	}

	/** Sets the SDK up for the app (its id, key and modes). */
	public static synchronized void a(Activity activity, MiAppInfo info) {
		instance = new e(activity.getApplicationContext(), info);
	}

	/** The instance set up by a(Activity, MiAppInfo); before that, one that is not set up. */
	public static synchronized e a() {
		if (instance == null)
			instance = new e(null, null);
		return instance;
	}

	/** For a test only: the code that the next purchases answer (the default is -18003, unpaid). */
	public static void setPayResult(int code) {
		payResult = code;
	}

	/** Signs in with the device's local account: 0 and the account, or -102 without an app id. */
	public void a(Activity activity, g listener) {
		if (context == null || appInfo == null || appInfo.getAppKey() == null) {
			listener.a(LOGIN_FAILED, null);
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences("mi_stand_in_account", 0);
		long uid = prefs.getLong("uid", 0L);
		if (uid == 0L) {
			uid = 1000000L + (UUID.randomUUID().getLeastSignificantBits() & 0xfffffffL);
			prefs.edit().putLong("uid", uid).commit();
		}
		account = new MiAccountInfo(uid, UUID.randomUUID().toString().replace("-", ""));
		listener.a(OK, account);
	}

	/** Buys: -102 when nobody is signed in, else the purchase result (unpaid unless a test set it). */
	public void a(Activity activity, MiBuyInfoOnline buy, h listener) {
		if (account == null) {
			listener.a(LOGIN_FAILED);
			return;
		}
		listener.a(payResult);
	}

	/** Signs out: -104 and the account that was signed in (null if none). */
	public void a(g listener) {
		MiAccountInfo was = account;
		account = null;
		listener.a(LOGOUT_OK, was);
	}
}
