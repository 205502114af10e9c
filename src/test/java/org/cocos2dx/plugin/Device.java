package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.weltazo.tool.SendDataPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The device under runs and tests: starts the game as a new process, plays the camera and the gallery, lets time pass. */
public class Device {
    public final GameActivity game;

    public Device(String... permissions) throws ReflectiveOperationException {
        // Statics outlive a test within the same class loader, so each Device clears the send
        // pool, the sending flag and the last photo result.
        Field pool = SendDataPool.class.getDeclaredField("mPool"); // a new process: no send pool yet
        pool.setAccessible(true);
        pool.set(null, null);
        SendDataPool.isSending = false;
        // -1 means no result yet; the plugins report codes from 0 up.
        PhotoAndroidWrapper.lastCode = -1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs(); // a device has them
        // copyPhoto writes under this path, so it must exist too.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        // setup() runs create, start and resume, so both plugins exist once this returns.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until done holds, for at most 20 seconds. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 50 ms give the 20 seconds; a condition that already holds returns at once.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // Checked again so that the last round counts.
        return done.getAsBoolean();
    }

    /**
     * Starts the activity the game asked for. The app it asks in turn (camera, gallery) writes
     * picture where it was asked to, and answers OK with data, or is cancelled when both are null.
     * The activity's result goes back to the game.
     */
    public void answer(byte[] picture, Intent data) throws Exception {
        idle();
        // The screen the game started; null, and so a NullPointerException, if the game asked for
        // nothing.
        IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        Class<? extends Activity> type = Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, asked.intent).setup().get();
        // The screen's own request to the camera or gallery; null when the screen started nothing.
        IntentForResult app = shadowOf(activity).getNextStartedActivityForResult();
        // A picture needs a request carrying EXTRA_OUTPUT, as a camera request does.
        if (picture != null) {
            Uri output = app.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.write(new File(output.getPath()).toPath(), picture);
        }
        if (app != null) {
            // A gallery answer is OK with only data, such as a picked Uri.
            shadowOf(activity).receiveResult(app.intent, picture == null && data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        }
        // The screen's code and Intent reach the game's onActivityResult under the game's own
        // request code.
        shadowOf(game).receiveResult(asked.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idle();
    }

    /** The player answers the permission request the game made last; returns its request code. */
    public int answerPermission(boolean grant) {
        idle();
        IntentForResult dialog = shadowOf(game).getNextStartedActivityForResult();
        // Activity.requestPermissions starts a dialog activity that carries the names in this
        // extra.
        String[] names = dialog.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (grant) {
            // Granted before the callback, so checkSelfPermission agrees with the results it gets.
            shadowOf(game.getApplication()).grantPermissions(names);
        }
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The method is hidden, hence reflection; it ends in the game's
        // onRequestPermissionsResult.
        ReflectionHelpers.callInstanceMethod(Activity.class, game, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, dialog.requestCode), ClassParameter.from(Intent.class, answer));
        return dialog.requestCode;
    }

    /** A JPEG of width x height whose EXIF orientation is the given one. */
    public static byte[] jpeg(int width, int height, int orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = File.createTempFile("picture", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // Bitmap.compress writes no EXIF, so the orientation is added to the saved file
        // afterwards.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return Files.readAllBytes(file.toPath());
    }
}
