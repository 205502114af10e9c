/*
 * Bridges a plugin interface to Android photo capture, gallery picking, cropping, JPEG
 * compression, gallery export and Qiniu cloud upload. Public entry points post their work to the
 * main thread and check the external-storage write permission. With it, they launch a helper
 * activity under a request code; without it, they park that code in NEXT_STEP and ask for the
 * permission, and onRequestPermissionsResult replays the parked call. onActivityResult continues
 * the chain, with the shared imageUri field carrying the current picture between steps and
 * capture, pick and upload outcomes reported through PhotoAndroidWrapper.onPhotoResult as a
 * numeric code plus a path on success. configDeveloperInfo must run before uploadPhoto, because it
 * builds the upload manager.
 */
package org.cocos2dx.plugin;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.Zone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import org.json.JSONObject;

public class PhotoAndroid implements InterfacePhoto{
    /**
     * Request codes for the helper activities, also stored in NEXT_STEP to remember which call to
     * replay after a permission prompt; COPY_PHOTO is only used as such a marker. They must stay
     * distinct from each other and from WRITE_PERMISSION.
     */
    public static final int TAKE_PHOTO = 6254;
    public static final int PICK_IMAGE = 1356;
    public static final int CROP_PHOTO = 4872;
    public static final int COPY_PHOTO = 625448;
    public static final int TAKE_PHOTO2 = 62542;
    public static final int PICK_IMAGE2 = 13562;
    /**
     * Created in configDeveloperInfo and null until then, so doUpload depends on that call having
     * happened.
     */
    private UploadManager uploadManager;
    public Zone zone;
    /**
     * Same value as Activity.RESULT_OK, compared against the resultCode handed to
     * onActivityResult.
     */
    public static final int RESULT_OK = -1;
    protected  Context mContext = null;
    /**
     * Call to replay once the write permission is granted; 0 means nothing is pending, and it is
     * reset to 0 after every WRITE_PERMISSION result.
     */
    public int NEXT_STEP = 0;
    public static final int WRITE_PERMISSION = 10001;
    /**
     * Passed to the crop activity and used by compressImage to derive its size limit; takePicture
     * and selectPhoto overwrite it, the variants with suffix 2 leave it alone.
     */
    private int photoSize = 128;
    static final String TAG = "PhotoAndroid";
    /**
     * One shared file name for both the DCIM working copy and the cache result.
     */
    static final String PHOTO_NAME = "MR_ICON.jpg";
    public String uptoken = "";
    public String bucketName = "";
    /**
     * Object key for the next upload, set by uploadPhoto and read by doUpload.
     */
    public String key = "";
    public String dns = "";
    /**
     * Source path remembered by copyPhoto while it waits for the permission prompt.
     */
    public String savedPath = "";

    /**
     * Picture currently being processed: set when a capture starts or a pick returns, then
     * repointed at each output file (DCIM copy, cache copy), so later steps and the reported path
     * follow it.
     */
    private Uri imageUri;

    public PhotoAndroid(Context context) {
        mContext = context;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // "Upload" holds four '|'-separated zone hosts; otherwise the default zone is used
        String[] strZones = cpInfo.get("Upload").split("\\|");
        // Any other count, a single host for example, falls back to the library's default zone0.
        if (strZones.length == 4){
            zone = new Zone(strZones[0], strZones[1], strZones[2], strZones[3]);
        }else {
            zone = Zone.zone0;
        }
        // A 1.2 MB file is above the 512 KB threshold and goes up in five chunks of at most 256
        // KB; files at or below the threshold go up in one request.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)  //分块上传时，每块的大小
                .putThreshhold(512 * 1024)  // 启用分块上传阀值
                .connectTimeout(10) // 链接超时，单位秒
                .responseTimeout(60) // 服务器响应超时，单位秒
                .zone(zone)
                .build();
        // Calling configDeveloperInfo again replaces both zone and uploadManager with ones built
        // from the new hosts.
        uploadManager = new UploadManager(config);
    }

