/*
 * Drives the photo plugin on a simulated Device and reads back the code and message it last
 * reported through PhotoAndroidWrapper. Each test builds a new Device, which resets that static
 * state, then calls a plugin method and answers every screen it opens with answer. The codes
 * checked are 0 with the result file path for success, 1 for a cancelled camera, 3 for a cancelled
 * or unreadable gallery pick, 4 and 5 for upload stored or refused, and 8 for a denied permission.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import com.qiniu.android.storage.Zone;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import servers.UploadHost;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Granted so the statistics plugin's own location request doesn't become the next started
     * activity that answer or answerPermission would pick up.
     */
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only the header is read because of inJustDecodeBounds, so no pixels are decoded; both sides
     * are compared as one "WxH" string, so a failure shows both.
     */
    private static void assertSize(int width, int height, String path) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        assertEquals(width + "x" + height, size.outWidth + "x" + size.outHeight);
    }

    /** A picture in the gallery, as the Uri the gallery hands back. */
    private Intent picked(int width, int height) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), Device.jpeg(width, height, ExifInterface.ORIENTATION_NORMAL));
        return new Intent().setData(Uri.fromFile(file));
    }

    @Test
    public void takePictureCropsCopiesAndCompresses() throws Exception {
        Device device = new Device(WRITE, LOCATION);
        device.game.photo.takePicture(128);
        // The camera writes a 300x200 picture; the plugin then opens a crop screen, which needs
        // its own answer.
        device.answer(Device.jpeg(300, 200, ExifInterface.ORIENTATION_NORMAL), null);
        // The crop is answered with nothing at all, yet the result is still code 0 and a 128x128
        // file, the size passed to takePicture.
        device.answer(null, null); // the crop
        assertEquals(0, PhotoAndroidWrapper.lastCode);
        assertEquals(device.game.photo.getFilePath(), PhotoAndroidWrapper.lastMessage);
        assertSize(128, 128, PhotoAndroidWrapper.lastMessage);
    }

    @Test
    public void takePhoto2TurnsByExif() throws Exception {
        Device device = new Device(WRITE, LOCATION);
        device.game.photo.takePhoto2();
        // A 200x100 picture tagged ROTATE_90 must come back 100x200, so the pixels are turned by
        // the EXIF tag, not just copied.
        device.answer(Device.jpeg(200, 100, ExifInterface.ORIENTATION_ROTATE_90), null);
        assertEquals(0, PhotoAndroidWrapper.lastCode);
        assertEquals(device.game.photo.getFilePath(), PhotoAndroidWrapper.lastMessage);
        assertSize(100, 200, PhotoAndroidWrapper.lastMessage);
    }

    @Test
    public void selectPhotoCropsAndSelectPhoto2Shrinks() throws Exception {
        Device device = new Device(WRITE, LOCATION);
        device.game.photo.selectPhoto(64);
        device.answer(null, picked(90, 120));
        // Before any crop, the picked picture is already copied to PHOTO_NAME in the public DCIM
        // folder.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), PhotoAndroid.PHOTO_NAME).exists());
        device.answer(null, null); // the crop
        assertEquals(0, PhotoAndroidWrapper.lastCode);
        assertSize(64, 64, PhotoAndroidWrapper.lastMessage);

        device.game.photo.selectPhoto2();
        // A 2400x2000 pick comes out 1200x1000: each side is halved, so the aspect ratio is kept.
        device.answer(null, picked(2400, 2000));
        assertEquals(0, PhotoAndroidWrapper.lastCode);
        assertEquals(device.game.photo.getFilePath(), PhotoAndroidWrapper.lastMessage);
        assertSize(1200, 1000, PhotoAndroidWrapper.lastMessage);
    }

    @Test
    public void uploadPhotoStoresTheFileOrGives5WhenRefused() throws Exception {
        Device device = new Device(WRITE, LOCATION);
        // UploadHost serves the temporary folder on ports 80 and 8888 and stores an upload under
        // the token's scope followed by its key.
        UploadHost host = new UploadHost(folder.getRoot(), 80, 8888);
        Hashtable<String, String> info = new Hashtable<>();
        // Four hosts separated by '|' send every upload host, backup and IP to the local machine.
        info.put("Upload", "127.0.0.1|127.0.0.1|127.0.0.1|127.0.0.1");
        device.game.photo.configDeveloperInfo(info);
        File photo = folder.newFile();
        Files.write(photo.toPath(), Device.jpeg(40, 40, ExifInterface.ORIENTATION_NORMAL));
        // Epoch seconds one hour ahead, so the token is still valid when the host checks it.
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        info.put("Path", photo.getPath());
        info.put("Key", "player/1.jpg");
        // The token is access key, signature and a URL-safe Base64 policy joined by colons; its
        // scope "avatars" plus the key gives avatars/player/1.jpg.
        info.put("Token", "ak:sign:" + UrlSafeBase64.encodeToString("{\"scope\":\"avatars\",\"deadline\":" + deadline + "}"));
        device.game.photo.uploadPhoto(info);
        // The upload completes off the calling thread, so the main looper is run until code 4
        // shows up.
        assertTrue(Device.waitFor(() -> PhotoAndroidWrapper.lastCode == 4));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(folder.getRoot(), "avatars/player/1.jpg").toPath()));

        // A deadline of epoch second 1 is long past, so the host refuses the upload and the plugin
        // reports 5.
        info.put("Token", "ak:sign:" + UrlSafeBase64.encodeToString("{\"scope\":\"avatars\",\"deadline\":1}"));
        device.game.photo.uploadPhoto(info);
        assertTrue(Device.waitFor(() -> PhotoAndroidWrapper.lastCode == 5));
        host.stop();
    }

    @Test
    // MediaStore's insertImage, and so the scan after it, can't run here: Robolectric's ImageDecoder can't read a file
    public void copyPhotoCopiesIntoDcim() throws Exception {
        Device device = new Device(WRITE, LOCATION);
        File photo = folder.newFile();
        Files.write(photo.toPath(), Device.jpeg(40, 40, ExifInterface.ORIENTATION_NORMAL));
        // The plugin does the copy on the main thread, so the looper is idled before the copy is
        // read.
        device.game.photo.copyPhoto(photo.getPath());
        Device.idle();
        // The copy goes to DCIM under the external storage root, not the public DCIM folder;
        // Device creates both.
        File copy = new File(Environment.getExternalStorageDirectory(), "DCIM/recall_oldplayer.jpg");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void zoneFromFourHostsElseTheDefault() throws Exception {
        PhotoAndroid photo = new Device(WRITE, LOCATION).game.photo;
        Hashtable<String, String> info = new Hashtable<>();
        info.put("Upload", "up.example|upb.example|127.0.0.2|127.0.0.3");
        photo.configDeveloperInfo(info);
        // The four hosts map in order to upHost, upHostBackup, upIp and upIp2.
        assertEquals("up.example upb.example 127.0.0.2 127.0.0.3",
                photo.zone.upHost + " " + photo.zone.upHostBackup + " " + photo.zone.upIp + " " + photo.zone.upIp2);
        // A value that isn't four hosts leaves the plugin on Zone.zone0.
        info.put("Upload", "up.example");
        photo.configDeveloperInfo(info);
        assertEquals(Zone.zone0, photo.zone);
    }

    @Test
    public void withoutPermissionItAsksThenGoesOnOrGives8() throws Exception {
        // Only location is granted, so the first photo call has to ask for WRITE_PERMISSION.
        Device device = new Device(LOCATION);
        device.game.photo.copyPhoto("none");
        assertEquals(PhotoAndroid.WRITE_PERMISSION, device.answerPermission(false));
        // A refusal gives code 8, and no copy is attempted.
        assertEquals(8, PhotoAndroidWrapper.lastCode);

        device.game.photo.takePhoto2();
        // Once the permission is granted, takePhoto2 carries on to the camera without being called
        // again.
        assertEquals(PhotoAndroid.WRITE_PERMISSION, device.answerPermission(true));
        device.answer(Device.jpeg(50, 50, ExifInterface.ORIENTATION_NORMAL), null);
        assertEquals(0, PhotoAndroidWrapper.lastCode);
    }

    @Test
    public void cancelledCameraGives1AndCancelledOrUnreadableGallery3() throws Exception {
        Device device = new Device(WRITE, LOCATION);
        device.game.photo.takePicture(128);
        device.answer(null, null);
        assertEquals(1, PhotoAndroidWrapper.lastCode);
        device.game.photo.selectPhoto2();
        device.answer(null, null);
        assertEquals(3, PhotoAndroidWrapper.lastCode);

        // gone.jpg is never created, so the gallery hands back a Uri to a missing file.
        Intent gone = new Intent().setData(Uri.fromFile(new File(folder.getRoot(), "gone.jpg")));
        device.game.photo.selectPhoto(64);
        device.answer(null, gone);
        assertEquals(3, PhotoAndroidWrapper.lastCode);
        assertNull(shadowOf(device.game).getNextStartedActivityForResult()); // no crop after the failure
        device.game.photo.selectPhoto2();
        // Reset so the 3 below comes from this pick and not from the earlier failure.
        PhotoAndroidWrapper.lastCode = -1;
        device.answer(null, gone);
        assertEquals(3, PhotoAndroidWrapper.lastCode);
    }

    @Test
    public void aRecreatedCameraOrGalleryScreenOnlyWaitsForTheAnswer() {
        // Recreation restores saved state, so each screen must skip a second request and only wait
        // for the answer to its first one.
        for (Class<? extends Activity> type : List.of(TakePhotoActivity.class, SelectPhotoActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            assertNotNull(shadowOf(screen.get()).getNextStartedActivityForResult());
            screen.recreate();
            assertNull(type.getSimpleName(), shadowOf(screen.get()).getNextStartedActivityForResult());
        }
    }
}
