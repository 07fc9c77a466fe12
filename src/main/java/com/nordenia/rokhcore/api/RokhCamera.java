/*
 * Lets page script take photos with the camera app, import images from a picker, rotate, list,
 * delete and clear pictures kept in one picture directory. A capture or import ends in
 * savePicture, which on a worker thread scales, rotates and recompresses the image into a uniquely
 * named file and then pushes the name into the page's picture list. Results go back to the page as
 * injected DOM events through the injectJS and constructJSEvent helpers of RokhCommand. The
 * inherited isBusy flag keeps a second capture or import from starting while one is running, and
 * the host activity must pass capture and picker results to cameraActivityResult, imageSelected or
 * importCancelled.
 */
package com.nordenia.rokhcore.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseIntArray;
import android.webkit.JavascriptInterface;

import com.nordenia.rokhcore.util.RokhFinalUtil;
import com.nordenia.rokhcore.util.RokhStringUtil;
import com.nordenia.rokhcore.util.RokhUtil;
import com.nordenia.rokhcore.webviewclasses.RokhWebView;
import com.elranex.minioa.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RokhCamera extends RokhCommand {

    /**
     * Target size and JPEG/PNG quality for savePicture; any compressWidth above zero turns
     * resizing on, and the 55 quality then replaces the quality given by the caller.
     */
    private int compressWidth = 800, compressHeight = 600, compressQuality = 55;

    private String picDir = null;

    private String cameraPrefsKey = "ROKH_CAMERA_PREFS";

    public RokhCamera (Activity activity, RokhWebView webview) {

        super (activity, webview);
        this.picDir = RokhUtil.getPictureDir ();
        // Prefixing the preferences name with the app alias keeps the pending-capture values of
        // different apps in separate preference files.
        this.cameraPrefsKey = String.format ("%s.%s", RokhUtil.getAppAilas (), "ROKH_CAMERA_PREFS");
    }

    @JavascriptInterface
    public void setCompressParams (int compressWidth, int compressHeight,
            int compressQuality) {

        this.compressWidth = compressWidth;
        this.compressHeight = compressHeight;
        this.compressQuality = compressQuality;
    }

    @JavascriptInterface
    public void takePicture (int quality, String dest, String extension) {

        // A request made while another capture or import is running only gets a busy event and
        // changes no state.
        if (this.isBusy) {

            this.cameraBusy ();
            return;
        }

        // Only the extension comes from the caller, so a separator in it changes the last path
        // element: extension "../x" gives "test../x", whose name is "x", and the request is
        // cancelled instead of writing elsewhere.
        final String name = "test." + extension;
        if (!name.equals (new File (name).getName ())) {

            this.pictureCancelled ();
            return;
        }

        this.isBusy = true;

        // The pending file path, PNG flag and quality are committed to SharedPreferences rather
        // than kept in fields, so cameraActivityResult can read them back from storage when the
        // camera app returns.
        final File path = new File (FileUtil.GetStorageDir (), name);
        final SharedPreferences prefs = this.activity.getSharedPreferences (
                this.cameraPrefsKey, Context.MODE_PRIVATE);
        final Editor edit = prefs.edit ();
        edit.putString ("ROKH_CAMERA_PREFS_FILENAME", path.getAbsolutePath ());
        edit.putBoolean ("ROKH_CAMERA_PREFS_IS_PNG",
                "png".equalsIgnoreCase (extension));
        edit.putInt ("ROKH_CAMERA_PREFS_QUALITY", quality);
        edit.commit ();

        Intent intent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full image to this file; savePicture later
        // reads it from there.
        intent.putExtra (MediaStore.EXTRA_OUTPUT, Uri.fromFile (path));

        this.activity.startActivityForResult (intent, RokhFinalUtil.PICTURE_RESULT);
    }

    @JavascriptInterface
    public void rotatePicture (String source, int degree) {

        try {

            // Only the last path element of source is kept, so the file rotated is always inside
            // picDir.
            source = this.fileFromUrl (source);

            final Bitmap img = BitmapFactory.decodeFile (source);
            if (img == null) { throw new IOException ("读取目标图片失败！"); }

            final Bitmap output = this.doRotatePicture (img, degree);
            img.recycle ();

            // The output format follows the file's extension, and the result is recompressed with
            // compressQuality over the original file.
            final Boolean isPNG = source.substring (source.lastIndexOf (".") + 1)
                    .equalsIgnoreCase ("png");
            final OutputStream os = new BufferedOutputStream (
                    new FileOutputStream (source), 32 * 1024);
            if (!output.compress (isPNG ? CompressFormat.PNG : CompressFormat.JPEG,
                    this.compressQuality, os)) {

                throw new IOException ("Error compressing");
            }
            os.close ();

        } catch (final IOException e) {

            e.printStackTrace ();
        }
    }

    /**
     * Returns a copy of the bitmap rotated by the given degrees.
     */
    protected Bitmap doRotatePicture (Bitmap source, int degree) {

        // For 90 or 270 degrees the returned bitmap has width and height swapped; the true flag
        // asks for filtering while transforming.
        final Matrix matrix = new Matrix ();
        matrix.postRotate (degree);
        return Bitmap.createBitmap (source, 0, 0, source.getWidth (),
                source.getHeight (), matrix, true);
    }

    /**
     * Receives the result of the capture intent from takePicture; on success the values stored by
     * takePicture are passed to savePicture, and anything else fires a cancel event and clears
     * isBusy.
     */
    public void cameraActivityResult (int resultCode, Intent intent) {

        if (resultCode == Activity.RESULT_OK) {

            final SharedPreferences prefs = this.activity.getSharedPreferences (
                    this.cameraPrefsKey, Context.MODE_PRIVATE);
            final String fileName = prefs.getString (
                    "ROKH_CAMERA_PREFS_FILENAME", "");
            final boolean isPng = prefs.getBoolean ("ROKH_CAMERA_PREFS_IS_PNG",
                    false);
            // When nothing was stored, the file name falls back to an empty string and the quality
            // to 100.
            final int quality = prefs.getInt ("ROKH_CAMERA_PREFS_QUALITY", 100);

            this.savePicture (fileName, quality, isPng);

        } else {

            this.pictureCancelled ();
        }
    }

    private void savePicture (String path, int quality, boolean isPNG) {

        // The flag is set before the worker thread starts, so a request arriving during processing
        // sees it as busy.
        this.isBusy = true;

        new Thread () {

            @Override
            public void run () {

                try {

                    final String dir = RokhCamera.this.picDir;
                    final File root = new File (dir);
                    if (!root.exists ()) root.mkdirs ();
                    // The output name is new for each picture, so the source file is never
                    // overwritten.
                    final String fileName = RokhCamera.this.getNextPictureFile (isPNG);
                    final String output = String.format ("%1$s/%2$s", dir, fileName);
                    // The EXIF orientation is read from the untouched source before any decoding,
                    // since the decoded bitmap carries no orientation tag.
                    final int degree = this.getImageDegree (path);

                    try {

                        final OutputStream os = new BufferedOutputStream (
                                new FileOutputStream (output), 32 * 1024);

                        Bitmap pic = null;
                        final SparseIntArray size = RokhCamera.this.countWH (path,
                                RokhCamera.this.compressWidth,
                                RokhCamera.this.compressHeight);
                        // With the default width of 800 the image is scaled to the size from
                        // countWH; with zero or a negative width it is decoded at full size.
                        final Boolean resize = RokhCamera.this.compressWidth > 0;

                        if (resize) {
                            final Bitmap source = BitmapFactory.decodeStream (
                                    new FileInputStream (path));
                            pic = Bitmap.createScaledBitmap (source, size.get (0),
                                    size.get (1), true);
                        } else {
                            pic = BitmapFactory.decodeFile (path);
                        }

                        // A 90, 180 or 270 EXIF orientation is applied to the pixels so the saved
                        // file appears upright; the unrotated bitmap is recycled at once to free
                        // its memory.
                        if (degree != 0) {
                            final Bitmap temp = RokhCamera.this.doRotatePicture (pic,
                                    degree);
                            pic.recycle ();
                            pic = temp;
                        }

                        // When resizing, compressQuality wins: a capture stored with quality 90 is
                        // written at 55 under the defaults, while the given quality is used only
                        // with resizing off.
                        if ((pic == null) || !pic.compress (isPNG ? CompressFormat.PNG : CompressFormat.JPEG,
                                resize ? RokhCamera.this.compressQuality : quality,
                                os)) {
                            throw new IOException ("Error compressing");
                        }

                        pic.recycle ();

                        os.close ();
                        // The page gets the new name only after the stream is closed, so its list
                        // never names a half-written file.
                        RokhCamera.this.postPicAdded (fileName);
                    } catch (IOException | OutOfMemoryError e) {

                        RokhCamera.this.postAddError (fileName);
                    } finally {

                        // The busy flag is cleared on both success and failure of encoding.
                        RokhCamera.this.isBusy = false;
                    }
                } catch (Exception e) {
                }
            }

            // Maps the EXIF orientation to clockwise degrees; mirrored, undefined or unreadable
            // orientations all give 0.
            private int getImageDegree (String path) {

                ExifInterface exif = null;
                try {
                    exif = new ExifInterface (path);
                } catch (final IOException e) {

                    e.printStackTrace ();
                }

                int rotate = 0;
                if (exif != null) {

                    final int orientation = exif.getAttributeInt (
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);

                    switch (orientation) {

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    }
                }

                return rotate;
            }
        }.start ();
    }

    @JavascriptInterface
    public void importPicture () {

        this.pickImage ();
    }

    private void pickImage () {

        if (this.isBusy) {

            this.cameraBusy ();
            return;
        }

        this.isBusy = true;

        // Methods marked with JavascriptInterface are called on a WebView background thread, so
        // starting the chooser is posted to the UI thread.
        this.activity.runOnUiThread (new Runnable () {

            @Override
            public void run () {

                Intent i = new Intent ();
                i.setType ("image/*");
                i.setAction (Intent.ACTION_GET_CONTENT);
                RokhCamera.this.activity.startActivityForResult (
                        Intent.createChooser (i, "Select Picture"), RokhFinalUtil.SELECT_PICTURE);
            }
        });
    }

    /**
     * Receives the picker result; a MediaStore DATA column, when the query returns one, replaces
     * the raw URI path, and the file is then handed to savePicture with quality 100 as JPEG.
     */
    public void imageSelected (Intent data) {

        final Uri originalUri = data.getData ();
        String path = originalUri.getPath ();
        final String[] projection = { MediaStore.Images.Media.DATA };
        final Cursor cursor = this.activity.managedQuery (originalUri, projection,
                null, null, null);
        String dataPath = null;
        if (!(cursor == null)) {
            final int column_index = cursor.getColumnIndexOrThrow (
                    MediaStore.Images.Media.DATA);
            cursor.moveToFirst ();
            dataPath = cursor.getString (column_index);
        }
        if (dataPath != null) {
            path = dataPath;
        }

        if (path != null) {
            final File file = new File (path);
            this.savePicture (file.getAbsolutePath (), 100, false);
        }

        // This runs right after savePicture starts its thread, so the flag is already cleared
        // while that thread is still working.
        this.isBusy = false;
    }

    public void importCancelled () {

        this.pictureCancelled ();
    }

    @JavascriptInterface
    public void deletePicture (String url) {

        // Both values come from the last path element of url, so a page may pass a full URL or a
        // bare file name.
        final String fullPath = this.fileFromUrl (url);
        final String fileName = this.baseFromUrl (url);

        final File picture = new File (fullPath);

        // On success a fresh picture list is injected ahead of the event, so the page's list no
        // longer contains the deleted name.
        if (picture.delete ()) {

            this.injectJS (this.getPictureListJS () + this.constructJSEvent (
                    "rokh.camera.picture.remove", true, String.format (
                            "e.filename='%s';", fileName)));

        } else {

            this.injectJS (this.constructJSEvent ("rokh.camera.picture.remove",
                    false, String.format ("e.filename='%s';", fileName)));
        }
    }

    @JavascriptInterface
    public void clearPictures () {

        final String dir = this.picDir;

        final File d = new File (dir);
        final String[] files = d.list ();
        // A missing directory makes list return null, which is treated as no files; only direct
        // entries of picDir are deleted.
        final int num = files == null ? 0 : files.length;
        for (int i = 0; i < num; i++) {
            new File (d, files[i]).delete ();
        }

        // The empty list and a success event are injected without checking the results of the
        // individual deletes.
        this.injectJS ("Rokh.picturelist = [];" + this.constructJSEvent (
                "rokh.camera.picture.clear", true));
    }

    public String getPictureListJS () {

        // Builds a JS assignment such as "Rokh.picturelist=['a.jpg', 'b.png', ];" from the
        // directory listing; the trailing comma is allowed in JavaScript arrays and an empty or
        // missing directory gives "[]".
        final StringBuffer sb = new StringBuffer ("Rokh.picturelist=[");
        final File root = new File (this.picDir);
        final String[] list = root.list ();
        if (list != null) {
            for (final String element : list) {
                sb.append (String.format ("'%1$s', ", element));
            }
        }

        sb.append ("];");

        return sb.toString ();
    }

    public SparseIntArray countWH (String imgPath, int targetWidth,
            int targetHeight) {

        int originalWidth = 0, originalHeigth = 0;
        final BitmapFactory.Options options = new BitmapFactory.Options ();

        // With inJustDecodeBounds only the dimensions are read into options, so the image pixels
        // are not loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile (imgPath, options);

        options.inJustDecodeBounds = false;
        originalWidth = options.outWidth;
        originalHeigth = options.outHeight;

        // If either side is already at or below its target, the original size is kept, so images
        // are never enlarged.
        if ((originalWidth <= targetWidth) || (originalHeigth <= targetHeight)) {

            final SparseIntArray wh = new SparseIntArray ();
            wh.put (0, originalWidth);
            wh.put (1, originalHeigth);
            return wh;
        }

        // Taking the larger ratio keeps both sides at or above their targets: 2000x1000 with
        // target 800x600 gives ratios 0.4 and 0.6, so the result is 1200x600.
        final double wRatio = targetWidth / (double) originalWidth,
                hRatio = targetHeight / (double) originalHeigth;

        final double rRatio = Math.max (wRatio, hRatio);

        final SparseIntArray wh = new SparseIntArray ();
        wh.put (0, (int) (originalWidth * rRatio));
        wh.put (1, (int) (originalHeigth * rRatio));

        return wh;
    }

    private String getNextPictureFile (boolean isPng) {

        final String dir = this.picDir;

        File root = new File (dir);

        if (!root.exists ()) {
            root.mkdirs ();
        }

        final String extension = isPng ? "png" : "jpg";

        final String guid = RokhStringUtil.generateGUID ();

        // The arguments are used out of order, giving names like pic_<tag>_<guid>.jpg with the
        // version tag before the GUID and the extension last.
        final String fileName = String.format ("pic_%1$s_%3$s.%2$s",
                RokhUtil.versionTagSinceNow (), extension, guid);

        return fileName;
    }

    private final String baseFromUrl (String base) {

        final int index = base.lastIndexOf ('/');
        if ((index >= 0) && (index != (base.length () - 1))) {
            base = base.substring (index + 1);
        }

        return base;
    }

    private final String fileFromUrl (String url) {

        return this.picDir + "/" + this.baseFromUrl (url);
    }

    private void postAddError (String fileName) {

        this.injectJS (this.constructJSEvent ("rokh.camera.picture.add", false,
                String.format ("e.filename='%1$s'", fileName)));
    }

    private void postPicAdded (String fileName) {

        // The name is pushed onto the page's picture list before the add event fires, so listeners
        // already see it in Rokh.picturelist.
        this.injectJS (String.format ("Rokh.picturelist.push('%s');", fileName)
                + this.constructJSEvent ("rokh.camera.picture.add", true,
                        String.format ("e.filename='%1$s'", fileName)));
    }

    private void cameraBusy () {

        // Produces event "rokh.camera.picture.busy" with message "busy" and success false.
        this.fireBusyEvent ("rokh.camera.picture");
    }

    private void pictureCancelled () {

        // Cancelling always clears the busy flag so a new capture or import can start.
        this.isBusy = false;
        this.injectJS (
                this.constructJSEvent ("rokh.camera.picture.cancel", false));
    }
}
