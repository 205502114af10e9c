package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    @Test
    public void takePhoto2TurnsByExif() throws Exception {
        Device device = new Device(WRITE);
        device.game.photo.takePhoto2();
        device.answer(Device.jpeg(200, 100, ExifInterface.ORIENTATION_ROTATE_90), null);
        assertEquals(0, PhotoAndroidWrapper.lastCode);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(PhotoAndroidWrapper.lastMessage, size);
        assertEquals(device.game.photo.getFilePath(), PhotoAndroidWrapper.lastMessage);
        assertEquals(100, size.outWidth);
        assertEquals(200, size.outHeight);
    }
}
