/*
 * Runs as a short-lived activity: it reads the shared photo file, writes back a square crop scaled
 * to PhotoSize, and reports RESULT_OK or RESULT_CANCELED to its caller before finishing.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Crops DCIM/MR_ICON.jpg to its centred square, scaled to the PhotoSize extra, in place. */
public class CropPhotoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), PhotoAndroid.PHOTO_NAME);
        // Without a PhotoSize extra the output is 128 by 128.
        int size = getIntent().getIntExtra("PhotoSize", 128);
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        int result = RESULT_CANCELED;
        if (bitmap != null) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // The crop is centred along the longer side: a 640 by 480 image gives side 480, x
            // offset (640-480)/2 = 80 and y offset 0.
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            // The bitmap is fully decoded before this stream truncates the same file, so decoding
            // must stay ahead of opening the stream.
            try (OutputStream stream = new FileOutputStream(photo)) {
                Bitmap.createScaledBitmap(square, size, size, true).compress(Bitmap.CompressFormat.JPEG, 100, stream);
                result = RESULT_OK;
            } catch (IOException e) {
                Log.e(PhotoAndroid.TAG, e.toString());
            }
        }
        setResult(result);
        finish();
    }
}
