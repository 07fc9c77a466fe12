/*
 * Checks that ImageBiz.checkImage copies photos from the gallery into the NSeeContentProvider
 * index, counted through getNonSyncCount. The gallery is a ContentProvider registered under
 * "media" that returns the photo's path only when the file's modification time, in seconds, is
 * later than the first selection argument. The second test first registers an index provider whose
 * applyBatch always throws. It then puts a working provider in its place and expects the next
 * check to save the photo.
 */
package com.elranex.minioa.widget.choosephotos;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The photo index that the photo check fills from the phone's gallery. */
@RunWith(RobolectricTestRunner.class)
public class ImageBizTest {

    @Test
    public void aNewPhotoFoundByTheCheckIsSavedInThePhotoIndex() throws Exception {
        // The gallery is registered before ImageBiz is built, so the check queries it.
        galleryWith(newPhoto());
        Robolectric.setupContentProvider(NSeeContentProvider.class, NSeeContentProvider.AUTHORITY);
        ImageBiz biz = new ImageBiz(RuntimeEnvironment.getApplication());
        biz.checkImage();
        // The new photo gives exactly one entry that is not yet synced.
        assertEquals(1, biz.getNonSyncCount().size());
    }

    @Test
    public void aPhotoThatACheckFailedToSaveIsSavedByTheNextCheck() throws Exception {
        galleryWith(newPhoto());
        // Every batch write to the index fails, as when storage runs out.
        ShadowContentResolver.registerProviderInternal(NSeeContentProvider.AUTHORITY, new NSeeContentProvider() {
            @Override
            public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
                throw new OperationApplicationException("the phone's storage is full");
            }
        });
        ImageBiz biz = new ImageBiz(RuntimeEnvironment.getApplication());
        biz.checkImage();
        // A working provider now takes the same authority in place of the failing one.
        Robolectric.setupContentProvider(NSeeContentProvider.class, NSeeContentProvider.AUTHORITY);   // room again
        biz.checkImage();
        // One entry after the second check means the gallery still returned the photo and it was
        // saved this time.
        assertEquals(1, biz.getNonSyncCount().size());
    }

    /** A 400x400 photo just taken. */
    private static File newPhoto() throws Exception {
        // The file's modification time, set when it is written below, is the time the gallery
        // reports as its added time.
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 400x400 bitmap, written as JPEG at quality 90.
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    /** The phone's gallery holding this photo, added when the file was written; it answers "added after" as the phone does. */
    private static void galleryWith(File photo) {
        // "media" is the authority of Android's MediaStore, so ImageBiz's gallery queries reach
        // this provider.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The cursor takes the caller's columns, and each row holds one value, the path,
                // so it fits a projection of one column.
                MatrixCursor c = new MatrixCursor(projection);
                // lastModified is in milliseconds and args[0] in seconds. For example,
                // 1,700,000,000,500 ms becomes 1,700,000,000 s, and the photo is returned only if
                // args[0] is below that; equal seconds return nothing.
                if (photo.lastModified() / 1000 > Long.parseLong(args[0])) {      // date_added > ?
                    c.addRow(new Object[]{photo.getPath()});
                }
                return c;
            }

            @Override
            public String getType(Uri uri) {
                // The check only queries the gallery, so the other operations return null or 0.
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }
}
