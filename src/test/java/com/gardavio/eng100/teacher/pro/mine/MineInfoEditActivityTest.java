/*
 * Robolectric tests of the profile edit screen against the test backend. profile() logs in and
 * waits until the name field has text, which the tests take as the profile having loaded. The
 * camera test plays both outside apps. It writes a JPEG through the camera's output URI and
 * returns, then copies the crop's input URI to the crop's output file and returns. It then waits
 * for the stored head picture path to change. The birthday test confirms the picker without moving
 * it and expects today's date.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.answer.db.AnswerRecordDao;
import app.mine.MineJobsTest;
import app.teacher.dialog.SelectItemDialog;
import app.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile edit: a head photo from the camera, the birthday picker. */
@RunWith(RobolectricTestRunner.class)
public class MineInfoEditActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    /**
     * Shared setup: log in, build the screen, and wait up to five seconds for tvStuName to fill,
     * so clicks happen only after the profile arrived.
     */
    private static MineInfoEditActivity profile() throws Exception {
        MineJobsTest.login();
        MineInfoEditActivity edit = Robolectric.buildActivity(MineInfoEditActivity.class).setup().get();
        TestBackend.waitFor(() -> edit.tvStuName.getText().length() > 0, 5000);
        return edit;
    }

    /** The camera writes the photo through the content URI the app hands it, the crop reads it through the same URI;
     *  the cropped photo is uploaded and becomes the teacher's head. */
    @Test
    public void cameraPhotoBecomesTheHead() throws Exception {
        // The camera grant lets the screen start the camera at once rather than ask for the
        // permission.
        ShadowEnvironment.addExternalDir("sdcard");   // the device's shared storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MineInfoEditActivity edit = profile();
        edit.findViewById(R.id.consHeader).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The looper was idled first so the dialog fragment is attached and findable by its
        // class-name tag.
        SelectItemDialog picker = (SelectItemDialog) edit.getSupportFragmentManager().findFragmentByTag(SelectItemDialog.class.getName());
        TestBackend.waitFor(() -> picker.itemList.getAdapter() != null, 5000);
        // Item 0 is the choice that leads to the camera, since the next started-for-result intent
        // is treated as the camera's.
        picker.itemList.performItemClick(null, 0, 0);

        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output must be a content URI rather than a file path, which is why the test can
        // write to it through the resolver.
        assertEquals("content", photo.getScheme());
        try (OutputStream out = edit.getContentResolver().openOutputStream(photo)) {
            out.write(jpeg());
        }
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // Returning the camera result makes the screen start the crop; its data is the photo's URI
        // and its EXTRA_OUTPUT is a path the test writes as a plain file.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = edit.getContentResolver().openInputStream(crop.intent.getData())) {
            Files.write(new File(cropped.getPath()).toPath(), in.readAllBytes());
        }
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, null);

        String head = AppUtils.getHeaderImagePath("T0001");
        AnswerRecordDao dao = new AnswerRecordDao(RuntimeEnvironment.getApplication());
        // Success means T0001's stored head picture equals the local header path from AppUtils,
        // polled for up to ten seconds while the upload completes.
        TestBackend.waitFor(() -> head.equals(dao.getUserInfoByCode("T0001").getHeadPic()), 10_000);
        assertTrue(new File(head).length() > 0);
    }

    /** The birthday picker opens on the date it is given (today), which 确定 saves as it stands. */
    @Test
    public void birthdayPickerOpensOnItsDate() throws Exception {
        MineInfoEditActivity edit = profile();
        edit.findViewById(R.id.consBirth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        text(picker.getWindow().getDecorView(), "确定").performClick();
        // The expected date uses the yyyy-MM-dd pattern with Locale.US, and startsWith allows any
        // text the label adds after it.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        TestBackend.waitFor(() -> edit.tvBirth.getText().toString().startsWith(today), 5000);
        assertTrue(edit.tvBirth.getText().toString(), edit.tvBirth.getText().toString().startsWith(today));
    }

    /**
     * Searches depth-first, checking each view before its children in index order, for the first
     * TextView whose text equals the string, and returns null when none matches; it finds the 确定
     * button without knowing its id.
     */
    private static View text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A small JPEG, as a camera writes one. */
    private static byte[] jpeg() throws Exception {
        // A 40 by 40 TYPE_INT_RGB image starts all black; ImageIO encodes it so the resolver
        // receives real JPEG bytes.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
