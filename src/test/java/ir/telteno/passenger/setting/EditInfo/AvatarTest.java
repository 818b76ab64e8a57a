/*
 * Follows an avatar change from the edit-info page through the photo picker and crop activities to
 * the upload and the drawer. Each hand-off is done by hand: the activity started for result is
 * built with Robolectric from the recorded intent, and its result is fed back with receiveResult.
 * A 120x80 photo put into MediaStore is picked, rotated, cropped and uploaded. The test then
 * fetches the uploaded file from the backend and checks its size.
 */
package ir.telteno.passenger.setting.EditInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.URL;

import com.google.gson.JsonObject;
import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.Drawer.DrawerPageTestBase;
import ir.telteno.passenger.MainPage.MainActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.CropImage;
import ir.telteno.passenger.utils.photopicker.PhotoPickerActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class AvatarTest extends DrawerPageTestBase {

    /** A 120x80 photo, listed in MediaStore. */
    static void putPhotoInGallery(Application app) throws Exception {
        // Width and height differ, so a rotation shows up as swapped dimensions.
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting the row only yields a Uri; the DATA column then gives the file path. Real PNG
        // bytes are written to that path so the image can be decoded later.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor row = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            file = new File(row.getString(0)); // the file MediaStore keeps for the row
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Grants READ_EXTERNAL_STORAGE on the shadow application, so permission checks for reading
        // the gallery pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void pickedPhotoIsCroppedRotatedUploadedAndShownInDrawer() throws Exception {
        JsonObject c = signIn("09128140501");
        putPhotoInGallery(RuntimeEnvironment.getApplication());
        DrawerActivity a = ProfileTest.openLoaded();

        a.findViewById(R.id.ei_avatar_uploader_layout_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        // The grid is the first child of the picker's content view.
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, grid.getAdapter().getCount()); // the camera tile and the photo
        // Position 1 is clicked with a null view, which selects the photo rather than the camera
        // tile at 0. The picker's result is then handed to the edit page.
        grid.performItemClick(null, 1, 1);
        shadowOf(a).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        cropper.findViewById(R.id.crop_rotate_right).performClick();
        Drawable turned = ((ImageView) cropper.findViewById(R.id.cropImageView)).getDrawable();
        // Rotating right turns the 120x80 bitmap into 80x120, read from the drawable's intrinsic
        // size.
        assertEquals("80x120", turned.getIntrinsicWidth() + "x" + turned.getIntrinsicHeight());
        cropper.findViewById(R.id.crop_button).performClick();
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitTicking(() -> "عکس  شما ارسال شد".equals(toast()));

        String avatar = new AppPreferences(RuntimeEnvironment.getApplication()).getUserPic();
        // The stored picture path must equal the avatar the server returns, and that path is
        // fetched relative to backend.url().
        assertEquals(avatar, ProfileTest.serverProfile(c).get("avatar").getAsString());
        Bitmap uploaded;
        try (InputStream in = new URL(backend.url() + "/" + avatar).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        assertEquals("80x80", uploaded.getWidth() + "x" + uploaded.getHeight()); // the square crop

        // A fresh MainActivity is expected to load the saved avatar into the drawer image as a
        // bitmap; waitTicking polls until it does.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView drawerAvatar = main.findViewById(R.id.am_user_img);
        waitTicking(() -> drawerAvatar.getDrawable() instanceof BitmapDrawable);
    }
}
