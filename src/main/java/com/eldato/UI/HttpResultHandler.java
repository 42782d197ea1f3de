/*
 * Handles the text results of the login screen's network requests, branching on the request code
 * act and on result (0 success, 1 server message, anything else a network failure). Success
 * branches parse strData as JSON, write shared GameData and LoginView fields, and then either
 * start the next step through LoginView methods or show a MessageBox whose callbacks are built
 * with this handler. The update branches compare each file the server announces with any copy
 * already on storage to set a download state. The login branches store credentials through
 * saveUserEntry, the server list is reordered to put recently played servers first, and notices
 * are merged by id and pruned by expiry. resolveInDir builds every local file path.
 */
package com.eldato.UI;

import android.os.Environment;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.FileUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.SocketManager;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.ImageCache;
import com.drataTia.GexinSdkMsgReceiver;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listener the login screen registers for its HTTP requests; it keeps no state of its own beyond
 * the view it drives.
 */
class HttpResultHandler implements TextListener {

    /**
     * View whose public fields this handler overwrites and whose methods it calls to advance the
     * login flow; the MessageBox callbacks are given this handler rather than the view.
     */
    final LoginView loginView;

    /**
     * <p>the LoginView instance
     */
    HttpResultHandler(LoginView loginScreen) {
        loginView = loginScreen;
    }

