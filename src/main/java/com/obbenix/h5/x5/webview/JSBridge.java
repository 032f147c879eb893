/*
 * Takes page requests through the single @JavascriptInterface method call, reads the "func" name
 * from its JSON argument and dispatches to a matching handler method. Most handlers pass the
 * inherited context and a callback built from the page's CompletionHandler to a singleton helper,
 * so results reach the page later and not through the return value. A few act directly: posting an
 * EventBus event, setting the status bar color, answering with device info or setting the app
 * badge. Uploads first check that the file path lies inside one of the app's shareable
 * directories. Static fields are shared with other classes; storageUrl, for example, is written by
 * WebViewTool before the bridge is registered.
 */
package com.obbenix.h5.x5.webview;

import android.graphics.Color;
import android.os.Environment;
import android.webkit.JavascriptInterface;

import com.obbenix.base.common.CheckVersion;
import com.obbenix.base.common.GlobalHelper;
import com.obbenix.base.common.file.AllPermissionObtain;
import com.obbenix.base.common.file.DownloadBlobFileJSInterface;
import com.obbenix.base.common.file.FileHelper;
import com.obbenix.base.common.file.FileObtain;
import com.obbenix.base.common.file.FileUploadObtain;
import com.obbenix.base.common.file.PermissionObtain;
import com.obbenix.base.common.file.PhotoObtain;
import com.obbenix.base.common.http.OkJs;
import com.obbenix.base.func.audio.AudioHelper;
import com.obbenix.base.func.camera.ScanQRObtain;
import com.obbenix.base.func.camera.VideoObtain;
import com.obbenix.base.func.phone.PhoneUtil;
import com.obbenix.base.server.WsHelper;
import com.obbenix.base.tool.UtilPub;
import com.obbenix.h5.push.ImObtain;
import com.obbenix.h5.push.message.SendNotifation;
import com.obbenix.h5.push.vibrator.VibratorUtil;
import com.obbenix.h5.x5.utils.ACacheUtil;
import com.obbenix.h5.x5.utils.BadgeUtil;
import com.obbenix.h5.x5.utils.ImUtil;
import com.obbenix.h5.x5.voice.VoiceObtain;
import com.obbenix.h5.x5.webview.wendu.CompletionHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setContext must run before the page calls in, because nearly every handler passes context to a
 * helper or calls methods on it.
 */
public class JSBridge extends AbsCusBridge {

    private static CompletionHandler<String> completHandler;

    /**
     * WebViewTool.init writes this only when its own storageUrl is non-empty, so otherwise an
     * earlier value stays in place.
     */
    public static String storageUrl;
    public static boolean inBackground;
    public static String token;
    // 先取 Build 值：分享冷启动时 UserSelectActivity 在 MainActivity 之前就读它们
    public static String mobileType = android.os.Build.MANUFACTURER;
    public static String brand = android.os.Build.BRAND;

