package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/** Asks the gallery for an image and hands back its result code and the picked Uri. */
public class SelectPhotoActivity extends Activity {
    /**
     * Pairs this screen's request with the gallery's answer.
     */
    static final int GALLERY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) { // recreated: the request is already open
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery's code and Intent pass through unchanged, whatever the request code; a
        // cancel comes back as RESULT_CANCELED.
        setResult(resultCode, data);
        finish();
    }
}
