/*
 * Sends a card face-value query to a login server as a binary HTTP POST and hands the decoded
 * reply to a TextListener. It also keeps pay-way settings that are read once from a local table.
 * requestFaceValue sets the shared static serverUrl and packs the body. startRequest then arms a
 * delayed loading-indicator task on the shared timer and runs run() on a new thread. run() tries
 * the POST up to three times, one second apart, and passes replies and final failures to
 * notifyResult, which cancels that task, hides the indicator and calls the listener.
 */
package com.eldato.XianMo_OL;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import com.eldato.engine.GameUtil;

/**
 * 冲值点卡信息请求
 */
public class CardFaceValueRequest implements Runnable {
	/**
	 * 服务器区域名称
	 */
	public static String zoneNames[] = { "示例测试区", "示例联运区" };
	/**
	 * 服务器区域,1:测试区,2:联运区
	 */
	public static int serverZone = 2;
	/**
	 * 为true时使用测试环境的回调地址,否则使用正式环境的回调地址
	 */
	public static boolean useTestUrls = true;

	private static final String logTag = CardFaceValueRequest.class.getSimpleName() + " ";
	/**
	 * Shared by every request, and run() reads it again on each attempt, so a later
	 * requestFaceValue or resolveCallbackAddress call changes where an earlier request's retries
	 * go.
	 */
	private static String serverUrl; //网络访问地址
	/**
	 * Together with testNotifyUrls and the payWay arrays below, this holds one slot per pay way at
	 * the same index, all filled by loadPayWayConfig.
	 */
	private static String formalNotifyUrls[]; //外网支付回调地址
	private static String testNotifyUrls[]; //测试环境回调地址
	public static String callbackUrl; //最终回调地址，根据是否使用测试环境而不同
	private static String proxyHost; //代理服务器地址
	private static int proxyPort; //代理服务器端口
	private static int payWayNums[]; //点卡商编号
	public static String payWayNames[]; //点卡商名称
	public static String payWayPics[]; //点卡商手机充值画面
	public static byte payWayDrawTypes[]; //点卡商抽成类型
	
	/**
	 * One timer thread for all requests; each request schedules exactly one delayed task on it.
	 */
	private static Timer timer = new Timer();
	private int requestCode; //请求代码
	private TextListener listener; //联网结果接口
	private List formParams; //请求参数
	private long timeoutMillis; //超时时长(毫秒)
	private TimerTask timeoutTask; //超时任务
	byte requestBody[]; //请求包内容字节
	
	/**
	 * 加载本地的渠道配置数据
	 */
	public static void loadPayWayConfig() {
		// Loads only once, but if the table yields no rows payWayNums stays null and the file is
		// read again on the next call.
		if(payWayNums==null) {
			String data=GameUtil.readText("/data/payway.txt");
			String arrays[][];
			arrays=GameUtil.parseTable(data,"payway:","end",null,"\t");
			if(arrays!=null) {
				for(int i=0;i<arrays.length;i++) {
					// Each row appends to all six arrays, keeping their indices aligned; columns 0
					// to 3, 6 and 7 are read, so every row needs at least eight columns.
					payWayNums=GameUtil.appendInt(payWayNums,GameUtil.toInt(arrays[i][0]));
					payWayNames=GameUtil.appendString(payWayNames,arrays[i][1]);
					payWayPics=GameUtil.appendString(payWayPics,arrays[i][2]);
					payWayDrawTypes=GameUtil.appendByte(payWayDrawTypes,GameUtil.toByte(arrays[i][3]));
					formalNotifyUrls=GameUtil.appendString(formalNotifyUrls,arrays[i][6]);
					testNotifyUrls=GameUtil.appendString(testNotifyUrls,arrays[i][7]);
				}
			}
			DebugLog.dumpInts(logTag,"loadLocalData",payWayNums,"nums_payWay");
			DebugLog.dumpStrings(logTag,"loadLocalData",payWayNames,"names_payWay");
			DebugLog.dumpStrings(logTag,"loadLocalData",payWayPics,"pics_payWay");
			DebugLog.dumpBytes(logTag,"loadLocalData",payWayDrawTypes,"drawType_payWay");
			DebugLog.dumpStrings(logTag,"loadLocalData",formalNotifyUrls,"notifyUrl_formal");
			DebugLog.dumpStrings(logTag,"loadLocalData",testNotifyUrls,"notifyUrl_test");
		}
	}
	