    @JavascriptInterface
    public String call(Object data, CompletionHandler<Object> handler) throws Exception {
        // data must be a JSONObject, or this cast throws ClassCastException before any dispatch.
        JSONObject jsonData = (JSONObject) data;
        String jsFunc = jsonData.optString("func");
        // optString returns "" for a missing "func", never null, so the switch does not throw and
        // falls to the default branch instead.
        switch (jsFunc) {
            case "toLogin":
                //登录
                this.toLogin(jsonData, handler);
                break;
            case "callPhone":
                //拨打电话
                this.callPhone(jsonData, handler);
                break;
            case "signal":
                //与Web通信
                this.signal(data, handler);
                break;
            case "getSysInfo":
                //获取手机配置信息
                this.getSysInfo(data, handler);
                break;
            case "albumChoose":
                //图库中选择
                this.albumChoose(data, handler);
                break;
            case "fileChoose":
                //文件选择
                this.fileChoose(data, handler);
                break;
            case "fileUploadChoose":
                //文件选择
                this.fileUploadChoose(data, handler);
                break;
            case "photoAlbum":
                //拍照或者相册
                this.photoAlbum(data, handler);
                break;
            case "takePhoto":
                //拍照
                this.takePhoto(data, handler);
                break;
            case "scanQR":
                //扫码
                this.scanQR(data, handler);
                break;
            case "playAudio":
                //播放音频
                this.playAudio(data, handler);
                break;
            case "video":
                //视频
                this.video(data, handler);
                break;
            case "permission":
                //权限
                this.permission(jsonData, handler);
                break;
            case "voice":
                //录音
                this.voice(jsonData, handler);
                break;
            case "getShared":
                //js接口
                this.getShared(jsonData, handler);
                break;
            case "downLoad":
                //下载
                this.downLoad(data, handler);
                break;
            case "checkVersion":
                //检测版本，更新
                this.checkVersion(jsonData, handler);
                break;
            case "setCache":
                //设置缓存
                this.setCache(jsonData, handler);
                break;
            case "getCache":
                //加载缓存
                this.getCache(jsonData, handler);
                break;
            case "delCache":
                //删除缓存
                this.delCache(jsonData, handler);
                break;
            case "sendMessage":
                //推送
                this.sendMessage(jsonData, handler);
                break;
            case "postFile":
                //上传
                this.postFile(data, handler);
                break;
            case "postPic":
                //上传
                this.postPic(data, handler);
                break;
            case "adaptIM":
                //保存IM连接信息
                this.adaptIM(data);
                break;
            case "wsConnect":
                //WS链接
                this.wsConnect(handler);
                break;
            case "toPermission":
                //请求权限
                this.toPermission(data, handler);
                break;
            case "isPermission":
                //判断权限
                this.isPermission(jsonData, handler);
                break;
            case "downLoadFile":
                //下载消息图片
                this.downLoadFile(jsonData, handler);
                break;
            case "downLoadUrlFile":
                //下载url图片
                this.downLoadUrlFile(jsonData, handler);
                break;
            case "downLoadBase64":
                //下载Bese64图片
                this.downLoadBase64(jsonData, handler);
                break;
            case "clearMessage":
                //取消通知
                this.clearMessage(jsonData, handler);
                break;
            case "vibrator":
                //调用震动
                this.vibrator(jsonData, handler);
                break;
            case "playRingTone":
                // 播放通知铃声
                this.playRingTone(jsonData, handler);
                break;
            case "playRingToneAndVibrator":
                //播放通知铃声加震动
                this.playRingToneAndVibrator(jsonData, handler);
                break;
            case "setBadge":
                //设置角标
                this.setBadge(jsonData, handler);
                break;
            case "changeSubjectColor":
                //设置颜色
                this.changeSubjectColor(jsonData, handler);
                break;
            default:
                String msg = "没有注册当前方法";
                System.err.println(msg);
                // An unknown name is answered at once through the return value, and handler is
                // never called.
                return msg;
        }
        // Every known name returns an empty string here; any real result for it goes through
        // handler.
        return "";
    }


    //登录H5接口

    private void toLogin(JSONObject jsonObject, CompletionHandler<Object> handler) {
        ImUtil.getInstance().toLogin(context, jsonObject, this.buildCallBack(handler));
    }

    //权限

    private void permission(JSONObject jsonObject, CompletionHandler<Object> handler) {
        PermissionObtain.getInstance().permission(jsonObject, context, this.buildCallBack(handler));
    }

    //拨打电话

    private void callPhone(Object data, CompletionHandler<Object> handler) {
        PhoneUtil.getInstance().callPhone(context, data, this.buildCallBack(handler));
    }

    public void signal(Object data, CompletionHandler<Object> handler) {
        JSONObject jsonData = (JSONObject) data;
        // A missing or non-numeric eventCode becomes 0. The handler is not answered; the code only
        // reaches EventBus subscribers for WebEventMessage.
        int eventCode = jsonData.optInt("eventCode");
        //通过EventBus发送事件
        EventBus.getDefault().post(new WebEventMessage(eventCode));
    }

