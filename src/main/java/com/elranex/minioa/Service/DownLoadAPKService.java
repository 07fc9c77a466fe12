/*
 * Downloads an update package over HTTP with xUtils, shows its progress in a notification, and
 * opens the system installer on the downloaded file once the download completes. The system
 * creates the service, and onCreate puts it in the foreground on API 26 and above. Each start
 * command reads the url, name and path extras and passes them to downLoad_n. The download
 * callbacks post to notification 111 through notifyMsg, while the foreground notification uses id
 * 102. getCtx lets the same code run with either an injected context or the service itself.
 */
package com.elranex.minioa.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.elranex.minioa.util.FuncUtil;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 下载apk服务
 */

public class DownLoadAPKService extends Service {
    /**
     * Set from the latest start intent; the file is saved at mApkPath followed directly by
     * mApkName.
     */
    private String mApkName;
    private String mApkPath;
    private String mUrl;
    /**
     * Only set by the one-argument constructor; when it is null, getCtx falls back to the service.
     */
    private Context ctx;
    private NotificationManager mNotificationManager ;
    private Notification mNotification ;
    /**
     * Shared by the foreground notification and the progress notifications, so both use one
     * channel.
     */
    private final String channelID="channel_loadapk_";

    public DownLoadAPKService() {
    }
    /**
     * Lets other code use the download and notification methods with an outside context; the
     * system uses the no-argument constructor, and onCreate then fills in the notification
     * manager.
     */
    public DownLoadAPKService(Context ctx) {
        this.ctx=ctx;
        this.mNotificationManager=(NotificationManager) ctx.
                getSystemService(NOTIFICATION_SERVICE);
    }

    Context  getCtx(){
        return ctx==null?this:ctx;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces any manager set by the one-argument constructor; notifyMsg and onSuccess need
        // this field to be non-null.
        mNotificationManager=(NotificationManager) this.
                getSystemService(NOTIFICATION_SERVICE);

        Log.i("loadapk", "onCreate");
        // The foreground start happens only on API 26 and above, where NotificationChannel exists;
        // on older versions the service runs as a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int icon = FuncUtil.getAppIcon();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getCtx(), channelID);

            builder.setContentText("下载更新包");
            builder.setSmallIcon(icon).setContentTitle("准备下载...");
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
            builder.setLargeIcon(bitmap);
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            mNotification = builder.build();
            // The channel is created after the notification is built, before it is shown in the
            // foreground.
            NotificationChannel channel = new NotificationChannel(channelID, "下载更新包",
                    NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
            // Id 102 differs from the progress notification's 111, so cancelling progress in
            // onSuccess does not remove this foreground notification.
            startForeground(102, mNotification);
            Log.i("loadapk", "服务启动通知");
        }
    }
    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes notification 102 together with the foreground state; below API 26 the
            // service never entered that state.
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The URL, name and path extras are stored here and the download is started with them.
        // A null intent, which the system can pass when it restarts a sticky service, is skipped.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        mUrl=intent.getStringExtra("url");
        mApkName=intent.getStringExtra("name");
        mApkPath=intent.getStringExtra("path");
        Log.i("loadapk", "路径： "+mApkPath+ mApkName);
        Log.i("loadapk", "onStartCommand");
        // Each start command begins a new download, even while an earlier one is still running.
        downLoad_n(mUrl, mApkPath, mApkName);
        return super.onStartCommand(intent, flags, startId);
    }

    private void downLoad(){
    }

    /**
     * Rebuilds and reposts notification 111 on every call, with msg1 as the title and msg2 as the
     * text.
     */
    private void notifyMsg(String msg1, String msg2, int progress) {
        Notification.Builder builder;
        int icon = FuncUtil.getAppIcon();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             builder = new Notification.Builder(getCtx(), channelID);
        } else {
             builder = new Notification.Builder(getCtx());
        }
        builder.setContentText(msg2);
        builder.setSmallIcon(icon).setContentTitle(msg1);
        Bitmap bitmap = BitmapFactory.decodeResource(getCtx().getResources(), icon);
        builder.setLargeIcon(bitmap);
        // Only a value strictly between 0 and 100 shows a determinate bar: 37 shows 37 of 100,
        // while 0 (start or failure) and 100 (done) hide the bar.
        if (progress > 0 && progress < 100)
            builder.setProgress(100, progress, false);
        else
            builder.setProgress(0, 0, false);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        // Repeated progress updates replace the notification without alerting again each time.
        builder.setOnlyAlertOnce(true);
        mNotification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelID, "下载更新包",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            mNotificationManager.createNotificationChannel(channel);
        }
        mNotificationManager.notify(111, mNotification);
    }

    private Intent getInstallIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the intent is started from a Service context rather than from an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 7.0以上通过FileProvider获取uri，并授予读取uri的权限
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                apkUri = FileProvider.getUriForFile(getCtx(), "com.elranex.minioa.fpd", file);
            } catch (Exception exception) {
                Log.e("in", exception.getMessage());
                apkUri = null;
            }
            // Lets the installer read the content URI without holding storage permission itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(file);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        Log.i("loadapk", mApkPath + mApkName);
        return intent;
    }

    public void downLoad_n(final String url, final String path, final  String fileName){
        RequestParams params = new RequestParams(url);

        // Path and name are joined with no separator, so path must end with one.
        params.setSaveFilePath(path+fileName);
        // Keeps the given file name instead of renaming the file from the server response.
        params.setAutoRename(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            // Last percentage reported for this download, so onLoading notifies only when the
            // whole percent changes.
            private int pro=0;
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                notifyMsg("更新" + FuncUtil.getAPPName(), "开始下载", 0);
                Log.i("loadapk", "download onStart");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The percentage is truncated toward zero: 512 of 2048 bytes gives 0.25, which
                // becomes 25.
                int i = (int) ((double) ((float)current / total) * 100);
                if(i==pro) return;
                pro=i;
                notifyMsg("更新" + FuncUtil.getAPPName(), "正在下载...",pro);
                Log.i("loadapk", "更新"+FuncUtil.getAPPName()+",正在下载..."+pro);
            }

            @Override
            public void onSuccess(File result) {
                notifyMsg("更新" + FuncUtil.getAPPName(), "下载完成", 100);
                // The post with 100 above hides the bar, and cancelling 111 then removes the
                // progress notification before the installer opens.
                mNotificationManager.cancel(111);
                Log.i("loadapk", "开始安装");
                // Starting an activity from here relies on the NEW_TASK flag that getInstallIntent
                // sets.
                getCtx().startActivity(getInstallIntent(result));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Progress 0 hides the bar, so the failure text with the exception message shows
                // on its own.
                notifyMsg("更新" + FuncUtil.getAPPName(), "下载失败:"+ex.getMessage(), 0);
                Log.i("loadapk", "download onFailure： "+ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
