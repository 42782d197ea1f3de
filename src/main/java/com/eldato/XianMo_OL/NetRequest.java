/*
 * Sends binary protocol requests to the game server over HTTP POST, one at a time. Each send call
 * wraps its arguments in a request and adds it to a shared static queue. Only the head of the
 * queue runs, on its own thread; a delivered reply makes it remove itself and start the next
 * request. Replies reach the listener under GLGameView.frameLock, either as bytes or as UTF-8
 * text, and a network failure clears the queue and delivers status 3. The static server settings
 * are set by setServer or setCustomServer and are read each time a request runs.
 */
package com.eldato.XianMo_OL;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;

public class NetRequest implements Runnable
{
  public static String logPath;
  private int protocolId;
  private byte[] payload;
  private TextListener listener;
  private String tag;
  /**
   * When true, a timer shows the loading indicator if no reply has been delivered after
   * timeoutMillis. deliver cancels that task and hides the indicator.
   */
  private boolean hasTimeout;
  /**
   * Every send overload sets this. run advances the queue only for such requests.
   */
  private boolean fromQueue;
  private long timeoutMillis;
  /**
   * Wall-clock time of the send call, used for the elapsed milliseconds in the debug output.
   */
  private long startTime;
  private TimerTask timeoutTask;
  /**
   * Read on every connection attempt, so changing the server also affects requests that are
   * waiting or retrying.
   */
  public static String baseUrl;
  public static byte serverIndex;
  public static String[] hosts = { "192.168.12.4", "192.168.1.29", "login1.example", "192.168.12.4", "192.168.12.27", "192.168.12.5", "login2.example" };

  /**
   * setServer reads this array together with ports, paths and scripts at one index, so all four
   * must keep the same length and order.
   */
  public static String[] backupHosts = { "192.168.12.4", "192.168.1.29", "login1.example", "192.168.12.4", "192.168.12.27", "192.168.12.5", "login2.example" };

  public static String[] ports = { "80", "82", "80", "81", "81", "80", "80" };

  public static String[] paths = { "/xianmo_user/", "/xianmo_user/", "/xianmo_user/", "/xianmo_user_dev/", "/xianmo_user/", "/xianmo_user/", "/xianmo_user/" };

  public static String[] scripts = { "xianmo.do", "xianmo.do", "xianmo.do", "xianmo.do", "xianmo.do", "xianmo.do", "xianmo.do" };

  /**
   * Maps a protocol id to the tag of the last request whose reply was delivered.
   */
  public static HashMap lastMessages = new HashMap();

  /**
   * The head is the running request and the others wait. Guarded by queueLock.
   */
  private static Queue requestQueue = new LinkedList();
  private static final int[] queueLock = new int[0];
  private static Timer timer = new Timer();

  private NetRequest() {}

  public static String formatDate(long time) {
    return new SimpleDateFormat("yyMMdd").format(new Date(time));
  }

  public static void applyServer() {
    setServer(serverIndex);
  }

  public static void setServer(int index) {
    serverIndex = (byte)index;
    baseUrl = "http://" + backupHosts[index] + ":" + ports[index] + paths[index] + scripts[index];
    SocketManager.host = null;
    SocketManager.port = 0;
    DebugLog.debug("HTTP", "访问地址：" + baseUrl);
  }

