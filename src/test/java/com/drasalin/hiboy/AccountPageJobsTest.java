/*
 * Drives the account screens end to end against the test back end. Each test logs a fresh user in
 * and seeds drive records or devices through plain POSTs. It then taps through MainActivity's
 * account page, Activity_EditText, Activity_User_Info, Activity_SetUp and the photo chooser, and
 * checks both what the screens show and what DataManager and the back end hold afterwards. Screens
 * an activity starts are opened with next(), dialogs are read from ShadowDialog, and asynchronous
 * results are awaited with waitFor, which also runs the main looper. The avatar tests write JPEG
 * bytes where the capture or crop intent points, feed back the activity result, and compare the
 * uploaded bytes with what the avatar address serves.
 */
package com.drasalin.hiboy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.drasalin.hiboy.activity.Activity_EditText;
import com.drasalin.hiboy.activity.Activity_SetUp;
import com.drasalin.hiboy.activity.Activity_User_Info;
import com.drasalin.hiboy.activity.external.Activity_Login;
import com.drasalin.hiboy.activity.home.MainActivity;
import com.drasalin.hiboy.dialog.Dialog_A_SelectPhoto;
import com.drasalin.hiboy.main.data.DataManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Job 12 (account page: sign out, nickname, account info, delete account) and job 13 (avatar). */
public class AccountPageJobsTest extends AppTestCase {

    @Test
    public void accountPageRenamesTheUserAndShowsAccountInfo() throws Exception {
        String email = loginNewUser();
        // Drive records need a bound device. The expected totals treat the 3.0 km, 180000 ms
        // record as replacing the 1.2 km one within the same ride, then add the 1.0 km, 30000 ms
        // ride, giving 4.0 km and 210 s.
        String deviceId = DevicesPageJobTest.bind(DevicesPageJobTest.newScooter(), "S");
        // two minutes of one ride (1.2 km, then 3.0 km) and a new ride of 1.0 km over 30 s
        drive(deviceId, "1.2", 60000);
        drive(deviceId, "3.0", 180000);
        drive(deviceId, "1.0", 30000);
        // Kept as a controller so the page can be paused and resumed after the rename.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = openAccountPage(controller.get());

        main.findViewById(R.id.btnChangeUsername).performClick();
        Activity_EditText edit = next(main, Activity_EditText.class);
        EditText text = edit.findViewById(R.id.editText);
        // The rename screen opens prefilled with the current nickname, which for a new account is
        // the part of the e-mail before '@'.
        assertEquals(email.substring(0, email.indexOf('@')), text.getText().toString());
        text.setText("Speedy");
        edit.findViewById(R.id.btnSubmit).performClick();
        // Waiting for the edit screen to finish lets the rename request complete before
        // MainActivity is resumed to redraw the name.
        waitFor(edit::isFinishing);
        // Pausing and resuming MainActivity mimics coming back from the edit screen, so the page
        // redraws with the changed name.
        controller.pause().resume();
        assertEquals("Speedy", ((TextView) main.findViewById(R.id.textUserName)).getText().toString());

        main.findViewById(R.id.accountInfo).performClick();
        Activity_User_Info info = next(main, Activity_User_Info.class);
        TextView riding = info.findViewById(R.id.textRidingTime);
        // Waiting for the riding-time text to appear lets the account-info request answer before
        // the other fields are read.
        waitFor(() -> riding.getText().length() > 0);
        assertEquals(email, ((TextView) info.findViewById(R.id.textEmail)).getText().toString());
        assertEquals("Speedy", ((TextView) info.findViewById(R.id.textUserName)).getText().toString());
        // 3.0 km + 1.0 km = 4.0 km, shown in miles with one decimal: 4.0 / 1.609 ≈ 2.49, so 2.5
        // mi.
        assertEquals("2.5 mi", ((TextView) info.findViewById(R.id.textTotal)).getText().toString());   // 4.0 km
        // 180000 ms + 30000 ms = 210 s, formatted as hours:minutes:seconds.
        assertEquals("00:03:30", riding.getText().toString());
    }

    @Test
    public void accountInfoShowsMissingTotalsAsZeroAndRidingTimeBeyondADay() throws Exception {
        loginNewUser();   // no drive records yet: the server sends no totals
        Activity_User_Info info = launch(Activity_User_Info.class, new Intent());
        TextView riding = info.findViewById(R.id.textRidingTime);
        waitFor(() -> riding.getText().length() > 0);
        // With no totals in the answer, the distance shows a bare 0 with no unit, while the time
        // shows 00:00:00.
        assertEquals("0", ((TextView) info.findViewById(R.id.textTotal)).getText().toString());
        assertEquals("00:00:00", riding.getText().toString());
        // The loading dialog must close even though the answer lacked totals.
        assertFalse(info.getLoading().isShowing());

        drive(DevicesPageJobTest.bind(DevicesPageJobTest.newScooter(), "S"), "1.0", 90061000);   // 1 d 1 h 1 min 1 s
        // A new screen is launched so the totals are requested again after the record.
        Activity_User_Info again = launch(Activity_User_Info.class, new Intent());
        TextView total = again.findViewById(R.id.textRidingTime);
        waitFor(() -> total.getText().length() > 0);
        // Hours are not wrapped at 24: 90061000 ms is 90061 s, which is 25 h 1 min 1 s, shown as
        // 25:01:01.
        assertEquals("25:01:01", total.getText().toString());
    }