    /**
     * 获取手机信息
     */
    public void getSysInfo(Object data, CompletionHandler<Object> handler) {
        // The device map is turned into a JSON string and stored under "data" as text, not as a
        // nested object. For example, a map {model=X} gives isOk true, msg "" and data
        // "{\"model\":\"X\"}", so the page must parse data again.
        Map map = GlobalHelper.getSysInfo(context);
        Map<String, Object> responseData = new HashMap<>();
        responseData.put("isOk", true);
        responseData.put("msg", "");
        JSONObject object = new JSONObject(map);
        responseData.put("data", object.toString());
        doHandler(handler, responseData);
    }

    /**
     * post 异步图片上传
     */
    public void postPic(Object data, CompletionHandler<Object> handler) {
        // The callback is built before the path check. Whatever result OkJs reports goes straight
        // to the page through doHandler, and msg is dropped.
        OkJs okJs = new OkJs((result, msg) -> this.doHandler(handler, result));
        // The four control keys are removed, so only the remaining entries travel as extra upload
        // fields. For example, {type, fileUrl, postUrl, token, name} leaves just name.
        Map<String, String> dataMap = this.buildParamsMap((JSONObject) data);
        String type = dataMap.remove("type");
        String fileUrl = dataMap.remove("fileUrl");
        String postUrl = dataMap.remove("postUrl");
        // This local token shadows the static JSBridge.token, which is left unchanged.
        String token = dataMap.remove("token");
        // A path outside the shareable directories is answered with null at once, and no request
        // is made.
        if (!isShareable(fileUrl)) {
            doHandler(handler, null);
            return;
        }
        //上传图片
        okJs.postPic(type, fileUrl, postUrl, token, dataMap);
    }

    /**
     * Does the same parameter split and path check as postPic, but wraps the path in a File before
     * handing it to OkJs.postFile.
     */
    public void postFile(Object data, CompletionHandler<Object> handler) {
        OkJs okJs = new OkJs((result, msg) -> this.doHandler(handler, result));
        Map<String, String> dataMap = this.buildParamsMap((JSONObject) data);
        String type = dataMap.remove("type");
        String fileUrl = dataMap.remove("fileUrl");
        String postUrl = dataMap.remove("postUrl");
        String token = dataMap.remove("token");
        // The rejection is the same as in postPic: null goes to the page and no upload starts.
        if (!isShareable(fileUrl)) {
            doHandler(handler, null);
            return;
        }
        //上传文件
        File file = new File(fileUrl);
        okJs.postFile(file, type, postUrl, token, dataMap);
    }