  private void deliverText(int id, int status, String message) {
    try {
      deliver(id, status, message.getBytes("UTF-8"));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Throws when a text reply starts with the prefix checked below; run catches that and retries
   * without counting it as a failure. The timeout task is cancelled and the indicator hidden
   * before any listener runs.
   */
  private void deliver(int id, int status, byte[] message) throws Exception {
    // The reply is handled between two frames (GLGameView.frameLock), not in the middle of one.
    synchronized (GLGameView.frameLock) {
      String text = "";
      // Writes only when the tag differs; otherwise the entry already holds it.
      if ((lastMessages.get(Integer.valueOf(id)) == null) || (!((String)lastMessages.get(Integer.valueOf(id))).equals(this.tag)))
        lastMessages.put(Integer.valueOf(id), this.tag);
      if (this.hasTimeout) {
        this.timeoutTask.cancel();
        App.getInstance().getLoadingIndicator().hide();
      }
      // A BinaryListener gets the raw body and never onText. Any other listener gets the body as
      // UTF-8 text.
      if ((this.listener instanceof BinaryListener)) {
        ((BinaryListener)this.listener).onBytes(id, status, message);
        text = "二进制数据";
      } else {
        try {
          text = new String(message, "UTF-8");
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (text.startsWith("有请求正在处理"))
        {
          throw new Exception("有请求正在处理");
        }
        this.listener.onText(id, status, text);
      }
      App.showDebugInfo(GameData.formatServerTime() + "(" + id + ")" + (System.currentTimeMillis() - this.startTime) + "ms");
      DebugLog.debug("HTTP", GameData.formatServerTime() + " 返回：" + this.tag + "(" + id + ") 用时：" + (System.currentTimeMillis() - this.startTime) + "ms 处理结果：" + text + "[" + baseUrl + "]");
    }
  }

  public static void send(int id, byte[] payload, TextListener listener) {
    send(id, payload, listener, id + "", false);
  }

  public static void send(int id, byte[] payload, TextListener listener, String tag) {
    send(id, payload, listener, tag, false);
  }

  public static void send(int id, byte[] payload, TextListener listener, String tag, boolean hasTimeout) {
    send(id, payload, listener, tag, hasTimeout, false);
  }

  public static void send(int id, byte[] payload, TextListener listener, String tag, boolean hasTimeout, boolean urgent) {
    // The default waits 2000 ms before the loading indicator appears.
    send(id, payload, listener, tag, hasTimeout, urgent, 2000L);
  }

  public static void send(int id, byte[] payload, TextListener listener, String tag, boolean hasTimeout, boolean urgent, long timeoutMillis)
  {
    // A null payload or listener is logged and dropped without being queued.
    if (payload == null) {
      DebugLog.log("请求失败，数据为空");
      return;
    }
    if (listener == null) {
      DebugLog.log("请求失败，监听为空");
      return;
    }
    NetRequest r = new NetRequest();
    r.protocolId = id;
    r.payload = payload;
    r.listener = listener;
    r.tag = tag;
    r.hasTimeout = hasTimeout;
    r.fromQueue = true;
    r.timeoutMillis = timeoutMillis;
    r.startTime = System.currentTimeMillis();
    synchronized (queueLock) {
      requestQueue.offer(r);
      // The new request starts now only if it became the head, that is, the queue was empty.
      // Otherwise the current head starts it on completion.
      if (((NetRequest)requestQueue.peek()).equals(r))
        r.start2();
    }
  }

  public static void send(int id, byte[] payload, TextListener listener, boolean hasTimeout)
  {
    send(id, payload, listener, id + "", hasTimeout);
  }

  /** Drops the queued requests, so that the next send starts at once. */
  public static void reset() {
    synchronized (queueLock) {
      // A request that is already running keeps going. When it finishes it is no longer the head
      // and starts nothing.
      requestQueue.clear();
    }
  }

  public static void setCustomServer(String store, String host, int port) {
    baseUrl = "http://" + store + scripts[serverIndex];
    SocketManager.host = host;
    SocketManager.port = port;
    DebugLog.debug("HTTP", "访问地址：" + baseUrl);
  }

  /**
   * Both callers hold queueLock. The timer is scheduled before the thread starts, so a slow
   * connect still shows the indicator.
   */
  private void start2()
  {
    if (this.hasTimeout) {
      this.timeoutTask = new RequestTimeoutTask(this);
      timer.schedule(this.timeoutTask, this.timeoutMillis);
    }
    DebugLog.debug("HTTP", GameData.formatServerTime() + " 发送请求(" + this.protocolId + ")：" + this.tag + " 菊花：" + this.hasTimeout + "(" + this.timeoutMillis + ") 使用队列：" + this.fromQueue + "[" + baseUrl + "]");
    new Thread(this).start();
  }

  @Override
  public void run()
  {
    long time = System.currentTimeMillis();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      // Frame: the protocol id as a short, then the send time as a long unless the id is 101, then
      // the payload without its first two bytes. Example: a 10-byte payload for id 5 becomes 2 + 8
      // + 8 = 18 bytes.
      dos.writeShort(this.protocolId);
      if (this.protocolId != 101)
        dos.writeLong(time);
      dos.write(this.payload, 2, this.payload.length - 2);
      dos.close();
      // The framed bytes replace payload, so every retry resends the same frame.
      this.payload = baos.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // count holds only the retries that count toward the limit. The fourth counted failure gives
    // up, after three retries 1.5 s apart.
    int count = 0;
    while (true) {
      HttpURLConnection conn = null;
      try {
        DebugLog.verbose("NetSender", "发送联网请求中");
        URL url = new URL(baseUrl);
        conn = (HttpURLConnection)url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setRequestProperty("Content-Length", String.valueOf(this.payload.length));
        OutputStream os = conn.getOutputStream();
        os.write(this.payload);
        os.close();
        int statusCode = conn.getResponseCode();
        DebugLog.verbose("NetSender", "statusCode = " + statusCode);
        // -1 is accepted with 200 because HttpURLConnection returns it when no status code can be
        // read; reading then goes on.
        if ((statusCode != 200) && (statusCode != -1)) {
          DebugLog.verbose("HTTP", "网络连接异常，状态码=" + statusCode);
          // A bad status clears the whole queue, so waiting requests are dropped and this listener
          // gets status 3 instead of a reply.
          synchronized (queueLock) {
            requestQueue.clear();
          }
          deliverText(this.protocolId, 3, "网络连接异常,请检查网络设置或稍后重试，状态码=" + statusCode);
          App.getInstance().showError("网络连接异常,请检查网络设置或稍后重试，状态码=" + statusCode);
          return;
        }
        InputStream responseStream = conn.getInputStream();
        ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
          int read = responseStream.read(buffer);
          if (read == -1) {
            break;
          }
          responseBuffer.write(buffer, 0, read);
        }
        byte[] sr = responseBuffer.toByteArray();
        responseStream.close();
        // first byte is the result flag, the rest is the body
        int data = sr[0];
        byte[] cmd = new byte[sr.length - 1];
        System.arraycopy(sr, 1, cmd, 0, sr.length - 1);
        // Flag 1 maps to status 0 and any other flag to 1. An empty body makes sr[0] throw, which
        // the generic handler retries.
        deliver(this.protocolId, data == 1 ? 0 : 1, cmd);
      }
      catch (ClientProtocolException e)
      {
        // This exception is not retried: the queue is cleared and status 3 delivered at once.
        e.printStackTrace();
        DebugLog.verbose("HTTP", "其他异常" + e.toString());
        App.getInstance().showError("网络连接异常,请检查网络设置或稍后重试" + e.toString());
        synchronized (queueLock) {
          requestQueue.clear();
        }
        deliverText(this.protocolId, 3, "网络连接异常,请检查网络设置或稍后重试" + e.toString());
        return;
      } catch (Exception e) {
        e.printStackTrace();
        DebugLog.verbose("HTTP", "异常=" + e.toString());
        if (count < 3) {
          // The exception from deliver's prefix check retries every 1.5 s without raising count.
          if (!"有请求正在处理".equals(e.getMessage())) {
            count++;
          }
          DebugLog.verbose("HTTP", "1500毫秒后第" + count + "次重新联网");
          try {
            Thread.sleep(1500L);
          } catch (InterruptedException ie) {
            ie.printStackTrace();
          }
          continue;
        } else {
          DebugLog.verbose("HTTP", count + "次联网失败，网络连接异常" + e.toString());
          App.getInstance().showError("网络连接异常,请检查网络设置或稍后重试" + e.toString());
          synchronized (queueLock) {
            requestQueue.clear();
          }
          deliverText(this.protocolId, 3, "网络连接异常,请检查网络设置或稍后重试" + e.toString());
          return;
        }
      } finally {
        if (conn != null)
          conn.disconnect();
      }
      // Reached only after a delivered reply. If reset emptied the queue meanwhile, this request
      // is no longer the head and starts nothing.
      if (this.fromQueue)
        synchronized (queueLock) {
          if (requestQueue.peek() != this)
            return;
          requestQueue.poll();
          NetRequest next = (NetRequest)requestQueue.peek();
          if (next != null)
            next.start2();
        }
      return;
    }
  }

  static {
    // Selecting server 0 at class load sets baseUrl before the first send. logPath names a file
    // after the current date in yyMMdd form.
    setServer(0);

    logPath = "/http_log/" + formatDate(System.currentTimeMillis()) + ".txt";
  }
}
