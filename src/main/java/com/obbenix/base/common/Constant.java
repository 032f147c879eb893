/*
 * Holds app-wide mutable settings as static fields. buildURL parses a server address with
 * getServerDesc, rebuilds the base and upload URLs with getServerUrl, stores them, and posts a
 * BuildURLEvnet on the default EventBus so that listeners learn the new host. ServerParam is a
 * registry of named parameters with defaults that register themselves when created. loadParam
 * overwrites their values from a Gson JsonObject, and some pass incoming values through a
 * ValueFormatter that picks this app's entry from a JSON object.
 */
package com.obbenix.base.common;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obbenix.base.common.ws.file.WsTransManager;
import com.obbenix.base.pub.BaseApplication;
import com.obbenix.base.tool.UtilPub;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 常量
 */

public class Constant {

    public static String SERVER_IP;
    public static int SERVER_PORT = 0;
    public static String SERVER_ROOT_PATH;

    public static String HOST_URL;
    public static String UPLOAD_URL;

    public static boolean isDev = false;
    public static String devServerUrl = "192.168.0.1:8080/app";
    public static String backGroundColor = "#0A3EC0";
    public static final long CONNECT_SECONDS = 0l;
    public static final long READ_SECONDS = 0l;
    public static final long WRITE_SECONDS = 0l;
    /**
     * Read by CheckVersion as the local version; it stays null until something assigns it.
     */
    public static String VERSION_NAME;
    public static int VERSION_CODE;

    public static boolean isAdmin = false;
    public static String _skvalue = "";

    public final static String UPLOAD = "upload";
    public final static String URL_UPIMAGE = "/attach/upload.do";
    public static final String PIC_PATH = "YWT_PIC_ATTACH/";
    public static final String SC = "sc";
    public static final String PATH = "path";
    public static final String META = "meta";
    public static final String TYPE = "type";

    public static final String SK_DEV_SERVER_URL = "devServerUrl";
    public static final String SK_IS_FIRST = "isFirst";
    public static final String EVENT_BACK_THIS = "EVENT_BACK_THIS";
    public static final String EVENT_THIS_BACK = "EVENT_THIS_BACK";
    public static final String EVENT_HOME_BACK = "EVENT_HOME_BACK";

    public static final String FILE_PATH = "file_path";
    public static final String _SK = "_sk";
    public static final String CT = "_ct";

    /**
     * Built during class initialization, so the first use of any Constant member constructs it.
     */
    public static WsTransManager wsTransManager = new WsTransManager("/sjim/files");

    public static void buildURL(String serverUrl) {
        ServerDesc desc = Constant.getServerDesc(serverUrl);

        Constant.SERVER_IP = desc.ip;
        Constant.SERVER_PORT = desc.port;
        Constant.SERVER_ROOT_PATH = desc.path;

        Constant.HOST_URL = Constant.getServerUrl(desc);
        Constant.UPLOAD_URL = Constant.HOST_URL + Constant.URL_UPIMAGE;
        EventBus.getDefault().post(new ConstantEvent.BuildURLEvnet(Constant.HOST_URL));
    }

    //得到根据host生成的服务器全路径url
    public static String getServerUrl(ServerDesc desc) {
        return getServerUrl(desc, true);
    }

    public static String getServerUrl(ServerDesc desc, boolean isFullUrl) {
        String url = desc.ip + ":" + desc.port;
        // A path without a leading "/" gets one, so "app" and "/app" give the same URL; a path
        // UtilPub.isEmpty deems empty adds nothing.
        if (!UtilPub.isEmpty(desc.path)) {
            if (desc.path.startsWith("/"))
                url += desc.path;
            else
                url += ("/" + desc.path);
        }
        // With isFullUrl false the result has no scheme, e.g. "host:9000/app".
        if (isFullUrl)
            url = "http://" + url;//目前暂定为http的协议头

        return url;
    }

    public static ServerDesc getServerDesc(String serverUrl) {
        ServerDesc desc = new ServerDesc();
        try {
            // Strings already starting with "http" are left as given; the rest get a scheme so the
            // URL parser accepts them.
            if (!serverUrl.startsWith("http")) {
                serverUrl = "http://" + serverUrl;
            }
            URL url = new URL(serverUrl);
            desc.ip = url.getHost();

            int port = url.getPort();
            // getPort returns -1 when no port is written, so the scheme's default is used instead,
            // e.g. 80 for an http address.
            desc.port = port < 0 ? url.getDefaultPort() : port;

            desc.path = url.getPath();

        } catch (Exception e) {
            // A null or malformed address throws before any field is set, so the returned desc
            // keeps ip "", port 0 and path "".
            e.printStackTrace();
        }

        return desc;
    }