	/**
	 * 解析支付回调地址
	 * @param payWay 支持渠道编号
	 */
	public static void resolveCallbackAddress(int payWay) {
		// Also blanks the shared serverUrl; requestFaceValue sets it again only for packetType 1
		// or 2, or for 3 with serverZone 1 or 2.
		CardFaceValueRequest.serverUrl = "";
		callbackUrl = "";
		// An unknown pay way gives -1 and leaves callbackUrl empty.
		int index=findPayWayIndex(payWay);
		if(index>=0) {
			if(CardFaceValueRequest.useTestUrls==true) {
				callbackUrl = CardFaceValueRequest.testNotifyUrls[index];
			}
			else {
				callbackUrl = CardFaceValueRequest.formalNotifyUrls[index];
			}
		}
		DebugLog.traceCall(logTag,"setAddress","回调地址="+callbackUrl);
	}

	/**
	 * 通知结果
	 * @param code 结果代码
	 * @param errorCode 错误代码
	 * @param msg 结果消息
	 */
	private void notifyResult(int code,int errorCode,String msg) {
		try {
			// Cancelling stops the indicator from appearing if the 4-second task has not fired
			// yet; hide covers the case where it already has.
			if(timeoutTask!=null) {//取消超时任务，同时取消网络图标
				timeoutTask.cancel();
				App.getInstance().getLoadingIndicator().hide(); //取消显示网络图标
			}
			// Listener errors are caught below, so run() still reaches the connection shutdown.
			if(listener!=null) {
				listener.onText(code,errorCode,msg);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求充值点卡面值
	 * @param cardNum 点卡种类
	 * @param listener 监听
	 */
	public static void requestFaceValue(String cardNum,TextListener listener) {
		try {
			if(App.packetType==1||App.packetType==2) {
				String testURL = "http://login-test.example:82/xianmo_user/xianmo.do";
				CardFaceValueRequest.serverUrl = testURL;
			}
			else if(App.packetType==3) {
				if(serverZone==1) {
					String realURL = "http://login.example/xianmo_user/xianmo.do";
					CardFaceValueRequest.serverUrl = realURL;
				}
				else if(serverZone==2) {
					String testBokeURL = "http://login-zone2.example/xianmo_user/xianmo.do";
					CardFaceValueRequest.serverUrl = testBokeURL;
				}
			}
			//构造一个联网对象
			CardFaceValueRequest r=new CardFaceValueRequest();
			r.listener=listener;
			// After 4000 ms without a result the indicator is shown; the 10-second HTTP timeouts
			// in run() are separate.
			r.timeoutMillis=4000;
			DebugLog.traceCall(logTag,"发送获取示例点卡的面值","address="+serverUrl);
			DebugLog.traceCall(logTag,"发送获取示例点卡的面值","cardNum="+cardNum);
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(baos);
			// Body layout: 2-byte code 208, 8-byte timestamp, then role name and card type as
			// length-prefixed UTF strings; role "A" and card "5" give 2+8+3+3 = 16 bytes.
			dos.writeShort(208);
			dos.writeLong(System.currentTimeMillis());
			dos.writeUTF(GameData.roleName!=null?GameData.roleName:"");
			// A null cardNum throws here, is caught below, and nothing is sent or reported.
			dos.writeUTF(cardNum);//点卡类型
			r.requestBody=baos.toByteArray();
			// Selects the status-byte decoding in run() and is handed back to the listener.
			r.requestCode=208;
			r.startRequest(); //开始执行请求
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取指定支持渠道的索引
	 * @param payWay 支持渠道
	 * @return 在渠道编号数据中的下标，-1表示无法找到
	 */
	public static int findPayWayIndex(int payWay) {
		return CommonUtil.indexOf(payWayNums,payWay);
	}
	
	/**
	 * 开始请求
	 */
	private void startRequest() {
		this.timeoutTask=new TimeoutTask2(this);
		// The task is assigned and scheduled before the thread starts, so notifyResult always
		// finds a scheduled task to cancel.
		timer.schedule(timeoutTask,this.timeoutMillis);//启动超时任务
		new Thread(this).start();
	}
	
	@Override
	public void run() {
		//使用 HttpClient 发送请求
		BasicHttpParams httpParams=new BasicHttpParams(); //HTTP 参数
		HttpConnectionParams.setConnectionTimeout(httpParams,10000); //连接超时时间10秒
		HttpConnectionParams.setSoTimeout(httpParams,10000); //读取超时时间10秒
		HttpClient httpclient=new DefaultHttpClient(httpParams);
		//当存在代理服务器时，进行对应处理
		if(proxyHost!=null&&proxyPort>0) { //如果有代理服务器
			HttpHost proxy=new HttpHost(proxyHost,proxyPort);
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,proxy);
		}
		int connTryCount=0; //联网尝试次数
		// connTryCount becomes 1 and 2 on the first two failures, which retry after one second,
		// and 3 on the third, which reports failure.
		while(true) { //每次重试都重新构造请求
			HttpPost basePostHttp;
			basePostHttp=new HttpPost(CardFaceValueRequest.serverUrl);
			if(requestBody!=null) {
				//在请求中设置内容
				RequestBodyWriter bodyWriter=new RequestBodyWriter(this);
				EntityTemplate entityTemplate=new EntityTemplate(bodyWriter);
				basePostHttp.setEntity(entityTemplate);
			}
			else if(formParams!=null) {
				try {
					basePostHttp.addHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
					//参数放到entity表达式中，url本身没有参数
					basePostHttp.setEntity(new UrlEncodedFormEntity(formParams,HTTP.UTF_8));
				}
				catch(UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			try {
				DebugLog.traceCall(logTag,"run","发送联网请求中");
				HttpResponse httpResponse;
				httpResponse=httpclient.execute(basePostHttp);
				int statusCode=httpResponse.getStatusLine().getStatusCode();
				DebugLog.traceCall(logTag,"run","statusCode="+statusCode);
				if(statusCode==HttpStatus.SC_OK) { //请求成功
					HttpEntity entity=httpResponse.getEntity();
					byte responseData[]=EntityUtils.toByteArray(entity);
					if(responseData!=null) {
						DebugLog.traceCall(logTag,"run","接收到"+responseData.length+"字节的数据");
						String strData;
						int errorCode=0;
						if(requestCode==208) {
							//首字节为结果标志，其后为文本
							strData=new String(responseData,1,responseData.length-1,"UTF-8");
							if(responseData[0]==1) { //成功
								errorCode=0;
							}
							else { //其他
								errorCode=1;
							}
						}
						else {
							// Other request codes treat the whole reply as text with errorCode 0.
							strData=new String(responseData,"UTF-8");
						}
						DebugLog.traceCall(logTag,"run","接收到的数据strData="+strData);
						this.notifyResult(requestCode,errorCode,strData);
					}
				}
				else if(++connTryCount<3) {//尝试不足3次
					DebugLog.traceCall(logTag,"run","第"+connTryCount+"次联网失败，1秒后重试"+CardFaceValueRequest.serverUrl);
					Thread.sleep(1000); //休眠1秒继续联网
					continue;
				}
				else { //多次联网失败
					//若超过最大重试次数,返回响应失败
					DebugLog.traceCall(logTag,"run","第"+connTryCount+"次联网失败，返回联网失败");
					this.notifyResult(requestCode,3,"联网失败");
				}
			}
			catch (ClientProtocolException e) {
				e.printStackTrace();
				// Protocol errors retry the same way but end with error code 4 rather than 3.
				if(++connTryCount<3) {
					try {
						DebugLog.traceCall(logTag,"run","第"+connTryCount+"次联网ClientProtocolException异常，1秒后重试"+CardFaceValueRequest.serverUrl);
						Thread.sleep(1000); //休眠1秒继续联网
						continue;
					}
					catch (InterruptedException e1) {
						// An interrupted sleep still retries, only without the full wait.
						e1.printStackTrace();
						continue;
					}
				}
				else { //多次联网异常
					DebugLog.traceCall(logTag,"run","第"+connTryCount+"次联网ClientProtocolException异常，返回其他异常");
					this.notifyResult(this.requestCode,4,"其他异常"); //超过最大重试连接次数判为联网异常
				}
			}
			catch (Exception e) {
				DebugLog.traceCall(logTag,"run","联网抛异常:Exception "+e.getMessage());
				e.printStackTrace();
				// Other exceptions, such as I/O errors and socket timeouts, retry and finally
				// report code 3.
				if(++connTryCount<3) {
					try {
						DebugLog.traceCall(logTag,"run","第"+connTryCount+"次联网Exception异常，1秒后重试"+CardFaceValueRequest.serverUrl);
						Thread.sleep(1000);  //休眠1秒继续联网
						continue;
					}
					catch (InterruptedException e1) {
						e1.printStackTrace();
						continue;
					}
				}
				else { //多次联网异常
					DebugLog.traceCall(logTag,"run","第"+connTryCount+"次联网Exception异常，返回失败");
					this.notifyResult(this.requestCode,3,"Exception异常"); //超过最大重试连接次数判为联网异常
				}
			}
			// Reached after a reply or the final failure report; retries leave through continue
			// instead.
			break;
		}
		// Releases the connections of the client built for this request.
		httpclient.getConnectionManager().shutdown();
	}
}
