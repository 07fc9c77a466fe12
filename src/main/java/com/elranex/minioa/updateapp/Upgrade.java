/*
 * Checks a remote XML update feed for a newer app version and, if the user agrees, hands off an
 * APK download. doUpgrade fetches the feed asynchronously through xUtils, parses it, keeps the
 * last entry in the shared field data and compares its version with the app_version resource. A
 * newer version opens a confirm dialog; otherwise a toast appears only when isShowMsg is true. The
 * dialog's confirm button reads data, which onSuccess sets just before calling showDiag, and posts
 * a download Intent on the EventBus instead of starting the service directly.
 */
package com.elranex.minioa.updateapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.Service.DownLoadAPKService;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.PropertiesUtil;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Upgrade {

    Context activity = null;
    ProgressDialog m_Dialog;
    UpdateAppInfoData data;
    NumberFormat num = NumberFormat.getPercentInstance();
    public boolean isUpdate = false;

    public Upgrade(Context activity) {
        this.activity = activity;
    }

    public void doUpgrade(boolean isShowMsg) {
        checkNetworkInfo();
        // A missing or empty "update" property falls back to the built-in feed URL.
        String url = PropertiesUtil.getValue("update");
        if (url == null || url.length() == 0)
            url = "https://m.updates.example/setup/deploy-android-u.xml";
        RequestParams p = new RequestParams(url);
        p.setAutoResume(false);// 关闭断点续传
        x.http().get(p, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // A null or empty parse result ends the check silently, with no dialog and no
                // toast.
                List<UpdateAppInfoData> xmls = ParserUpdateInfoXML.readXML(result);
                if (xmls == null) {
                    return;
                }
                if (xmls.size() == 0)
                    return;
                // Only the last entry of the feed is considered.
                data = xmls.get(xmls.size() - 1);
                boolean isupdate = CheckVersion(activity.getResources().getString(R.string.app_version), data.getVersion());
                if (isupdate) {
                    showDiag(data.getDescription(), data.getVersion());
                } else {
                    if (isShowMsg) {
                        UIHelper.ToastMessage(activity, "已经是最新版本");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /*
     * 版本号比较 参数服务器的版本号
     */
    private boolean CheckVersion(String old, String newv) {
        // Segments are compared numerically from left to right, driven by old's segment count; for
        // example "1.2.10" against "1.3" ties at 1 and then returns true at 2 < 3. A missing or
        // non-numeric segment leaves the value at 0: "1.2.1" against "1.2" compares 1 with 0 and
        // returns false. Equal versions return false.
        String[] oldarr = old.split("\\.");
        String[] newarr = newv.split("\\.");
        for (int i = 0; i < oldarr.length; i++) {
            int o = 0, n = 0;
            try {
                o = Integer.parseInt(oldarr[i]);
                n = Integer.parseInt(newarr[i]);
            } catch (Exception exx) {
            }
            if (n > o)
                return true;
            if (n < o)
                return false;
        }
        return false;
    }

    protected void showDiag(String desc, final String version) {
        String network = checkNetworkInfo();
        // Literal backslash-n sequences in the feed description become real line breaks; the
        // current network label is put into the message.
        desc = "新版本号：" + version + "\n当前网络：" + network + "\n更新内容：\n" + desc.replace("\\n", "\n");
        DialogInterface.OnClickListener onclick = new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                Log.i("loadapk", "开始下载...");
                UIHelper.ToastMessage(activity, "开始下载...");
                // The file name is the English app name plus the server version, so each version
                // gets its own APK name.
                String apkName = FuncUtil.getAPPNameEn() + version + ".apk";
                Intent DownLoadFileIntent=new Intent(activity, DownLoadAPKService.class);
                DownLoadFileIntent.putExtra("url", data.getUrl());
                // getDownloadDir also deletes an existing APK of the same name; its result has no
                // trailing slash, so one is added here.
                DownLoadFileIntent.putExtra("path", getDownloadDir(apkName)+"/");
                DownLoadFileIntent.putExtra("name", apkName);
                // The intent is sent as the payload of a BusMessage tagged "ACTIOIN_DownLoadFile"
                // rather than being started in this class.
                EventBus.getDefault().post(new BusMessage("ACTIOIN_DownLoadFile",DownLoadFileIntent));
            }
        };
        new AlertDialog.Builder(activity).setTitle("发现新版本").setMessage(desc).setPositiveButton("立即升级", onclick).setNegativeButton("暂不升级", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    public String getDownloadDir(String apkName) {
        // The directory is the base download directory plus minioa/downloads.
        String cacheDir = String.format ("%s/%s/%s", FileUtil.GetDownDir(), "minioa", "downloads");
        File cacheDirFile = new File(cacheDir);
        // If the directory exists, a stale file with this APK name is removed so the download
        // starts fresh; otherwise the whole directory path is created.
        if(cacheDirFile.exists() && cacheDirFile.isDirectory())
        {
            File file = new File(cacheDir + "/"+apkName);
            Log.i("loadapk", "文件：" + file.getAbsolutePath());
            Log.i("loadapk", file.exists() ? "存在" : "不存在");
            if(file.exists())
            {
                file.delete();
            }
        }
        else
        {
            cacheDirFile.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Returns a display label for the current connection type, used in the update dialog.
     */
    private String checkNetworkInfo() {
        ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State mobile = null;
        try {
            // getNetworkInfo can return null for a network type the device lacks; the resulting
            // exception is caught and the state stays null.
            mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // wifi
        NetworkInfo.State wifi = null;
        try {
            wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Wi-Fi wins whenever it is connected, even if mobile is too. The mobile label needs Wi-Fi
        // absent or DISCONNECTED, and intermediate states such as CONNECTING fall through to the
        // unknown label.
        if (wifi != null && wifi.toString().equals("CONNECTED"))
            return "WIFI";
        else if ((wifi == null || wifi.toString().equals("DISCONNECTED")) && (mobile != null && mobile.toString().equals("CONNECTED"))) {
            return "3G/4G";
        } else if ((wifi == null || wifi.toString().equals("DISCONNECTED")) && (mobile == null || mobile.toString().equals("DISCONNECTED"))) {
            return "无网络";
        }
        return "未知";
    }
}
