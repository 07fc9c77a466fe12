/*
 * Static helpers for team images and sharing text. updateTeamLogo either sends a photo path
 * straight to MiniOAAPI.SetLogo or first decodes it, applies its EXIF rotation with getRotate and
 * rotateBitmap, compresses it to a temporary file, uploads it, and sets the returned server path
 * as the logo. The share methods build ACTION_SEND text/plain intents and start them through a
 * chooser. shareTeamIntent with a parent view picks the installed targets matching two package
 * substrings; it shares directly when one is found and opens createGroupManagerPop to choose when
 * both are. If the chooser cannot be launched, the methods show a toast.
 */
package com.elranex.minioa.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Parcelable;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.widget.choosephotos.ReadImageThumbnail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GroupUtil {
    /**
     * Returns the rotation for the file's EXIF orientation as given by
     * ReadImageThumbnail.getDigree, or 0 when the file's EXIF data cannot be read.
     */
    public static int getRotate(String filepath) {
        int digree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            exif = null;
        }
        if (exif != null) {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            digree = ReadImageThumbnail.getDigree(ori);
        }
        return digree;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate){
        // A zero rotation returns the same Bitmap object; otherwise a new bitmap is created.
        if(rotate==0) return bitmap;
        Matrix m = new Matrix();
        m.postScale(1,1);
        // setRotate replaces the whole matrix, so the preceding postScale has no effect on the
        // result.
        m.setRotate(rotate);

        // The source rectangle starts at 0,0 and leaves out the last column and the last two rows
        // of the input.
        int width = bitmap.getWidth()-1;
        int height = bitmap.getHeight()-2;
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width,height, m, true);
        return  bitmap;
    }

    /**
     * Returns null when teamid is negative, photoPath is null or empty, or any exception occurs in
     * the upload or SetLogo call; otherwise it returns the SetLogo response.
     */
    public static JSON updateTeamLogo(Context context, int teamid, String photoPath,boolean directUp) {
        JSON json = null;
        if(teamid>=0&&!StringUtils.IsNullOrEmpty(photoPath)){
        if(directUp){
            try{
                // Passes the local path as is, with no resizing, rotation or upload.
                json  = MiniOAAPI.SetLogo(teamid,photoPath);
            }catch (Exception e){

            }
            return  json;
        }else{
            // The values at keys 0 and 1 of the returned array are passed to readBitMap as its two
            // size arguments.
            SparseIntArray countWH = ImgUtil.countWH(photoPath);

            Bitmap bitpam = ImgUtil.readBitMap(context, photoPath, countWH.get(0), countWH.get(1));
            //自动旋转
            int degree = getRotate(photoPath);
            bitpam = rotateBitmap(bitpam,degree);

            // A random UUID name keeps concurrent calls from overwriting each other's temporary
            // file.
            String guid = UUID.randomUUID().toString();
            String storageDir = FileUtil.GetStorageDir();

            File out = new File(storageDir+"/weiguan/cache/");

            //随机文件名,用完即删
            File file = new File(out.getPath()+"/"+guid+".jpg");
            // Compresses at quality 70 into storageDir/weiguan/cache/<uuid>.jpg before uploading.
            ImgUtil.saveBitmap2file(bitpam, 70, file);

            //上传图片后设置为群标志
            try{
                // The server URL is the configured host value concatenated directly with the
                // imgUpFunction value.
                String newServerPath = FileUtil.uploadToServer(file.getPath(), PropertiesUtil.getValue("host")+PropertiesUtil.getValue("imgUpFunction"));
                json  = MiniOAAPI.SetLogo(teamid,newServerPath);
            }catch (Exception e){

            }
            // Runs whether or not the upload succeeded, since exceptions above are caught and
            // ignored.
            file.delete();
        }
        }
        return  json;
    }



    /**
     * Offers every app that accepts plain text, with tips as the chooser title.
     */
    public static void shareTeamIntent2All(Context context, String masseage, String tips){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, masseage);

        Intent chooserIntent = Intent.createChooser(share, tips);

        if (null == chooserIntent)
            return;
        try {
            context.startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            // Reached when no activity can handle the chooser intent; the user sees a toast
            // instead of an exception.
            Toast.makeText(context, "Can't find share component to share",
                    Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * The loop stops at the first package containing "com.tencent.mm", so matches listed after it
     * are never recorded. For example, the order [mobileqq, mm] fills both variables and opens the
     * popup, while [mm, mobileqq] leaves qqpkg empty and shares straight to wechatPkg.
     */
    public static void shareTeamIntent(Context context, View parent,String masseage,String tips) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> resInfo = manager.queryIntentActivities(share, 0);
        if (resInfo.isEmpty()) {
            return;
        }
        List<String> list = new ArrayList<String>();
        String wechatPkg = "";
        String qqpkg = "";

        // 找到微信后即停止查找
        for (ResolveInfo info : resInfo) {
            String packageName = info.activityInfo.packageName;
            if (packageName.contains("com.tencent.mm")) {
                // Skips packages already added, since several activities of one package can
                // resolve the same intent.
                if (!list.contains(packageName)) {
                    list.add(packageName);
                    wechatPkg = packageName;
                    break;
                }
            } else if (packageName.contains("tencent.mobileqq") && !list.contains(packageName)) {
                list.add(packageName);
                qqpkg = packageName;
            }
        }




        if (wechatPkg.isEmpty() && qqpkg.isEmpty()) {


            UIHelper.ToastMessage(context, "没有安装QQ或者微信");
            return;
        }

        // With both found, the user picks in a popup; with one found, sharing goes straight to
        // that package.
        if (!wechatPkg.isEmpty() && !qqpkg.isEmpty() ) {
            GroupUtil.createGroupManagerPop(context, parent, wechatPkg,qqpkg,masseage,tips);
        }else if(!wechatPkg.isEmpty()&&qqpkg.isEmpty()){
            GroupUtil.share2App(context, wechatPkg,masseage,tips);
        }else {
            GroupUtil.share2App(context, qqpkg,masseage,tips);
        }
    }
    /**
     * Builds one package-bound intent per distinct matching package. The first becomes the
     * chooser's target and the rest become EXTRA_INITIAL_INTENTS, so three matches give one target
     * plus two initial intents.
     */
    public static void shareTeamIntent(Context context,String masseage,String tips){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> resInfo = manager.queryIntentActivities(share, 0);
        if(resInfo.isEmpty()) {
            return;
        }

        List<String> list = new ArrayList<String>();
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        for (ResolveInfo info: resInfo){
            String packageName = info.activityInfo.packageName;

            if (packageName.contains("com.tencent.mm") || packageName.contains("tencent.mobileqq"))
            {
                if(list.contains(packageName)) continue;
                list.add(packageName);
                Intent targeted = new Intent(android.content.Intent.ACTION_SEND);
                targeted.setType("text/plain");
                targeted.putExtra(Intent.EXTRA_TEXT, masseage);
                targeted.setPackage(packageName);
                targetedShareIntents.add(targeted);
            }
        }
        // Returns silently when no matching package is installed; unlike the overload above, this
        // one shows no toast.
        if(targetedShareIntents.size()==0){
            return;
        }
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), tips);
        if(null == chooserIntent)
            return;
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        try {
            context.startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Can't find sharecomponent to share",
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Restricts the chooser to the given package. After remove(0) the list is empty, so
     * EXTRA_INITIAL_INTENTS carries an empty array.
     */
    public static void share2App(Context context, String packagename,String masseage,String tips){
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent targeted = new Intent(android.content.Intent.ACTION_SEND);
        targeted.setType("text/plain");
        targeted.putExtra(Intent.EXTRA_TEXT, masseage);
        targeted.setPackage(packagename);
        targetedShareIntents.add(targeted);
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), tips);
        if(null == chooserIntent)
            return;
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        try {
            context.startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Can't find sharecomponent to share",
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows a full-screen focusable popup over parent. Each of the two entries dismisses it and
     * calls share2App with the package stored in its tag, and the back key also dismisses it.
     */
    public static void createGroupManagerPop(final Context ctx, View parent, final String wechatPkg,final String qqPkg,final String masseage,final String tips){
        LinearLayout outerLayout = (LinearLayout)View.inflate(ctx, R.layout.share_team_toapp_pop, null);
        final PopupWindow popupWindow = new PopupWindow(outerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        outerLayout.setFocusable(true);
        outerLayout.setFocusableInTouchMode(true);
        outerLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the back key so it closes only the popup and not the underlying screen.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        TextView wx = (TextView)outerLayout.findViewById(R.id.wx);
        // Each entry carries its package in its view tag, so the shared click path reads the
        // package from v rather than from the captured variables.
        wx.setTag(wechatPkg);
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                String pkg = (String) v.getTag();
                share2App(ctx, pkg,masseage,tips);
                return;
            }
        });

        TextView qq = (TextView)outerLayout.findViewById(R.id.qq);
        qq.setTag(qqPkg);
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                String pkg = (String) v.getTag();
                share2App(ctx, pkg,masseage,tips);
                return;
            }
        });

        // Any touch reaching the outer layout dismisses the popup; returning false lets the event
        // continue to other handlers.
        outerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.popupwindow_fade);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * The chooser is built from tencentIntent, which is bound to an explicit component, and
     * receives an empty EXTRA_INITIAL_INTENTS array.
     */
    public static void share(Context context,String masseage,String tips) {

        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        Intent wechatIntent = new Intent(android.content.Intent.ACTION_SEND);
        wechatIntent.setType("text/plain");
        wechatIntent.putExtra(Intent.EXTRA_TEXT, masseage);
        wechatIntent.setComponent(new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI"));

        Intent tencentIntent = new Intent(android.content.Intent.ACTION_SEND);
        tencentIntent.setType("text/plain");
        tencentIntent.putExtra(Intent.EXTRA_TEXT, masseage);
        tencentIntent.setComponent(new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity"));

        targetedShareIntents.add(tencentIntent);

        Intent chooserIntent = Intent.createChooser(
                targetedShareIntents.remove(0), tips);
        if (null == chooserIntent)
            return;
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                targetedShareIntents.toArray(new Parcelable[] {}));
        try {
            context.startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Can't find sharecomponent to share",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