    /**
     * Creates the cache folder in app-private storage on every call (mkdirs does nothing when it
     * exists) and returns one fixed path, so each new result overwrites the last.
     */
    public String getFilePath() {
        new File(mContext.getFilesDir(), "cache").mkdirs();
        return mContext.getFilesDir().getAbsolutePath() + "/cache/" + PHOTO_NAME;
    }

    @Override
    public void takePicture(int size) {
        // Captured so the anonymous Runnable can hand this instance to the result callback.
        final PhotoAndroid plugin = this;
        Runnable runnable = new Runnable() {
            public void run() {
                try{
                    // Stored before the permission check so the replay from
                    // onRequestPermissionsResult reuses the same size.
                    photoSize = size;
                    // Without the permission, the request is issued and TAKE_PHOTO parked in
                    // NEXT_STEP; code 8 is reported first when canRequestPermissions returns
                    // false.
                    if(!PluginWrapper.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")){
                        if(!PluginWrapper.canRequestPermissions("android.permission.WRITE_EXTERNAL_STORAGE"))
                            PhotoAndroidWrapper.onPhotoResult(plugin, 8, "");
                        PluginWrapper.requestUserPermissions("android.permission.WRITE_EXTERNAL_STORAGE", WRITE_PERMISSION);
                        NEXT_STEP = TAKE_PHOTO;
                    }
                    else {
                        // The CROP_PHOTO result handler copies from this path, so it has to be set
                        // before the capture activity starts.
                        imageUri =Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),PHOTO_NAME));
                        Intent intent = new Intent();
                        intent.setClassName(mContext, "org.cocos2dx.plugin.TakePhotoActivity");
                        PluginWrapper.startActivityForResult(intent, TAKE_PHOTO);
                    }
                }
                catch (Throwable e) {
                    // Any throwable from the steps above is reported as code 1.
                    PhotoAndroidWrapper.onPhotoResult(plugin, 1, "");
                }
            }
        };
        PluginWrapper.runOnMainThread(runnable);
    }
    /**
     * Same capture flow as takePicture but without a size; its result skips cropping and is
     * downscaled and rotated by reduceImageSize instead.
     */
    @Override
    public void takePhoto2() {
        final PhotoAndroid plugin = this;
        Runnable runnable = new Runnable() {
            public void run() {
                try{
                    if(!PluginWrapper.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")){
                        if(!PluginWrapper.canRequestPermissions("android.permission.WRITE_EXTERNAL_STORAGE"))
                            PhotoAndroidWrapper.onPhotoResult(plugin, 8, "");
                        PluginWrapper.requestUserPermissions("android.permission.WRITE_EXTERNAL_STORAGE", WRITE_PERMISSION);
                        NEXT_STEP = TAKE_PHOTO2;
                    }
                    else {
                        // reduceImageSize reads the EXIF rotation from this path when the
                        // TAKE_PHOTO2 result arrives.
                        imageUri =Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),PHOTO_NAME));
                        Intent intent = new Intent();
                        intent.setClassName(mContext, "org.cocos2dx.plugin.TakePhotoActivity");
                        PluginWrapper.startActivityForResult(intent, TAKE_PHOTO2);
                    }
                }
                catch (Throwable e) {
                    PhotoAndroidWrapper.onPhotoResult(plugin, 1, "");
                }
            }
        };

        PluginWrapper.runOnMainThread(runnable);
    }
    /**
     * Gallery counterpart of takePicture: the picked image is rewritten into DCIM and then cropped
     * to photoSize; failures here report code 3 instead of 1.
     */
    @Override
    public void selectPhoto(int size) {
        final PhotoAndroid plugin = this;
        Runnable runnable = new Runnable() {
            public void run() {
                try{
                    photoSize = size;
                    if(!PluginWrapper.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")){
                        if(!PluginWrapper.canRequestPermissions("android.permission.WRITE_EXTERNAL_STORAGE"))
                            PhotoAndroidWrapper.onPhotoResult(plugin, 8, "");
                        PluginWrapper.requestUserPermissions("android.permission.WRITE_EXTERNAL_STORAGE", WRITE_PERMISSION);
                        NEXT_STEP = PICK_IMAGE;
                    }
                    else {
                        Intent intent = new Intent();
                        intent.setClassName(mContext, "org.cocos2dx.plugin.SelectPhotoActivity");
                        PluginWrapper.startActivityForResult(intent, PICK_IMAGE);
                    }
                }
                catch (Throwable e) {
                    PhotoAndroidWrapper.onPhotoResult(plugin, 3, "");
                }
            }
        };

        PluginWrapper.runOnMainThread(runnable);
    }

    /**
     * Gallery pick without cropping; the result goes straight through reduceImageSize.
     */
    @Override
    public void selectPhoto2() {
        final PhotoAndroid plugin = this;
        Runnable runnable = new Runnable() {
            public void run() {
                try{
                    if(!PluginWrapper.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")){
                        if(!PluginWrapper.canRequestPermissions("android.permission.WRITE_EXTERNAL_STORAGE"))
                            PhotoAndroidWrapper.onPhotoResult(plugin, 8, "");
                        PluginWrapper.requestUserPermissions("android.permission.WRITE_EXTERNAL_STORAGE", WRITE_PERMISSION);
                        NEXT_STEP = PICK_IMAGE2;
                    }
                    else {
                        Intent intent = new Intent();
                        intent.setClassName(mContext, "org.cocos2dx.plugin.SelectPhotoActivity");
                        PluginWrapper.startActivityForResult(intent, PICK_IMAGE2);
                    }
                }
                catch (Throwable e) {
                    PhotoAndroidWrapper.onPhotoResult(plugin, 3, "");
                }
            }
        };

        PluginWrapper.runOnMainThread(runnable);
    }

    /**
     * Stores the credentials in fields that doUpload reads, then starts the upload from the main
     * thread. Only synchronous failures reach the catch and report 5; the network outcome arrives
     * later in the completion handler.
     */
    @Override
    public void uploadPhoto(Hashtable<String, String> cpInfo) {
        bucketName = cpInfo.get("Bucket");
        uptoken = cpInfo.get("Token");
        key = cpInfo.get("Key");
        // A missing Path entry makes new File throw, which the catch below reports as 5.
        final String path = cpInfo.get("Path");
        final PhotoAndroid plugin = this;

        Runnable runnable = new Runnable() {
            public void run() {
                try{
                    doUpload(new File(path));
                } catch (Throwable e) {
                    PhotoAndroidWrapper.onPhotoResult(plugin, 5, "");
                }
            }
        };

        PluginWrapper.runOnMainThread(runnable);
    }

    private void doUpload(File file) {
        final PhotoAndroid plugin = this;
        uploadManager.put(file, key, uptoken,
                new UpCompletionHandler() {
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                    //res包含hash、key等信息，具体字段取决于上传策略的设置
                        Log.i("qiniutest", key + ", " + info + ", " + res);
                        getKey(key, res);
                        if (info.isOK()) {
                            PhotoAndroidWrapper.onPhotoResult(plugin, 4, "");
                        } else {
                            PhotoAndroidWrapper.onPhotoResult(plugin, 5, "");
                        }
                    }
                }, new UploadOptions(null, "image/*", true, null, null));
    }

    /**
     * Falls back to the response's key field, and to an empty string when that field is absent.
     */
    private String getKey(String key, JSONObject res) {
        //if key is specified by developer, then return it
        return key != null ? key : res.optString("key", "");//res包含hash、key等信息，具体字段取决于上传策略的设置。
    }

    /**
     * Launches the crop activity with photoSize as the PhotoSize extra; its CROP_PHOTO result is
     * handled in onActivityResult, which reads the picture back through imageUri.
     */
    public void doCrop(){
        Intent intent = new Intent();
        intent.setClassName(mContext, "org.cocos2dx.plugin.CropPhotoActivity");
        intent.putExtra("PhotoSize", photoSize);
        PluginWrapper.startActivityForResult(intent, CROP_PHOTO);
    }

    /**
     * Exports a file into public DCIM as recall_oldplayer.jpg and registers it with the media
     * store so gallery apps list it. Unlike the other entry points it reports no result code;
     * failures are only printed.
     */
    @Override
    public void copyPhoto(String srcPath) {
        final PhotoAndroid plugin = this;
        Runnable runnable = new Runnable() {
            public void run() {
                try{
                    if(!PluginWrapper.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")){
                        if(!PluginWrapper.canRequestPermissions("android.permission.WRITE_EXTERNAL_STORAGE"))
                            PhotoAndroidWrapper.onPhotoResult(plugin, 8, "");
                        PluginWrapper.requestUserPermissions("android.permission.WRITE_EXTERNAL_STORAGE", WRITE_PERMISSION);
                        NEXT_STEP = COPY_PHOTO;
                        savedPath = srcPath;
                    }
                    else {
                        // The fixed destination name means each export overwrites the previous
                        // one.
                        String destPath = Environment.getExternalStorageDirectory()  + "/" + Environment.DIRECTORY_DCIM + "/recall_oldplayer.jpg";
                        Log.e(TAG, srcPath);
                        Log.e(TAG, destPath);
                        copyFile(srcPath, destPath);
                        try {
                            // insertImage adds a media-store entry, and the broadcast afterwards
                            // asks the scanner to index the file at destPath itself.
                            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), destPath, "recall_oldplayer.jpg", null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .parse("file://" + destPath)));
                    }
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        PluginWrapper.runOnMainThread(runnable);
    }
    /**
     * Streams oldPath into newPath in 1444-byte chunks, creating or truncating the target. A
     * missing source only logs and returns normally without writing anything; read or write errors
     * propagate as IOException.
     */
    public void copyFile(String oldPath, String newPath) throws IOException {
        int bytesum = 0;
        int byteread = 0;
        File oldfile = new File(oldPath);
        if (oldfile.exists()) {
            InputStream inStream = new FileInputStream(oldPath);
            FileOutputStream fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1444];
            while ( (byteread = inStream.read(buffer)) != -1) {
                // Running total printed after each chunk; a 3000-byte file prints 1444, 2888,
                // 3000.
                bytesum += byteread;
                System.out.println(bytesum);
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.flush();
            fs.close();
        }
        else {
            Log.e(TAG, "file not exists");
        }
    }

    @Override
    public void setDebugMode(boolean debug) {
    }

    @Override
    public String getSDKVersion() {
        return "0.1";
    }

    @Override
    public String getPluginVersion() {
        return "0.1";
    }
    /**
     * Replays the call parked in NEXT_STEP when the write permission is granted; the replayed call
     * checks again and this time launches its activity. Denial reports 8, an unknown step reports
     * 1, and NEXT_STEP is cleared either way.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WRITE_PERMISSION: {
                // Only the first result is inspected, since each request made here names a single
                // permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switch (NEXT_STEP) {
                        case TAKE_PHOTO: {
                            // Reuses the photoSize saved by the original call before it asked for
                            // the permission.
                            takePicture(photoSize);
                            break;
                        }
                        case TAKE_PHOTO2: {
                            takePhoto2();
                            break;
                        }
                        case PICK_IMAGE: {
                            selectPhoto(photoSize);
                            break;
                        }
                        case PICK_IMAGE2: {
                            selectPhoto2();
                            break;
                        }
                        case COPY_PHOTO: {
                            // savedPath was recorded by copyPhoto before the prompt.
                            copyPhoto(savedPath);
                            break;
                        }
                        default: {
                            PhotoAndroidWrapper.onPhotoResult(this, 1, "");
                            break;
                        }
                    }
                }
                else {
                    PhotoAndroidWrapper.onPhotoResult(this, 8, "");
                }
                NEXT_STEP = 0;
                break;
            }
            default:{
                break;
            }
        }
    }

    /**
     * Continues the chain after a helper activity. On success, captures and picks with a size go
     * through doCrop and finish in CROP_PHOTO, while the variants with suffix 2 are reduced and
     * reported at once. On any other result, captures and unknown codes (a cancelled crop
     * included) report 1 and picks report 3.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO: {
                    doCrop();
                    break;
                }
                case TAKE_PHOTO2: {
                    reduceImageSize(imageUri, requestCode);
                    // On success imageUri now points at the cache file written by reduceImageSize,
                    // so that is the path reported.
                    PhotoAndroidWrapper.onPhotoResult(this, 0, imageUri.getPath());
                    break;
                }
                case PICK_IMAGE: {
                    // The gallery returns a content Uri; it is decoded and re-encoded as JPEG at
                    // quality 100 into DCIM/MR_ICON.jpg, and imageUri is repointed there so the
                    // crop result can copy a plain file path.
                    imageUri = data.getData();
                    try {
                        Bitmap bitmap = BitmapFactory
                                .decodeStream(mContext.getContentResolver().openInputStream(imageUri));
                        Log.e(TAG, imageUri.getPath());
                        OutputStream stream = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" +PHOTO_NAME);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        imageUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" +PHOTO_NAME));
                    } catch (FileNotFoundException e) {
                        // A content Uri that cannot be opened reports 3 and skips cropping.
                        PhotoAndroidWrapper.onPhotoResult(this, 3, "");
                        e.printStackTrace();
                        break;
                    }
                    doCrop();
                    break;
                }
                case PICK_IMAGE2: {
                    imageUri = data.getData();
                    if (!reduceImageSize(imageUri, requestCode)) { // could not open or write it
                        PhotoAndroidWrapper.onPhotoResult(this, 3, "");
                        break;
                    }
                    PhotoAndroidWrapper.onPhotoResult(this, 0, imageUri.getPath());
                    break;
                }
                case CROP_PHOTO: {
                    Log.e(TAG, "CROP_PHOTO");
                    try {
                        // The file at imageUri is copied into the app cache and recompressed in
                        // place there before its path is reported with code 0; an IOException
                        // reports 1 with the current path.
                        copyFile(imageUri.getPath(), getFilePath());
                        imageUri = Uri.fromFile(new File(getFilePath()));
                        compressImage();
                        PhotoAndroidWrapper.onPhotoResult(this, 0, imageUri.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        PhotoAndroidWrapper.onPhotoResult(this, 1, imageUri.getPath());
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        else{
            switch (requestCode) {
                case TAKE_PHOTO: {
                    PhotoAndroidWrapper.onPhotoResult(this, 1, "");
                    break;
                }
                case PICK_IMAGE: {
                    PhotoAndroidWrapper.onPhotoResult(this, 3, "");
                    break;
                }
                case PICK_IMAGE2: {
                    PhotoAndroidWrapper.onPhotoResult(this, 3, "");
                    break;
                }
                case TAKE_PHOTO2: {
                    PhotoAndroidWrapper.onPhotoResult(this, 1, "");
                    break;
                }
                default: {
                    PhotoAndroidWrapper.onPhotoResult(this, 1, "");
                    break;
                }
            }
        }
    }

    //TAKE_PHOTO2
    public static int readPictureDegree(String path) {
        // Maps the EXIF orientation tag of a file to a rotation of 90, 180 or 270 degrees. Any
        // other tag value, mirrored ones included, and an unreadable file give 0.
        int degree  = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:        // 旋转90°
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
    //PICK_IMAGE2
    public int readPictureDegree2(Uri uri) {
        // Looks up the picked image's file path and orientation columns through the content
        // resolver. The orientation is parsed only when the path column is non-null and the
        // orientation non-empty; a null cursor or missing values give 0.
        ContentResolver cr = mContext.getContentResolver();
        int degree  = 0;
        Cursor cursor = cr.query(uri, null, null, null, null);

        if ( cursor != null ) {
            // Only the first row of the cursor is read.
            cursor.moveToFirst();
            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            String fileOrientation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
            cursor.close();
            if (filePath != null) {
                BitmapFactory.decodeFile(filePath);
                if (fileOrientation != null && !"".equals(fileOrientation)) {
                    degree = Integer.parseInt(fileOrientation);
                }
            }
        }
        return degree;
    }

    /**
     * Downscales the image behind imageUri to at most about one megapixel, applies the rotation
     * found for the request type, writes it as JPEG into the cache file and repoints imageUri
     * there. It decodes from the imageUri field rather than the path parameter, which both callers
     * pass with the same value. Returns false only when a stream cannot be opened.
     */
    public boolean reduceImageSize(Uri path, int requestCode) {
        int degree = 0;
        try{
            if (requestCode == TAKE_PHOTO2) {
                degree = readPictureDegree(path.getPath());
            }
            else if (requestCode == PICK_IMAGE2) {
                degree = readPictureDegree2(path);
            }
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            opt.inJustDecodeBounds = true;
            // Each decode pass opens a fresh stream, because a stream is consumed once it has been
            // read.
            BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(imageUri), null, opt);
            int destWidth = opt.outWidth;
            int destHeight = opt.outHeight;
            int maxResolution = 1024*1024;//1M px
            // shrink by 10% per step until the picture fits into maxResolution
            while (destWidth*destHeight > maxResolution){
                destWidth = (int)(destWidth*0.9);
                destHeight= (int)(destHeight*0.9);
            }
            // Example: 2000x1500 shrinks in five steps to 1180x884 (1,043,120 px), so inSampleSize
            // is 2000/1180 = 1 by integer division and the image decodes at full size; the decoder
            // rounds values that are not powers of two down to one.
            opt.inSampleSize = opt.outWidth / destWidth;
            opt.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(imageUri), null, opt);
            // Rotation is applied only when the lookup found a non-zero angle; 90 or 270 swaps
            // width and height in the new bitmap.
            if (degree != 0) {
                Matrix m = new Matrix();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                m.setRotate(degree); // 旋转angle度
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                        m, true);// 从新生成图片
            }
            Log.e(TAG, imageUri.getPath());
            // Always the cache file, so the TAKE_PHOTO2 and PICK_IMAGE2 flows report the same
            // path.
            OutputStream stream = new FileOutputStream(getFilePath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            imageUri =Uri.fromFile(new File(getFilePath()));
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Re-encodes the file at imageUri in place: decodes it, shrinks it with the private overload,
     * and writes the result back at quality 100. imageUri must be a file Uri, because the output
     * goes to its path.
     */
    public void compressImage() throws IOException {
        //根据imageUri取图片
        Bitmap bitmap = BitmapFactory
                .decodeStream(mContext.getContentResolver().openInputStream(imageUri));
        bitmap = compressImage(bitmap);
        Log.e(TAG, imageUri.getPath());
        OutputStream stream = new FileOutputStream(imageUri.getPath());
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        stream.close();
    }
    //压缩图片
    private Bitmap compressImage(Bitmap image) {
        // The limit in KB is photoSize*0.390625 truncated, so the default 128 gives 50 KB. The
        // first pass and the first retry both use quality 100, then 90, 80 and so on; the returned
        // bitmap keeps its dimensions and loses only the detail dropped by the final quality.
        Log.e(TAG, "compressImage");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);  //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        int res = (int) (photoSize*0.390625);
        while (baos.toByteArray().length / 1024 > res) {  //循环判断压缩后图片是否大于res kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

}