    public static class ServerDesc {
        public String ip = "";
        public int port;
        public String path = "";

        public ServerDesc() {
        }

        public ServerDesc(String ip, int port, String path) {
            this.ip = ip;
            this.port = port;
            this.path = path;
        }

        public String getAppName() {
            // A single path segment loses its leading slash, e.g. "/app" splits into "" and "app"
            // and gives "app"; deeper paths such as "/a/b" split into three parts and come back
            // unchanged.
            if (this.path.startsWith("/") && this.path.split("/").length < 3)
                return this.path.substring(1, this.path.length());
            else
                return this.path;
        }
    }

    public static class ServerParam {
        private String name;
        private String value;
        private ValueFormatter formatter = null;//当值有特定的参数 自行实现这个方法改变后返回即可

        /**
         * Must stay declared above the constants below: static fields initialize in source order,
         * and each constructor adds to this list, which would otherwise still be null.
         */
        private static List<ServerParam> params = new ArrayList<>();

        public static final ServerParam PRINT_DELAY_SEC = new ServerParam("PRINT_DELAY_SEC", "0");//打印间隔
        public static final ServerParam PUB_KEY = new ServerParam("PUB_KEY", "");
        public static final ServerParam SERVER_START_MILLI = new ServerParam("SERVER_START_MILLI", "");

        /**
         * Parses the value as a JSON object keyed by the last dot-separated segment of the app id,
         * e.g. app id "x.y.demo" reads key "demo"; if parsing or lookup throws, the value is kept
         * as given, and a missing key gives null.
         */
        public static final ServerParam SERVER_VERSION_NAME = new ServerParam("SERVER_VERSION_NAME", "", new ValueFormatter() {
            @Override
            public String format(String value) {
                try {
                    JSONObject valueObj = JSONObject.parseObject(value);
                    String appId = BaseApplication.getApplication().getAppId();
                    value = valueObj.getString(appId.substring((appId.lastIndexOf(".") + 1)));
                } catch (Exception e) {

                }
                return value;
            }
        });
        public static final ServerParam SERVER_VERSION_CODE = new ServerParam("SERVER_VERSION_CODE", "", new ValueFormatter() {
            @Override
            public String format(String value) {
                try {
                    JSONObject valueObj = JSONObject.parseObject(value);
                    String appId = BaseApplication.getApplication().getAppId();
                    value = valueObj.getString(appId.substring((appId.lastIndexOf(".") + 1)));
                } catch (Exception e) {

                }
                return value;
            }
        });
        public static final ServerParam PARAM_DOWNLOAD_PATH = new ServerParam("PARAM_DOWNLOAD_PATH", "", new ValueFormatter() {
            @Override
            public String format(String value) {
                try {
                    JSONObject valueObj = JSONObject.parseObject(value);
                    String appId = BaseApplication.getApplication().getAppId();
                    value = valueObj.getString(appId.substring((appId.lastIndexOf(".") + 1)));
                } catch (Exception e) {

                }
                return value;
            }
        });

        public static final ServerParam HTTP_TIME_OUT = new ServerParam("HTTP_TIME_OUT", "");

        private ServerParam(String name, String value) {
            this.name = name;
            this.value = value;
            // Defaults passed here bypass any formatter, and every instance, including ones made
            // through the public constructor, joins params for loadParam.
            this.params.add(this);
        }

        public ServerParam(String name, String value, ValueFormatter formatter) {
            this.name = name;//先给名称
            // Set before modifyValue so that the default value also goes through the formatter.
            this.formatter = formatter;
            modifyValue(value);
            this.params.add(this);
        }

        public void modifyValue(String value) {
            if (formatter != null) {
                this.value = formatter.format(value);
            } else {
                this.value = value;
            }
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        /**
         * Non-numeric text or null gives 0, e.g. "abc" gives 0 and "15" gives 15.
         */
        public int getValueAsInt() {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                return 0;
            }
        }

        public static void loadParam(JsonObject jsonObject, ServerParam... sps) {
            // Calling with no parameters loads every registered ServerParam.
            if (sps.length == 0)
                sps = params.toArray(new ServerParam[0]);

            for (ServerParam sp : sps) {
                String name = sp.getName();
                JsonElement jElement = jsonObject.get(name);
                // Absent keys and values that UtilPub.isNotEmpty rejects keep the current value;
                // getAsString on a non-primitive value can throw, and that is not caught here.
                if (jElement == null || !UtilPub.isNotEmpty(jElement.getAsString()))
                    continue;
                sp.modifyValue(jsonObject.get(name).getAsString());
            }
        }

        public interface ValueFormatter {
            String format(String value);
        }
    }
}
