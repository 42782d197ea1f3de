package sdk.push.client.core.config;

import java.util.UUID;

/**
 * STAND-IN for the push SDK (outside code that can't be had here): the device's client id (cid),
 * made once per process.
 */
public class ClientIdentity {
	private static String cid;

	public static synchronized String getCid() {
		if (cid == null)
			cid = UUID.randomUUID().toString().replace("-", "");
		return cid;
	}
}
