/*
 * Checks whether a newer app build is published by reading a remote YAML manifest line by line,
 * taking the value of its "version" line and comparing it with Constant.VERSION_NAME. init does
 * the network read on the calling thread, then reports through callBackJS, which wraps the result
 * in a map for the stored JFunction. compareVersions is a static numeric comparison of dotted
 * version strings that also works on its own.
 */
package com.obbenix.base.common;

import android.text.TextUtils;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.pub.JFunction;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class CheckVersion {

    private BaseActivity activity;
    /**
     * Created eagerly; each init call overwrites activity and callback, so the single instance
     * keeps only the latest caller's.
     */
    private static CheckVersion instance = new CheckVersion();
    private JFunction callback;

    private CheckVersion() {

    }
    public static CheckVersion getInstance(){
        return instance;
    }


    /**
     * 初始化：获取远程版本信息并与本地版本比较
     */
    public boolean init(BaseActivity activity,JFunction callback) throws Exception {
        this.activity = activity;
        this.callback = callback;
        String localPackage = Constant.VERSION_NAME;//本地当前版本
        String updatePackage;//更新版本
        boolean succ = false;

        String appId = activity.getPackageName();
        // The test manifest is chosen only when the package name exactly matches the test build's
        // id; every other package reads the production manifest.
        String path = appId.equals("com.jgxxzx.testzzeyt1")?"https://test.vendor-one.example:27003/files/apk/latest.yml":"https://vendor-one.example:27003/files/apk/latest.yml";
        URL url = new URL(path);
        // Connection failures propagate out of init as exceptions, and in that case no callback is
        // sent.
        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("version")) {
                    // Skips the 9 characters of "version: ", so "version: 1.2.3" yields "1.2.3";
                    // if several lines start with "version", the last one decides.
                    updatePackage  = line.substring(9,line.length());
                    succ = compareVersions(updatePackage,localPackage);
                }
                System.err.println(line);
            }
        } finally {
            // Closing the reader also releases the connection, whether or not reading failed.
            reader.close();
        }
        // Reached only when reading finished without an exception; the map sent is isOk = succ,
        // msg = "", data = "true".
        callBackJS(succ,"","true");
        return succ;
    }

    /**
     * 版本比较：
     * 判断新版本的版本号是否大于旧版本。
     * 这里可以是两个纯数字的版本号比较 比如 1、1.1、1.1.1
     *
     * @param version_new 新版本号
     * @param version_old 旧版本号
     * @return true 新版本号大， 表示有新的版本 false 旧版本号大 或者相等，表示无版本更新。
     */
    public static boolean compareVersions(String version_new, String version_old) {
        if (TextUtils.equals(version_new, "") || TextUtils.equals(version_old, "")) {
            return false;
        }

        // Every part must parse as an int, otherwise parseInt throws NumberFormatException out of
        // this method and out of init.
        String[] initialVersionArray = version_new.split("\\.");//参与比较的版本号--->1.0.1.1
        String[] currentVersionArray = version_old.split("\\.");//原版本号       ---->1.1.1
        // With equal lengths the first differing part decides, e.g. 1.2.3 vs 1.2.2 is true at the
        // third part; identical strings fall through to false.
        if (initialVersionArray.length == currentVersionArray.length) {
            int length = initialVersionArray.length;
            for (int i = 0; i < length; i++) {
                int initialVersioNum = Integer.parseInt(initialVersionArray[i]);
                int currentVersioNum = Integer.parseInt(currentVersionArray[i]);
                if (initialVersioNum > currentVersioNum) {//需要更新
                    return true;
                } else if (initialVersioNum < currentVersioNum) {//不需要更新
                    return false;
                }
            }
        } else if (initialVersionArray.length > currentVersionArray.length) {

            // When the new version has more parts, the shared parts are compared first, and if
            // they are all equal the extra parts decide.
            int currentSize = currentVersionArray.length;
            for (int i = 0; i < currentSize; i++) {
                int initialVersioNum = Integer.parseInt(initialVersionArray[i]);
                int currentVersioNum = Integer.parseInt(currentVersionArray[i]);
                if (initialVersioNum > currentVersioNum) {//需要更新
                    return true;
                } else if (initialVersioNum < currentVersioNum) {//不需要更新
                    return false;
                } else if (initialVersioNum == currentVersioNum) {
                    if (i == currentVersionArray.length - 1) {
                        // 检查新版本号多出的部分是否全为0
                        for (int j = i + 1; j < initialVersionArray.length; j++) {
                            if (Integer.parseInt(initialVersionArray[j]) == 0) {
                                if (j == initialVersionArray.length - 1) {
                                    return false;
                                }
                                continue;
                            } else {
                                return true;
                            }
                        }
                        return true;
                    }
                }
            }

        } else {

            //初次参与比较版本号<当前版本号
            int currentSize = initialVersionArray.length;
            // When the new version has fewer parts, only a larger shared part makes it newer, e.g.
            // 1.3 vs 1.2.5 is true, but 1.2 vs 1.2.1 is false once its last part matches.
            for (int i = 0; i < currentSize; i++) {
                int initialVersioNum = Integer.parseInt(initialVersionArray[i]);
                int currentVersioNum = Integer.parseInt(currentVersionArray[i]);
                if (initialVersioNum > currentVersioNum) {//需要更新
                    return true;
                } else if (initialVersioNum < currentVersioNum) {//不需要更新
                    return false;
                } else if (initialVersioNum == currentVersioNum) {
                    if (initialVersionArray.length == 1) {
                        return false;
                    } else {
                        if (i == initialVersionArray.length - 1) {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * callback must already have been set by init, since apply is called on it directly.
     */
    void callBackJS(boolean isOk,String errMsg,String values){
        Map map = new HashMap();
        map.put("isOk",isOk);
        map.put("msg",errMsg);
        map.put("data",values);
        callback.apply(map);
    }

}