    @Test
    public void signOutFromTheAccountPageAndFromActivitySetUpOpensLogin() throws Exception {
        loginNewUser();
        MainActivity main = openAccountPage(launch(MainActivity.class, new Intent()));
        // Signing out must both start Activity_Login and clear the logged-in state in DataManager.
        main.findViewById(R.id.btnSignOut).performClick();
        next(main, Activity_Login.class);
        assertFalse(DataManager.isLogin());

        // Logs in again because the first half left the app signed out.
        loginNewUser();
        Activity setUp = launch(Activity_SetUp.class, new Intent());
        setUp.findViewById(R.id.btnSignOut).performClick();
        next(setUp, Activity_Login.class);
        // Activity_SetUp is also checked to finish itself after starting the login screen.
        assertTrue(setUp.isFinishing());
        assertFalse(DataManager.isLogin());
    }

    @Test
    public void deleteAccountAsksFirstThenDeletesItAndOpensLogin() throws Exception {
        String email = loginNewUser();
        MainActivity main = openAccountPage(launch(MainActivity.class, new Intent()));
        main.findViewById(R.id.btnLogOff).performClick();
        // The first tap only raises a confirmation dialog; nothing is deleted until Confirm is
        // pressed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete your account? This cannot be undone.",
                ((TextView) confirm.findViewById(R.id.textTitle)).getText().toString());
        confirm.findViewById(R.id.btnCancel).performClick();
        assertFalse(confirm.isShowing());
        // Cancel closes the dialog and leaves the user logged in.
        assertTrue(DataManager.isLogin());