    /**
     * Runs one response through a single if-chain on act inside the result branch, so at most one
     * act branch runs per call. Most paths end by clearing LoginView.isSending. The branches for
     * act 141, 205 and two of the act 142 paths return early and leave that flag untouched while
     * they send a follow-up request.
     */
    @Override
    public void onText(int act, int result, String strData) {
        // The whole dispatch sits in one try, so a JSON parse error, a missing nested array or
        // object, or an exception from any called method ends in the generic "数据异常" box instead of
        // escaping to the caller.
        try {
            // 快速注册返回的是系统分配的密码，不写入日志
            DebugLog.traceCall(LoginView.logTag, "HttpListener_Login",
                         "联网监听act=" + NetRequest.lastMessages.get(act) + ",result=" + result + ",strData="
                         + (act == 143 ? "***" : strData));
            // The raw act 101 response is written through FileUtil.writeLine into sendCheckApk.txt
            // under the storage test folder whatever the result, before the result is examined.
            if (act == 101)
                FileUtil.writeLine(GameUtil.getStoragePath() + "/test", "sendCheckApk.txt",
                             "\r\nresult=" + result + ",strData=" + strData);
            if (result == 0) {
                // Only the act 142 branch assigns and reads this.
                boolean isNewUser;
                DebugLog.traceCall(LoginView.logTag, "HttpListener_Login", "联网成功");
                // Update-check branch: strData is either the literal "[]" for no update, or an
                // object with updatetype, ver, downpath, apkfilesize, mustupdate and
                // patchdownpath.
                if (act == 101) {
                    // Cleared first so that a "[]" response, or an updatetype matching neither
                    // branch, leaves no stale download description behind.
                    loginView.messageArray = null;
                    if (!strData.equals("[]")) {
                        DebugLog.traceCall(LoginView.logTag, "HttpListener_Login", "strData=" + strData);
                        JSONObject jsonObj = new JSONObject(strData);
                        // optInt yields 0 for a missing key, and 0 matches neither the 1 nor the 2
                        // branch, so such a response only resets isShowingStatus.
                        int updateType = jsonObj.optInt("updatetype");
                        String newVersion = jsonObj.optString("ver");
                        String downloadUrl = jsonObj.optString("downpath");
                        long apkSize = jsonObj.optLong("apkfilesize");
                        int forceUpdate = jsonObj.optInt("mustupdate");
                        String patchUrl = jsonObj.optString("patchdownpath");
                        // Full-package update. state 0 means the local apk already has exactly
                        // apkSize bytes, 1 means a shorter partial file to resume, and 2 means the
                        // file is absent or longer than expected and must be fetched whole.
                        if (updateType == 1) {
                            DebugLog.traceCall(LoginView.logTag, "HttpListener_Login", "直接下载apk");
                            String apkFileName = jsonObj.optString("apkfilename");
                            int state = 0;
                            long apkSizeOnStorage = 0;
                            // The server-supplied apkfilename is passed through resolveInDir so
                            // the path stays inside the storage update folder.
                            String localApkPath = resolveInDir(GameUtil.getStoragePath() + "/update/", apkFileName);
                            File localApkFile = new File(localApkPath);
                            if (localApkFile.exists()) {
                                if (localApkFile.length() == apkSize) {
                                    state = 0;
                                    apkSizeOnStorage = 0;
                                } else if (localApkFile.length() < apkSize) {
                                    state = 1;
                                    // Only the missing tail is counted. For example, apkSize
                                    // 10,000,000 with 4,000,000 bytes on disk gives state 1 and
                                    // 6,000,000 remaining.
                                    apkSizeOnStorage = apkSize - localApkFile.length();
                                } else {
                                    // An oversized file cannot be resumed, so the full size is
                                    // counted. For example, 12,000,000 bytes on disk against
                                    // apkSize 10,000,000 gives state 2 and 10,000,000 remaining.
                                    state = 2;
                                    apkSizeOnStorage = apkSize;
                                }
                            } else {
                                state = 2;
                                apkSizeOnStorage = apkSize;
                            }
                            // 构造要传递的参数
                            loginView.messageArray = new String[] {newVersion, localApkPath, downloadUrl, apkSize + "",
                                                             forceUpdate + "", state + "", "0", apkSizeOnStorage + "",
                                                             updateType + ""};
                            // The array just built is laid out as 0 new version, 1 local apk path,
                            // 2 download url, 3 full size, 4 mustupdate flag, 5 state, 6 "0", 7
                            // bytes still to fetch, 8 update type. All values are strings.
                            DebugLog.traceCall(LoginView.logTag, "HttpListener_Login",
                                         "直接下载apk_客户端程序版本号=" + GameUtil.formatVersion(GameData.clientVersion));
                            DebugLog.dumpStrings(LoginView.logTag, "HttpListener_Login", loginView.messageArray, "直接下载apk_将下载的apk信息");
                            // 显示下载提示
                            if (state != 0) {
                                // The free space is compared with twice the full apk size, not
                                // with the remaining bytes. For example, a 30 MB apk needs 60 MB
                                // free even when 25 MB of it is already on disk.
                                long storageAvailable = CommonUtil.getAvailableStorage();
                                DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login",
                                               "直接下载apk_下载最新apk时卡剩余内存=" + storageAvailable);
                                long needStorage = apkSize * 2;
                                DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login",
                                               "直接下载apk_下载最新apk需要内存=" + needStorage);
                                // When mustupdate is 1, the box offers no decline callback: with
                                // enough space it goes straight to the download, and without
                                // enough space the only way on is the exit callback.
                                if (forceUpdate == 1) {
                                    if (storageAvailable >= needStorage) {
                                        MessageBox.show(
                                                        "提示",
                                                        "程序版本："
                                                        + GameData.clientVersion
                                                        + "|最新版："
                                                        + newVersion
                                                        + "（大小："
                                                        + CommonUtil
                                                        .formatFileSize(apkSize)
                                                        + "）",
                                                        new RetryDownloadWithUrlCallback(this,
                                                                                         downloadUrl,
                                                                                         localApkPath));
                                    } else {
                                        MessageBox.show("提示", "卡存储空间不足，无法下载程序包，请清理卡存储后再进入游戏即可",
                                                        new ExitOnCancelCallback(this));
                                    }
                                } else {
                                    // Optional update: PackageStorageCallback is handed both the
                                    // free and the needed byte counts, so the space check happens
                                    // only if the user accepts. ResumeCallback takes the decline
                                    // path.
                                    MessageBox.show("提示", "程序版本：" + GameData.clientVersion + "|最新版：" + newVersion
                                                            + "，是否更新？（大小：" + CommonUtil.formatFileSize(apkSize) + "）",
                                                    new PackageStorageCallback(this,
                                                                               storageAvailable,
                                                                               needStorage,
                                                                               downloadUrl,
                                                                               localApkPath),
                                                    new ResumeCallback(this));
                                }
                            } else {
                                // The local apk is already complete, so the prompt skips any
                                // download and hands the path straight to the install callback.
                                MessageBox.show("提示", "已下载完最新版：" + newVersion + "按确定直接安装即可",
                                                new ProceedWithPathCallback(this, localApkPath));
                            }
                        } else if (updateType == 2) {
                            // 需要下载补丁, 生成新apk
                            DebugLog.traceCall(LoginView.logTag, "HttpListener_Login", "下载补丁生成apk");
                            // Patch update: the target apk is rebuilt from the local apk and a
                            // downloaded patch. Its file name, size and url come from
                            // patchfilename, patchfilesize and patchdownpath.
                            String apkFileName = jsonObj.optString("apkfilename");
                            String patchFileName = jsonObj.optString("patchfilename");
                            long patchSize = jsonObj.optLong("patchfilesize");
                            String localApkPath = resolveInDir(GameUtil.getStoragePath() + "/update/", apkFileName);
                            // Starts at 1 so that a missing apk counts as incomplete. Any length
                            // other than exactly apkSize, larger included, also stays 1.
                            int apkState = 1;
                            File localApkFile = new File(localApkPath);
                            if (localApkFile.exists()) {
                                if (localApkFile.length() == apkSize) {  // 完整
                                    apkState = 0;
                                } else {
                                    apkState = 1;
                                }
                            }
                            DebugLog.traceCall(LoginView.logTag, "HttpListener_Login",
                                         "下载补丁生成apk_客户端程序版本号=" + GameUtil.formatVersion(GameData.clientVersion));
                            // 设置提示
                            if (apkState != 0) {
                                DebugLog.traceCall(LoginView.logTag, "HttpListener_Login", "需要补丁需要处理");
                                // The patch file uses the same 0, 1, 2 state scheme as the full
                                // apk in the updatetype 1 branch, but it is measured against
                                // patchSize.
                                int patchState = 0;
                                long patchSizeOnStorage = 0;
                                String localPatchPath = resolveInDir(GameUtil.getStoragePath() + "/update/", patchFileName);
                                File localPatchFile = new File(localPatchPath);
                                if (localPatchFile.exists()) {
                                    if (localPatchFile.length() == patchSize) {
                                        patchState = 0;
                                        patchSizeOnStorage = 0;
                                    } else if (localPatchFile.length() < patchSize) {
                                        patchState = 1;
                                        patchSizeOnStorage = patchSize - localPatchFile.length();
                                    } else {
                                        patchState = 2;
                                        patchSizeOnStorage = patchSize;
                                    }
                                } else {
                                    patchState = 2;
                                    patchSizeOnStorage = patchSize;
                                }
                                // 构造要传递的参数
                                loginView.messageArray =
                                                   new String[] {newVersion, localApkPath, downloadUrl,
                                                                 apkSize + "", forceUpdate + "", patchState + "", "0",
                                                                 patchSizeOnStorage + "", updateType + "",
                                                                 localPatchPath, patchSize + "", patchUrl};
                                // The 12-entry array set above reuses the updatetype 1 layout,
                                // except that slots 5 and 7 hold the patch state and the patch
                                // bytes still to fetch. It adds 9 local patch path, 10 patch size
                                // and 11 patch url.
                                if (patchState != 0) {
                                    long availStorage = CommonUtil.getAvailableStorage();
                                    DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login",
                                                   "下载补丁生成apk_下载补丁时卡剩余内存=" + availStorage);
                                    // The space check uses twice the patch size, not the apk size.
                                    // For example, a 4 MB patch needs 8 MB free even though the
                                    // prompt also shows the full apk size.
                                    long needStorage = patchSize * 2;
                                    DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login",
                                                   "下载补丁生成apk_下载补丁需要内存=" + needStorage);
                                    if (forceUpdate == 1) {
                                        if (availStorage >= needStorage) {
                                            MessageBox
                                            .show("提示",
                                                  "程序版本："
                                                          + GameData.clientVersion
                                                          + "|最新版："
                                                          + newVersion
                                                          + "（大小："
                                                          + CommonUtil.formatFileSize(apkSize)
                                                          + "）"
                                                          + "|<0xff00ff00>智能更新仅需下载"
                                                          + CommonUtil.formatFileSize(patchSize)
                                                          + "补丁文件</>",
                                                  new RetryDownloadWithPathCallback(this, patchUrl,
                                                                                    localPatchPath));
                                        } else {
                                            // Forced update without enough space for the patch:
                                            // the only callback offered is the exit one.
                                            MessageBox.show("提示", "卡存储空间不足，无法下载补丁文件，请清理卡存储后再进入游戏即可",
                                                            new ExitOnDismissCallback(this));
                                        }
                                    } else {
                                        // Optional patch update: as in the full-apk branch, the
                                        // space figures go to the accept callback and
                                        // RetryCallback handles the decline.
                                        MessageBox.show("提示", "程序版本：" + GameData.clientVersion + "|最新版：" + newVersion
                                                                + "，是否更新？（大小：" + CommonUtil.formatFileSize(apkSize)
                                                                + "）" + "|<0xff00ff00>智能更新仅需下载"
                                                                + CommonUtil.formatFileSize(patchSize) + "补丁文件</>",
                                                        new PatchDownloadCallback(this, availStorage,
                                                                                  needStorage,
                                                                                  patchUrl,
                                                                                  localPatchPath),
                                                        new RetryCallback(this));
                                    }
                                } else {
                                    DebugLog.traceCall(LoginView.logTag, "HttpListener_Login",
                                                 "补丁已存在，开始生成新apk");
                                    // The patch is already complete, so the apk is rebuilt and
                                    // installed without any prompt; messageArray is still filled
                                    // above for later use.
                                    loginView.applyPatchAndInstall(localApkPath, localPatchPath);
                                }
                            } else {
                                DebugLog.traceCall(LoginView.logTag, "HttpListener_Login", "不需要补丁不需要处理直接安装apk");
                                // The apk itself is already complete, so no patch is involved.
                                // Unlike every other messageArray built here, slot 6 is "1", and
                                // slot 7 is "0" because nothing remains to download.
                                loginView.messageArray = new String[] {newVersion, localApkPath, downloadUrl,
                                                                 apkSize + "", forceUpdate + "", apkState + "", "1",
                                                                 "0", updateType + ""};
                                MessageBox.show("提示", "已下载完最新版：" + newVersion + "按确定直接安装即可",
                                                new ProceedWithFileCallback(this, localApkPath));
                            }
                            // Runs after whichever patch sub-branch was taken, so it logs the
                            // array that sub-branch left in messageArray.
                            DebugLog.dumpStrings(LoginView.logTag, "HttpListener_Login",
                                           loginView.messageArray, "下载补丁生成apk_将下载的补丁信息");
                        }
                    } else {
                        // 程序包已是最新版，毋须更新
                        DebugLog.traceCall(LoginView.logTag, "HttpListener_Login", "程序包已是最新版，毋须更新");
                        // Reached only for the literal "[]" response, meaning no program update;
                        // the flow moves on through setNoticeState.
                        loginView.setNoticeState();
                    }
                    // Cleared after every act 101 success outcome, including an updatetype that
                    // matched neither branch.
                    loginView.isShowingStatus = false;
                } else if (act == 102) {
                    // Resource-update branch: the table and its cursor are reset so that
                    // downloadNextResource starts again from the first row.
                    loginView.resourceInfo = null;
                    loginView.downloadIndex = 0;
                    if (!strData.equals("[]")) {
                        // Each element is an array of [install path, file name, url, size, unzip
                        // flag]; a missing nested array makes optJSONArray return null and the
                        // branch fails into the catch.
                        JSONArray updateInfo = new JSONArray(strData);
                        long storageNeed = 0;
                        for (int i = 0; i < updateInfo.length(); i++) {
                            JSONArray subArray = updateInfo.optJSONArray(i);
                            String updatePath = subArray.optString(0);
                            String updateName = subArray.optString(1);
                            String updateUrl = subArray.optString(2);
                            long updateSize = subArray.optLong(3);
                            int unzip = subArray.optInt(4);
                            long localStorage = 0;
                            int netState = 0;
                            String localPath = resolveInDir(GameUtil.getStoragePath() + "/update/", updateName);
                            File localResFile = new File(localPath);
                            // Same 0, 1, 2 state scheme as the apk check, applied to each resource
                            // file against its announced size.
                            if (localResFile.exists()) {
                                if (localResFile.length() == updateSize) {
                                    netState = 0;
                                    localStorage = 0;
                                } else if (localResFile.length() < updateSize) {
                                    netState = 1;
                                    localStorage = updateSize - localResFile.length();
                                } else {
                                    netState = 2;
                                    localStorage = updateSize;
                                }
                            } else {
                                netState = 2;
                                localStorage = updateSize;
                            }
                            storageNeed += localStorage;
                            // One resourceInfo row: 0 install path, 1 local file path, 2 url, 3
                            // size, 4 unzip flag, 5 state, 6 "0", 7 bytes still to fetch.
                            String resArray[] = new String[] {updatePath, localPath, updateUrl, updateSize + "",
                                                              unzip + "", netState + "", "0", localStorage + ""};
                            // Rows are added in response order, which is the order
                            // downloadNextResource will work through them with downloadIndex.
                            loginView.resourceInfo = GameUtil.appendRow(loginView.resourceInfo, resArray);
                        }
                        DebugLog.dumpStringMatrix(LoginView.logTag, "HttpListener_Login",
                                            loginView.resourceInfo, "下载的资源更新包的信息");
                        // 开始下载
                        loginView.downloadNextResource();
                    } else {
                        DebugLog.traceCall(LoginView.logTag, "HttpListener_Login", "资源包已是最新版，毋须更新");
                        // Used when the server reports no resource update.
                        loginView.finishResourceSetup();
                    }
                    loginView.isShowingStatus = false;
                } else if (act == 103) {
                    // Full-resource branch: strData is a single descriptor array [name, save name,
                    // url, size], and the unzip flag is fixed at 1 rather than read from the
                    // response.
                    loginView.resourceInfo = null;
                    loginView.downloadIndex = 0;
                    JSONArray jsonArray = new JSONArray(strData);
                    String resNameName = "";
                    String resUrl = "";
                    String savePath = "";
                    long resSize = 0;
                    String saveName = "";
                    int unzip = 1;
                    resNameName = jsonArray.optString(0);
                    saveName = jsonArray.optString(1);
                    resUrl = jsonArray.optString(2);
                    resSize = jsonArray.optLong(3);
                    long localStorage = 0;
                    int netState = 0;
                    // The storage update folder is checked first; only when nothing is there does
                    // the branch look under the external storage root.
                    String resPath = resolveInDir(GameUtil.getStoragePath() + "/update/", saveName);
                    File localResFile = new File(resPath);
                    if (localResFile.exists()) {
                        // A complete file leaves localStorage at 0, so nothing is left to fetch.
                        if (localResFile.length() == resSize) {
                            // 完整
                            netState = 0;
                        } else if (localResFile.length() < resSize) {
                            netState = 1;
                            localStorage += resSize - localResFile.length();
                        } else {
                            netState = 2;
                            localStorage += resSize;
                        }
                    } else {
                        // 新版本路径没有则查老版本路径
                        resPath = resolveInDir(Environment.getExternalStorageDirectory() + "/", saveName);
                        // A file found under the external root is used from there, with the same
                        // size-based state, so resPath keeps pointing at that location.
                        localResFile = new File(resPath);
                        if (localResFile.exists()) {
                            if (localResFile.length() == resSize) {
                                // 完整
                                netState = 0;
                            } else if (localResFile.length() < resSize) {
                                netState = 1;
                                localStorage += resSize - localResFile.length();
                            } else {
                                netState = 2;
                                localStorage += resSize;
                            }
                        } else {
                            netState = 2;
                            localStorage += resSize;
                            // When neither location has the file, the path is reset to the update
                            // folder so that the fresh download lands there and not under the
                            // external root.
                            resPath = resolveInDir(GameUtil.getStoragePath() + "/update/", saveName);
                        }
                    }
                    // Produces a one-row resourceInfo in the same 8-column layout as the act 102
                    // rows, and it is downloaded the same way.
                    String resArray[] = new String[] {resNameName, resPath, resUrl, resSize + "", unzip + "",
                                                      netState + "", "0", localStorage + ""};
                    loginView.resourceInfo = GameUtil.appendRow(loginView.resourceInfo, resArray);
                    DebugLog.dumpStringMatrix(LoginView.logTag, "HttpListener_Login",
                                        loginView.resourceInfo, "下载的完整资源包的信息");
                    // 开始下载
                    loginView.downloadNextResource();
                    loginView.isShowingStatus = false;
                } else if (act == 141) {
                    // Registration succeeded: the values typed into the registration inputs become
                    // the current credentials and are copied into the login widgets and the saved
                    // user entry before an automatic login request is sent.
                    DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login", "注册成功");
                    GameData.account = loginView.regAccountInput.getText();
                    GameData.password = loginView.regPasswordInput.getText();
                    loginView.accountCombo.setText(GameData.account);
                    loginView.accountCombo.setValue(GameData.account);
                    // The find-account combo may not exist yet, so it is updated only when
                    // present.
                    if (loginView.findAccountCombo != null) {
                        loginView.findAccountCombo.setValue(GameData.account);
                        loginView.findAccountCombo.setText(GameData.account);
                    }
                    loginView.passwordInput.setText(GameData.password);
                    loginView.saveUserEntry(GameData.account, GameData.password, GameData.rememberPassword,
                                            GameData.autoLogin, GameData.userId, GameData.serverId,
                                            GameData.userOption, GameData.userExtra);
                    loginView.sendLoginOfUser(App.getLoginParam());
                    // Returns before the isSending reset at the end, so the flag stays set while
                    // the follow-up login request is in flight.
                    return;
                } else if (act == 142) {
                    // Login response array: 0 user id, 1 activation state, 2 new-user flag, 3
                    // low-memory flag, 4 binding array, 5 whitelist flag. Indices 2 to 5 are read
                    // only when the full server list format is in use.
                    LoginView.canSend = true;
                    DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login", "登录成功");
                    JSONArray jsonArray = new JSONArray(strData);
                    GameData.userId = jsonArray.optString(0);
                    loginView.activateState = (byte) jsonArray.optInt(1);
                    // an account not yet activated goes through the activation step
                    App.activateFlow = loginView.activateState != 1;
                    if (!GameData.isSimpleServerList) {
                        // Any value other than the string "0" counts as a new user, including the
                        // empty string optString returns when index 2 is missing.
                        isNewUser = !jsonArray.optString(2).equals("0");
                        DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login", "isNewUser=" + isNewUser);
                        if (isNewUser) {
                            StatsReporter.report(1, null, 0);
                        }
                        // A low-memory device has image caching turned off through
                        // ImageCache.setCacheEnabled.
                        boolean isLowMemDevice = jsonArray.optInt(3) == 1;
                        DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login",
                                    "是否是低内存机器=" + isLowMemDevice);
                        // 是否使用缓存资源
                        ImageCache.setCacheEnabled(!isLowMemDevice);
                        // The binding array holds three strings; an empty or missing entry means
                        // not bound, any other text means bound.
                        if (App.needExtraInfo()) {
                            JSONArray isBindJArray = jsonArray.optJSONArray(4);
                            if (isBindJArray != null) {
                                GameData.idCardBound = !isBindJArray.optString(0).equals("");
                                GameData.phoneBound = !isBindJArray.optString(1).equals("");
                                GameData.emailBound = !isBindJArray.optString(2).equals("");
                                DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login",
                                            "是否绑定身份证=" + GameData.idCardBound);
                                DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login",
                                            "是否绑定手机=" + GameData.phoneBound);
                                DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login",
                                            "是否绑定邮箱=" + GameData.emailBound);
                            }
                        }
                        // Missing index 5 gives "" from optString, which differs from "0", so an
                        // absent flag ends up as whitelisted.
                        GameData.acceleratorWhitelisted = !jsonArray.optString(5).equals("0");
                        DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login",
                                    "是否在加速器白名单=" + GameData.acceleratorWhitelisted);
                    }
                    // Saved after GameData.userId is updated above, so the stored entry carries
                    // the id just returned.
                    GameData.lastUserName = GameData.account;
                    loginView.saveUserEntry(GameData.account, GameData.password, GameData.rememberPassword,
                                            GameData.autoLogin, GameData.userId, GameData.serverId,
                                            GameData.userOption, GameData.userExtra);

                    DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login",
                                "是否有帐号激活过程=" + App.activateFlow);
                    // activateFlow was set from activateState just above, so an account with
                    // activation state 1 goes straight to the server list request and returns
                    // before the isSending reset.
                    if (!App.activateFlow) {
                        loginView.sendGetServerList();
                        return;
                    } else {
                        DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login", "是否已激活=" + loginView.activateState);
                        if (loginView.activateState == 1) {
                            loginView.sendGetServerList();
                            return;
                        } else {
                            // This path does not return, so isSending is cleared at the end of
                            // onText.
                            loginView.openActivate();
                        }
                    }
                } else if (act == 203) {
                    // Server-list branch: index 0 holds the server rows and index 1 the ids of
                    // servers the player has played on. Both LoginView lists are cleared before
                    // they are rebuilt.
                    LoginView.serverRows = null;
                    loginView.serverSortOrder = null;
                    JSONArray serverArray = new JSONArray(strData);
                    JSONArray serverJsonArray = serverArray.optJSONArray(0);
                    for (int i = 0; serverJsonArray != null && i < serverJsonArray.length(); i++) {
                        JSONArray subArray = serverJsonArray.optJSONArray(i);
                        // Each row keeps ten strings. Slot 9 is the virtual server id used as the
                        // sort key, except in the simple list format where it is "" and slot 0
                        // serves as the key.
                        String[] serverArrayItem = new String[] {subArray.optString(0),
                                                                 subArray.optString(1),
                                                                 subArray.optString(2),
                                                                 subArray.optString(3),
                                                                 subArray.optString(4),
                                                                 subArray.optString(5),
                                                                 subArray.optString(6),
                                                                 subArray.optString(7),
                                                                 subArray.optString(8),
                                                                 GameData.isSimpleServerList ? "" : subArray
                                                                 .optString(9)};
                        LoginView.serverRows = GameUtil.appendRow(LoginView.serverRows, serverArrayItem);
                    }
                    JSONArray playedServers = serverArray.optJSONArray(1);
                    // Index 1 is read without a null guard, so the response must carry the
                    // played-servers array, even an empty one.
                    for (int i = 0; i < playedServers.length(); i++) {
                        int playedServerVirtualId = playedServers.getInt(i);
                        loginView.serverSortOrder = GameUtil.appendInt(loginView.serverSortOrder, playedServerVirtualId);
                    }
                    DebugLog.dumpStringMatrix(LoginView.logTag, "HttpListener_Login",
                                             LoginView.serverRows, "排列前的服务器列表");
                    DebugLog.dumpInts(LoginView.logTag, "HttpListener_Login",
                                     loginView.serverSortOrder, "玩家最近玩过的服务器虚拟id");
                    // Two passes build sortedList. First, each played id in order is matched
                    // against the rows scanned from last to first, and the first match is taken.
                    // Then every row whose key is not yet in sortedList is appended in original
                    // order. For example, row keys [5, 7, 9] with played [9, 5] give [9, 5, 7].
                    if (LoginView.serverRows != null) {
                        String[][] sortedList = null;
                        // 最近玩过的服务器排在前面
                        if (loginView.serverSortOrder != null) {
                            for (int i = 0; i < loginView.serverSortOrder.length; i++) {
                                // Scanning from the end means that when two rows share a key, the
                                // later row is the one moved forward. A played id that appears
                                // twice is appended twice.
                                for (int j = LoginView.serverRows.length - 1; j >= 0; j--) {
                                    if (GameData.isSimpleServerList) {
                                        // The key is parsed from the row's string with
                                        // GameUtil.parseInt so it can be compared with the integer
                                        // played ids.
                                        if (loginView.serverSortOrder[i] == GameUtil.parseInt(LoginView.serverRows[j][0])) {
                                            sortedList = GameUtil.appendRow(sortedList, LoginView.serverRows[j]);
                                            break;
                                        }
                                    } else if (loginView.serverSortOrder[i] == GameUtil.parseInt(LoginView.serverRows[j][9])) {
                                        sortedList = GameUtil.appendRow(sortedList, LoginView.serverRows[j]);
                                        break;
                                    }
                                }
                            }
                        }
                        // 追加其余的服务器
                        for (int i = 0; i < LoginView.serverRows.length; i++) {
                            boolean containFlag = false;
                            // The second pass compares keys as strings. A row whose key is already
                            // present, including a second row with the same key that was never
                            // played, is not appended again.
                            for (int j = 0; sortedList != null && j < sortedList.length; j++) {
                                if (GameData.isSimpleServerList) {
                                    if (LoginView.serverRows[i][0].equals(sortedList[j][0])) {
                                        containFlag = true;
                                        break;
                                    }
                                } else if (LoginView.serverRows[i][9].equals(sortedList[j][9])) {
                                    containFlag = true;
                                    break;
                                }
                            }
                            if (!containFlag)
                                sortedList = GameUtil.appendRow(sortedList, LoginView.serverRows[i]);
                        }
                        // sortedList replaces the shared list; it holds every distinct key from
                        // the response, with played servers first.
                        LoginView.serverRows = sortedList;
                        DebugLog.dumpStringMatrix(LoginView.logTag, "HttpListener_Login",
                                                 LoginView.serverRows, "排列后的服务器列表");
                    }
                    // Called even when the response listed no servers, in which case serverRows
                    // stays null.
                    loginView.openHome();
                } else if (act == 206) {
                    // Entering a server succeeded with an existing role. Fields 5 to 7 of the
                    // chosen server's loginParams row go to NetRequest.setCustomServer, and fields
                    // 0, 1 and 9 become the current server id, name and virtual id.
                    DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login", "角色登录服务器成功，已创建角色");
                    DebugLog.dumpStrings(LoginView.logTag, "HttpListener_Login", loginView.loginParams, "选中进入的服务器信息");
                    if (loginView.loginParams != null) {
                        NetRequest.setCustomServer(loginView.loginParams[5], loginView.loginParams[6], GameUtil.parseInt(loginView.loginParams[7]));
                        GameData.serverId = GameUtil.parseInt(loginView.loginParams[0]);
                        GameData.serverName = loginView.loginParams[1];
                        GameData.virtualServerId = GameUtil.parseInt(loginView.loginParams[9]);
                    }
                    // Uses GameData.serverId, which keeps its previous value if loginParams was
                    // null.
                    GexinSdkMsgReceiver.markServerTime(loginView.getContext(), GameData.serverId);
                    // The response must contain a "player" object; without it optJSONObject
                    // returns null and the role id lookup throws into the catch.
                    GameData.loginData = new JSONObject(strData);
                    GameData.loadRoleInfo(GameData.loginData);
                    GameData.roleId = GameData.loginData.optJSONObject("player").optString("id");
                    GameData.roleName = GameData.loginData.optJSONObject("player").optString("name");
                    GameData.lastServerId = GameData.serverId;
                    loginView.saveUserEntry(GameData.account, GameData.password, GameData.rememberPassword,
                                            GameData.autoLogin, GameData.userId, GameData.serverId,
                                            GameData.userOption, GameData.userExtra);
                    // 开始连接服务器建立socket连接
                    loginView.isSocketConnecting = true;
                    // The connect listener is created only once and reused on later role logins.
                    if (loginView.connectResultListener == null)
                        loginView.connectResultListener = new ConnectResultListener(loginView);
                    // The listener is registered before connect so that it is already in place
                    // when the socket reports its outcome.
                    SocketManager.getInstance().setListener(loginView.connectResultListener);
                    SocketManager.getInstance().connect(GameData.userId);
                } else if (act == 204) {
                    // Name-list branch: index 0 holds male names and index 1 female names. They
                    // are appended to the existing lists without clearing them first, so repeated
                    // responses accumulate.
                    JSONArray jsonArray = new JSONArray(strData);
                    JSONArray manJSONArray = jsonArray.optJSONArray(0);
                    for (int i = 0; manJSONArray != null && i < manJSONArray.length(); i++)
                        loginView.manNames = GameUtil.appendString(loginView.manNames, manJSONArray.getString(i));
                    JSONArray woManJSONArray = jsonArray.optJSONArray(1);
                    for (int i = 0; woManJSONArray != null && i < woManJSONArray.length(); i++)
                        loginView.womanNames = GameUtil.appendString(loginView.womanNames, woManJSONArray.getString(i));
                    // A random name is filled in only once both lists exist, using the sex
                    // currently selected in the role view.
                    if (loginView.manNames != null && loginView.womanNames != null) {
                        loginView.roleNameInput.setText(loginView.getRandomName(loginView.roleSelectView.getSex()));
                    }
                } else if (act == 205) {
                    DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login", "创建角色成功进入游戏");
                    // Role created: the server login request is sent at once with the current
                    // server id and isNewGame is set, and the early return leaves isSending
                    // untouched.
                    loginView.sendLoginServer(GameData.serverId);
                    CityScene.isNewGame = true;
                    return;
                } else if (act == 143) {
                    // Quick-register branch: strData is the system-assigned account, and the
                    // password is set to that same string, which is what the box below tells the
                    // user.
                    GameData.account = strData;
                    GameData.password = GameData.account;
                    // Remember-password is forced on, and the checkbox is synced, so the saved
                    // entry keeps the assigned password.
                    GameData.rememberPassword = true;
                    loginView.accountCombo.setText(GameData.account);
                    loginView.accountCombo.setValue(GameData.account);
                    if (loginView.findAccountCombo != null) {
                        loginView.findAccountCombo.setValue(GameData.account);
                        loginView.findAccountCombo.setText(GameData.account);
                    }
                    loginView.passwordInput.setText(GameData.password);
                    loginView.rememberCheckBox.setChecked(GameData.rememberPassword);
                    loginView.saveUserEntry(GameData.account, GameData.password, GameData.rememberPassword,
                                            GameData.autoLogin, GameData.userId, GameData.serverId,
                                            GameData.userOption, GameData.userExtra);
                    MessageBox.show("提示", "系统分配的<0xff00ff00>帐号和密码为" + GameData.account
                                            + "</>，点击确定进入游戏后在“系统图标”中的“帐号管理”里面修改密码",
                                    new RefreshAccountCallback(this));
                    LoginView.accountCreated = true;
                } else if (act == 201) {
                    // Activation confirmed; ReloadCallback decides what happens after the user
                    // dismisses the box.
                    MessageBox.show("提示", "您的帐号已成功激活，欢迎进入游戏体验！|"
                                            + "请随时关注官方论坛了解最新游戏资讯。", new ReloadCallback(this));
                } else if (act == 144) {
                    // Both this and the next branch only show an informational box with no
                    // callback.
                    MessageBox.show("提示", "新密码将以短信发送到您绑定的手机上，请注意查收",
                                    null);
                } else if (act == 145) {
                    MessageBox.show("提示", "修改密码的链接将发送到您绑定的邮箱，请登录邮箱查看邮件",
                                    null);
                } else if (act == 122) {
                    // Notice branch: index 0 holds notice arrays [id, title, content, publish
                    // time, expire time], and index 1 is a reference time stored in lastNoticeTime
                    // for the expiry test below.
                    JSONArray resArray = new JSONArray(strData);
                    LoginView.lastNoticeTime = resArray.optLong(1);
                    DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login",
                                "从服务端获取公告数据如下-----------");
                    JSONArray noticeJArray = resArray.optJSONArray(0);
                    for (int i = 0; noticeJArray != null && i < noticeJArray.length(); i++) {
                        JSONArray noticeItem = noticeJArray.optJSONArray(i);
                        SysNoticeItem noticeObj = new SysNoticeItem(loginView);
                        noticeObj.id = noticeItem.optInt(0);
                        noticeObj.title = noticeItem.optString(1);
                        noticeObj.content = noticeItem.optString(2);
                        noticeObj.publishTime = noticeItem.optLong(3);
                        noticeObj.expireTime = noticeItem.optLong(4);

                        noticeObj.logNotice();
                        // 与以往公告id相同的，更新数据
                        boolean containFlag = false;
                        // The loop has no break, so every stored notice with the same id gets the
                        // new fields. A new id is appended once, after the scan.
                        for (int j = 0; LoginView.noticeList != null && j < LoginView.noticeList.length; j++)
                            if (noticeObj.id == LoginView.noticeList[j].id) {
                                LoginView.noticeList[j].title = noticeObj.title;
                                LoginView.noticeList[j].content = noticeObj.content;
                                LoginView.noticeList[j].publishTime = noticeObj.publishTime;
                                LoginView.noticeList[j].expireTime = noticeObj.expireTime;
                                containFlag = true;
                            }
                        if (!containFlag)
                            // 追加新数据
                            LoginView.noticeList = LoginView.appendNotice(LoginView.noticeList, noticeObj);
                    }
                    DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login",
                                "去掉过期后的公告数据如下-----------");
                    SysNoticeItem[] validArray = null;
                    for (int i = 0; LoginView.noticeList != null && i < LoginView.noticeList.length; i++) {
                        if (LoginView.noticeList[i] != null) {
                            // 去掉已过期的公告
                            if (LoginView.lastNoticeTime < LoginView.noticeList[i].expireTime) {
                                validArray = LoginView.appendNotice(validArray, LoginView.noticeList[i]);
                                LoginView.noticeList[i].logNotice();
                            }
                        }
                    }
                    // When every notice has expired, noticeList becomes null before it is sorted
                    // and saved.
                    LoginView.noticeList = validArray;
                    // 进行排序
                    GameUtil.sortByField(LoginView.noticeList, 1);
                    // 保存本地
                    loginView.saveSysNoticeData();
                }
            } else if (result == 1) {
                // Server-message branch: for role login the text is matched exactly to tell a
                // missing role, which reopens the login view, from a frozen role, which offers to
                // contact support.
                if (act == 206) {
                    if (strData.equals("尚未创建角色")) {
                        DebugLog.verboseCall(LoginView.logTag, "HttpListener_Login",
                                    "角色登录服务器，未创建角色");
                        loginView.openLogin();
                    } else if (strData.equals("角色已被冻结")) {
                        if (strData.equals("角色已被冻结")) {
                            MessageBox.show("提示", "您的角色已被冻结，是否联系游戏客服人员？",
                                            new ShowPanelCallback(this), null);
                        }
                    } else {
                        // Any other message from the role login is shown as it came.
                        MessageBox.show("提示", strData, null);
                    }
                } else if (act == 101 || act == 102
                           || act == 103) {
                    // Failures of the update and resource checks clear the status display and end
                    // in the exit callback. A message starting with "系统维护" gets a wait-and-retry
                    // suffix, so "系统维护中" becomes "系统维护中，请稍后进入游戏", and an empty message shows as
                    // "".
                    loginView.isShowingStatus = false;
                    DebugLog.verbose("HTTP", "--------------------1---------------------");
                    MessageBox
                    .show("提示",
                          CommonUtil.isEmpty(strData) ? "" : strData
                                                                                   .startsWith("系统维护") ? strData
                                                                                          + "，请稍后进入游戏" : strData,
                          new ExitOnPromptCallback(this));
                } else {
                    DebugLog.verbose("HTTP", "--------------------5---------------------");
                    // A failed login while the cover screen is up with auto-login on brings up the
                    // login dialog, so the user can enter credentials by hand.
                    if (act == 142 && LoginView.screenState == LoginView.stateCover) {
                        if (GameData.autoLogin)
                            loginView.showLoginDialog();
                    }
                    // Act 104 failures show no box; every other act reaching this branch shows the
                    // server text.
                    if (act != 104) {
                        MessageBox.show("提示", strData, null);
                    }
                }
                // 帐号未登录的错误类型
                if (strData.equals("尚未登录帐号")
                    && (act == 206 || act == 204
                        || act == 205 || act == 201)) {
                    // This box comes in addition to the branch above. For act 206, 204, 205 or 201
                    // with "尚未登录帐号", the user sees the raw text and then this prompt that returns
                    // to login.
                    MessageBox.show("提示", "尚未登录帐号，将回到重新登录界面", new BackToLoginCallback(this));
                }
            } else {
                // 联网失败
                DebugLog.verbose("HTTP", "--------------------2---------------------");
                // When checkNetworkType reports 0, a fixed no-network text replaces strData.
                // Either way the only way on is the exit-or-retry callback.
                MessageBox.show("提示", LoginView.checkNetworkType() == 0 ? "无网络连接，请开启网络后重新启动游戏"
                                        : strData, new ExitOnRetryCallback(this));
            }
            // 发送结束
            LoginView.isSending = false;
        } catch (Exception e) {
            // The reset here matters because an exception skips the isSending reset at the end of
            // the try.
            e.printStackTrace();
            LoginView.isSending = false;
            MessageBox.show("提示", "数据异常，请稍后重试", null);
        }
    }

    /**
     * Returns baseDir joined with fileName when the joined path still resolves inside baseDir, and
     * otherwise keeps only the last name component of fileName. baseDir must end with a separator,
     * as every caller's "/update/" or "/" does, because the two strings are simply concatenated.
     */
    private static String resolveInDir(String baseDir, String fileName) {
        try {
            // The trailing separator makes the prefix test fail for a sibling folder such as
            // "update2", which would otherwise share the "update" prefix.
            String base = new File(baseDir).getCanonicalPath() + File.separator;
            // For example, with base /sd/game/update/, the name "a.apk" resolves to
            // /sd/game/update/a.apk and is returned unchanged, while "../a.apk" resolves to
            // /sd/game/a.apk and fails the test.
            if (new File(baseDir + fileName).getCanonicalPath().startsWith(base)) {
                return baseDir + fileName;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the resolved path leaves baseDir or canonicalization throws. For example,
        // "../a.apk" becomes baseDir + "a.apk".
        return baseDir + new File(fileName).getName();
    }
}
