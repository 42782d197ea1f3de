/*
 * Reports the client id, app id and a fixed SDK version as one JSON message, sent once during
 * construction; incoming channel bytes are passed on to SdkMainService.
 */
package sdk.push.cid.report;

import com.igexin.sdk.SdkMainService;

import org.json.JSONObject;

import sdk.push.client.core.config.ClientIdentity;
import sdk.push.client.core.config.SdkConfig;
import sdk.push.client.core.net.channel.BaseChannel;

/**
 * Sends the client id, app id and SDK version as soon as it is created.
 */
public class CidReporter extends BaseChannel {

    public CidReporter(String serverAddr) {
        super(serverAddr);
        // Runs after the base constructor has taken serverAddr, so the report goes out on a
        // channel that already has its address.
        reportClientInfo();
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void dispatch(byte[] msg) {
        SdkMainService.u().a(msg);
    }

    public void reportClientInfo() {
        JSONObject resp = new JSONObject();
        try {
            resp.put("cid", ClientIdentity.getCid());
            resp.put("appid", SdkConfig.appId);
            resp.put("sdk_version", "1.5.0.0");
            send(resp.toString().getBytes());
        } catch (Exception ex) {
        }
    }
}