        main.findViewById(R.id.btnLogOff).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        // The test waits for DataManager to report logged out before expecting the login screen to
        // have been started.
        waitFor(() -> !DataManager.isLogin());
        next(main, Activity_Login.class);
        // Logging in again with the deleted account's credentials must answer with code 10014
        // instead of succeeding.
        String answer = post("/openapi/login2", "areaCode=86&type=1&password=secret1&userName=" + URLEncoder.encode(email, "UTF-8"));
        assertEquals("10014", JSONObject.parseObject(answer).getString("code"));
    }

    @Test
    public void refusedRenamesAreAlertedAndKeepTheOldName() throws Exception {
        loginNewUser();
        String nick = DataManager.getCurrentUser().getNickName();
        Activity_EditText edit = launch(Activity_EditText.class, new Intent().putExtra("action", "modifyUserName"));
        ((EditText) edit.findViewById(R.id.editText)).setText(" ");
        // A nickname made of a single space counts as an empty field.
        edit.findViewById(R.id.btnSubmit).performClick();
        // Waits for the alert and the closed loading dialog together, so the checks below see the
        // finished request.
        waitFor(() -> "Please fill in every field".equals(lastAlert()) && !edit.getLoading().isShowing());
        assertFalse(edit.isFinishing());
        assertEquals(nick, DataManager.getCurrentUser().getNickName());

        // a scooter removed from the account elsewhere while its settings were open
        String deviceId = DevicesPageJobTest.bind(DevicesPageJobTest.newScooter(), "Gone");
        // The new user has only the scooter just bound, so the list's first entry, as raw JSON
        // text, is the device extra the rename screen takes.
        String device = JSONObject.parseObject(post("/internal/getDevice", "")).getJSONObject("result").getJSONArray("list").getString(0);
        // Removing the device on the back end leaves the rename screen holding a device the
        // account no longer has.
        post("/internal/delDevice", "deviceType=0&deviceId=" + deviceId);
        Activity_EditText rename = launch(Activity_EditText.class, new Intent().putExtra("action", "modifyDeviceName").putExtra("device", device));
        // The screen still shows the name taken from the extra it was given.
        assertEquals("Gone", ((EditText) rename.findViewById(R.id.editText)).getText().toString());
        ((EditText) rename.findViewById(R.id.editText)).setText("Back");
        rename.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "This scooter is not in your account".equals(lastAlert()) && !rename.getLoading().isShowing());
        // The refused rename must leave the screen open.
        assertFalse(rename.isFinishing());
    }

    @Test
    public void avatarFromTheCameraAndFromTheGalleryIsUploadedAndShown() throws Exception {
        loginNewUser();
        // Grants CAMERA beforehand so the camera row can go straight to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = openAccountPage(launch(MainActivity.class, new Intent()));
        ImageView icon = main.findViewById(R.id.imgUserIcon);

        // camera: the photo is written where the capture intent points, then uploaded as it is
        icon.performClick();
        // takePhoto picks the camera row and returns the capture intent after checking its output
        // Uri.
        Intent capture = takePhoto(main);
        byte[] photo = jpeg(0xFF0000);
        // The Uri's last segment is the file name under the external cache dir that the provider's
        // photos root maps to, so writing there plays the camera's part.
        Files.write(new File(main.getExternalCacheDir(), ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()).toPath(), photo);
        // The result is RESULT_OK with null data, so the app must read the photo from the file it
        // named, not from the result intent.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        assertAvatarShown(icon, photo);

        // gallery: the picked picture goes to the crop screen, whose output is uploaded
        icon.performClick();
        // Child 2 of the chooser is the gallery row, as the ACTION_PICK assertion below confirms.
        chooseRow(ShadowDialog.getLatestDialog(), 2);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(main.getExternalCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), jpeg(0x00FF00));
        // The picked file comes back as a file Uri in the result's data, as a gallery returns it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop screen must get the picked picture itself as its input.
        assertEquals(Uri.fromFile(picked), crop.getData());
        byte[] cropped = jpeg(0x0000FF);
        // The crop output Uri is a file path, so the cropped bytes are written straight to it.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), cropped);
        // The camera upload already set an avatar, so the wait is on the address changing.
        // assertAvatarShown alone would pass at once on the old avatar.
        String before = DataManager.getCurrentUser().getAvater();
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> !before.equals(DataManager.getCurrentUser().getAvater()));
        assertAvatarShown(icon, cropped);
    }

    @Test
    public void activitySetUpTakesTheAvatarFromTheCameraAndIgnoresACancelledOne() throws Exception {
        loginNewUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity setUp = launch(Activity_SetUp.class, new Intent());
        ImageView icon = setUp.findViewById(R.id.imgUserIcon);
        icon.performClick();
        shadowOf(setUp).receiveResult(takePhoto(setUp), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, DataManager.getCurrentUser().getAvater());

        icon.performClick();
        Intent capture = takePhoto(setUp);
        byte[] photo = jpeg(0xFFFF00);
        Files.write(new File(setUp.getExternalCacheDir(), ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()).toPath(), photo);
        shadowOf(setUp).receiveResult(capture, Activity.RESULT_OK, null);
        assertAvatarShown(icon, photo);
    }

    /** Chooses the camera in the photo dialog; returns the capture intent, whose output is the FileProvider's "photos" path (the external cache dir). */
    private static Intent takePhoto(Activity activity) throws Exception {
        // FileProvider caches each authority's roots statically; each Robolectric test has its own cache dir
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // Row 0 of the chooser is the camera.
        chooseRow(ShadowDialog.getLatestDialog(), 0);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output Uri must name Dialog_A_SelectPhoto.fileName under the app's provider
        // authority and its photos root.
        assertEquals("content://com.drasalin.hiboy.fileprovider/photos/" + new File(Dialog_A_SelectPhoto.fileName).getName(),
                capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        return capture;
    }

    /**
     * The upload's answer is the stored avatar, the stand-in serves those bytes there, and the icon shows a picture
     * the image loader fetched from that address (the app clears its caches before displaying the new avatar).
     */
    private static void assertAvatarShown(ImageView icon, byte[] uploaded) throws Exception {
        // Three things must all hold: the user has an avatar address, the icon shows a rounded
        // bitmap, and the image loader's memory cache holds a bitmap for exactly that address,
        // which ties the shown picture to it.
        waitFor(() -> DataManager.getCurrentUser().getAvater() != null && icon.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable
                && !MemoryCacheUtils.findCachedBitmapsForImageUri(DataManager.getCurrentUser().getAvater(),
                ImageLoader.getInstance().getMemoryCache()).isEmpty());
        String url = DataManager.getCurrentUser().getAvater();
        // Fetching the address must return the very bytes written, which shows the file was
        // uploaded unchanged.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(uploaded, in.readAllBytes());
        }
        // After DataManager is initialised again, the current user must still carry the same
        // avatar address.
        DataManager.init();
        assertEquals(url, DataManager.getCurrentUser().getAvater());
    }

    /** Taps a row of a chooser dialog (rows and divider lines sit in buttonLinearLayout). */
    private static void chooseRow(Dialog dialog, int child) {
        // A missing dialog fails here as an assertion rather than as a NullPointerException on the
        // next line.
        assertNotNull(dialog);
        ((LinearLayout) dialog.findViewById(R.id.buttonLinearLayout)).getChildAt(child).performClick();
    }

    private static byte[] jpeg(int rgb) throws Exception {
        // An 8x8 JPEG filled with one colour. Each step uses a different colour so its bytes
        // differ and a stale avatar cannot match.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** From the devices page: menu 3. */
    static MainActivity openAccountPage(MainActivity main) {
        // Waits for the start-up loading dialog to close before tapping the menu.
        waitFor(() -> !main.getLoading().isShowing());
        main.findViewById(R.id.btnMenu3).performClick();
        // The account page is the nav_setUp destination.
        waitFor(() -> DevicesPageJobTest.destination(main) == R.id.nav_setUp);
        return main;
    }

    private static void drive(String deviceId, String thisTrip, long ridingTime) throws Exception {
        // thisTrip is sent as decimal text in kilometres and ridingTime in milliseconds, matching
        // how the expected totals read them.
        post("/internal/device/driveRecord", "deviceId=" + deviceId + "&thisTrip=" + thisTrip + "&ridingTime=" + ridingTime);
    }
}
