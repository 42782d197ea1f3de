/*
 * Fetches a count reply over HTTP on its own thread and hands the joined text to a
 * CountResultHandler. Once started, run() issues a GET, reads the body and calls owner.onResult
 * once, on this worker thread. On any exception the stack trace is printed and the handler is
 * never called.
 */
package com.eldato.UI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

final class AddressFetchThread extends Thread {
    AddressFetchThread(CountResultHandler handler) {
        super();
        owner = handler;
    }

    @Override
    public void run() {
        try {
            StringBuffer stringbuffer = new StringBuffer();
            DebugLog.info("", "countAddress  = " + ActitivitisesWap.countAddress);
            // The query is appended directly after countAddress, so that address must already end
            // with the separator that comes before serverId, as in "...?" giving "...?serverId=3".
            HttpURLConnection httpurlconnection = (HttpURLConnection) (new URL(ActitivitisesWap.countAddress + "serverId=" + GameData.serverId)).openConnection();
            InputStreamReader inputstreamreader = new InputStreamReader(httpurlconnection.getInputStream());
            BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
            String s;
            // collect all non-blank lines of the response
            while ((s = bufferedreader.readLine()) != null)
                if (!s.trim().equals(""))
                    stringbuffer.append(s);
            // Lines are joined with no separator, so a body of "12" and then "34" arrives as
            // "1234".
            owner.onResult(stringbuffer.toString());
            httpurlconnection.disconnect();
            bufferedreader.close();
            inputstreamreader.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    final CountResultHandler owner;
}
