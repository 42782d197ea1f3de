package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import sdk.push.cid.report.CidReporter;
import sdk.push.client.core.config.ClientIdentity;
import sdk.push.client.core.config.SdkConfig;

/**
 * STAND-IN for the push SDK (outside code that can't be had here): the push service, with the
 * members that the game's code calls. Started, it makes the device's client id and tells the app
 * (action 10002, "clientid"); a(msg) hands a pass-through message to the app (action 10001,
 * "payload"). Both go out as the broadcast "com.igexin.sdk.action." + the app id. Then it reports
 * the client id to the push server at SdkConfig.serverAddr (CidReporter, on a thread of its own),
 * whose answer comes back through a(msg).
 */
public class SdkMainService extends Service {
	private static SdkMainService running;

	/** The running service, or null before it starts. */
	public static SdkMainService u() {
		return running;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = this;
		SdkConfig.appId = SdkConfig.readAppId(this);
		Bundle b = new Bundle();
		b.putInt("action", 10002);
		b.putString("clientid", ClientIdentity.getCid());
		broadcast(b);
		final String server = SdkConfig.serverAddr;
		if (server != null)
			new Thread(() -> new CidReporter(server), "push-cid-report").start();
	}

	@Override
	public void onDestroy() {
		if (running == this)
			running = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Hands one pass-through message to the app. */
	public void a(byte[] msg) {
		Bundle b = new Bundle();
		b.putInt("action", 10001);
		b.putByteArray("payload", msg);
		b.putString("appid", SdkConfig.appId);
		broadcast(b);
	}

	private void broadcast(Bundle extras) {
		Intent i = new Intent("com.igexin.sdk.action." + SdkConfig.appId);
		i.setPackage(getPackageName());
		i.putExtras(extras);
		sendBroadcast(i);
	}
}