    /**
     * 页面只能上传应用可分享目录（res/xml/path.xml）里的文件，应用的私有数据不外传；不能上传时页面收到 null，同上传失败
     */
    private boolean isShareable(String fileUrl) {
        // Directories are tried in order, and the first one that contains the path ends the
        // search. getExternalFilesDir can return null, and that entry is skipped. An IOException
        // from isWithin stops the whole loop, and the path counts as not shareable.
        try {
            for (File dir : new File[]{context.getFilesDir(), context.getCacheDir(),
                    Environment.getExternalStorageDirectory(), context.getExternalFilesDir(null)}) {
                if (dir != null && DownloadBlobFileJSInterface.isWithin(dir, new File(fileUrl))) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 图库
     */
    public void albumChoose(Object data, CompletionHandler<Object> handler) {
        // data is ignored; the picker gets only the context and the reply callback.
        PhotoObtain.getInstance().albumChoose(context, this.buildCallBack(handler));
    }

    public void changeSubjectColor(Object data, CompletionHandler<Object> handler) {
        JSONObject jsonData = (JSONObject) data;
        String color = jsonData.optString("color");
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for an unknown color. The page gets no reply in either case.
        context.getWindow().setStatusBarColor(Color.parseColor(color));
    }

    public void adaptIM(Object data) {
        JSONObject jsonData = (JSONObject) data;
        String accessToken = jsonData.optString("accessToken");
        String timestamp = jsonData.optString("timestamp");
        String userId = jsonData.optString("userId");
        String userName = jsonData.optString("userName");
        // Absent keys are stored as empty strings, since optString returns "" for them; nothing is
        // sent back to the page.
        WsHelper.save(userId, userName, accessToken, timestamp);
    }

    /**
     * 建立WS链接
     */
    public void wsConnect(CompletionHandler<Object> handler) {
        // Uses buildKeepAliveCallBack rather than buildCallBack, the same choice voice makes for
        // its repeated replies.
        WsHelper.connect(this.buildKeepAliveCallBack(handler));
    }

    public void toPermission(Object data, CompletionHandler<Object> handler) {
        AllPermissionObtain.getInstance().toPermission(data, context, this.buildCallBack(handler));
    }

    private void isPermission(JSONObject jsonObject, CompletionHandler<Object> handler) {
        // Takes the same arguments as toPermission but goes through isAllPermission on the same
        // helper.
        AllPermissionObtain.getInstance().isAllPermission(jsonObject, context, this.buildCallBack(handler));
    }

    /**
     * 拍照或相册
     */
    public void photoAlbum(Object data, CompletionHandler<Object> handler) {
        PhotoObtain.getInstance().photoAlbum(data, context, this.buildCallBack(handler));
    }

    public void takePhoto(Object data, CompletionHandler<Object> handler) {
        PhotoObtain.getInstance().takePhoto(data, context, this.buildCallBack(handler));
    }

    /**
     * 文件选择
     */
    public void fileChoose(Object data, CompletionHandler<Object> handler) {
        FileObtain.getInstance().fileChoose(data, context, this.buildCallBack(handler));
    }

    public void fileUploadChoose(Object data, CompletionHandler<Object> handler) {
        FileUploadObtain.getInstance().fileChoose(data, context, this.buildCallBack(handler));
    }

    /**
     * 扫一扫
     */
    public void scanQR(Object data, CompletionHandler<Object> handler) {
        // data is ignored; only the context and the reply callback reach the scanner.
        ScanQRObtain.getInstance().scanQR(context, this.buildCallBack(handler));
    }

    /**
     * 音频播放
     */

    public void playAudio(Object data, CompletionHandler<Object> handler) {
        // Neither data nor handler is used, so the page gets no reply to this request.
        AudioHelper.play(1, 2, 3, context);
    }

    /**
     * 视频
     */

    public void video(Object data, CompletionHandler<Object> handler) {
        VideoObtain.getInstance().video(context, this.buildCallBack(handler), data);
    }

    public void voice(Object data, CompletionHandler<Object> handler) {
        // 录音中不断回传分贝值，回调须保持
        VoiceObtain.getInstance().voice(context, this.buildKeepAliveCallBack(handler), data);
    }

    public void getShared(Object data, CompletionHandler<Object> handler) {
        // Initializes ImObtain with the reply callback; data is ignored.
        ImObtain.getInstance().init(context, this.buildCallBack(handler));
    }
    /**
     * 存储
     */

    public void setCache(Object data, CompletionHandler<Object> handler) {
        // setCache, getCache and delCache all pass the whole request object unchanged to
        // ACacheUtil, along with a reply callback.
        ACacheUtil.getInstance().setCache(context, data, this.buildCallBack(handler));
    }

    public void getCache(Object data, CompletionHandler<Object> handler) {
        ACacheUtil.getInstance().getCache(context, data, this.buildCallBack(handler));
    }

    public void delCache(Object data, CompletionHandler<Object> handler) {
        ACacheUtil.getInstance().delCache(context, data, this.buildCallBack(handler));
    }

    /**
     * 下载
     */
    public void downLoad(Object data, CompletionHandler<Object> handler) {
        JSONObject jsonData = (JSONObject) data;
        String url = jsonData.optString("url");
        // An empty or missing url ends the call silently, and nothing reaches the page.
        if (UtilPub.isEmpty(url))
            return;
        FileHelper.downLoad(url, context);
    }

    /**
     * 下载url图片
     */
    public void downLoadUrlFile(Object data, CompletionHandler<Object> handler) {
        // Passes the raw request object on and sends no reply through handler.
        FileHelper.downLoadUrlFile(data, context);
    }

    /**
     * 下载base64图片
     */
    public void downLoadBase64(Object data, CompletionHandler<Object> handler) {
        JSONObject jsonData = (JSONObject) data;
        String base64 = jsonData.optString("base64");
        String fileName = jsonData.optString("fileName");
        String userId = jsonData.optString("userId");
        // Absent keys become empty strings. The same context fills both constructor arguments of
        // the helper.
        new DownloadBlobFileJSInterface(context, context).getBase64FromBlobData(base64, fileName, userId);
    }

    /**
     * 检查最新版本
     */
    public void checkVersion(Object data, CompletionHandler<Object> handler) throws Exception {
        // Declared to throw Exception, so a failure here propagates out of call to the bridge
        // caller.
        CheckVersion.getInstance().init(context, this.buildCallBack(handler));
    }

    /**
     * 推送
     */
    public void sendMessage(Object data, CompletionHandler<Object> handler) {
        //发送消息通知到通知栏
        SendNotifation.getInstance().send(context, this.buildCallBack(handler), data);
    }

    public void clearMessage(Object data, CompletionHandler<Object> handler) {
        //清除消息通知
        SendNotifation.getInstance().clearMessage(context);
    }

    public void downLoadFile(Object data, CompletionHandler<Object> handler) {
        JSONObject jsonData = (JSONObject) data;
        String url = jsonData.optString("url");
        String userId = jsonData.optString("userId");
        // showAlert defaults to false when absent. The download starts only for a non-empty url;
        // otherwise the call does nothing.
        boolean showAlert = jsonData.optBoolean("showAlert", false);
        if (UtilPub.isNotEmpty(url)) {
            FileHelper.downPciture(url, userId, context, showAlert);
        }
    }

    /**
     * 调用震动
     */
    public void vibrator(Object data, CompletionHandler<Object> handler) {
        VibratorUtil.getInstance().vibrator(context);
    }

    public void playRingTone(Object data, CompletionHandler<Object> handler) {
        VibratorUtil.getInstance().playRingTone(context);
    }

    public void playRingToneAndVibrator(Object data, CompletionHandler<Object> handler) {
        // Vibration is started before the ring tone, and both use the same context.
        VibratorUtil.getInstance().vibrator(context);
        VibratorUtil.getInstance().playRingTone(context);
    }

    /**
     * 设置角标
     */
    public void setBadge(Object data, CompletionHandler<Object> handler) {
        JSONObject object = new JSONObject();
        JSONObject jsonData = (JSONObject) data;
        // optInt gives 0 when "arguments" is absent or not numeric, so a missing count asks for a
        // badge of 0. badgeType defaults to 0 in the same way.
        Integer badge = jsonData.optInt("arguments");
        Integer badgeType = jsonData.optInt("badgeType");
        if (badge == null) {
            try {
                object.put("message", "badge is null,Set default 0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!(badge instanceof Integer)) {
            try {
                object.put("message", "badge type must be Integer");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            int badgeCount = badge;
            Integer cusBadgeType = badgeType == null ? 0 : badgeType;
            // The badge is set only when the manufacturer string read from Build at class load is
            // non-empty.
            if (mobileType != null && mobileType.length() > 0) {
                BadgeUtil.getInstance().setBadgeCount(context, badgeCount, -1, null, cusBadgeType);
            }
        }
    }

}
