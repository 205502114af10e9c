package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/** Asks the camera for a picture into DCIM/MR_ICON.jpg and hands back the camera's result code. */
public class TakePhotoActivity extends Activity {
    static final int CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Intent is built on every creation but started only on the first.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), PhotoAndroid.PHOTO_NAME);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        if (savedInstanceState == null) { // recreated: the request is already open
            startActivityForResult(intent, CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No Intent goes back: with EXTRA_OUTPUT the camera writes the picture to the DCIM file,
        // and the caller reads it from there.
        setResult(resultCode);
        finish();
    }
}
