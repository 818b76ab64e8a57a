package ir.telteno.passenger.utils.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts PhotoPickerActivity for a result. The result Intent carries the chosen file paths as an
 * ArrayList<String> under KEY_SELECTED_PHOTOS.
 */
public class PhotoPicker {
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";

    private int photoCount = 1;
    private boolean showCamera;

    public static PhotoPicker builder() {
        return new PhotoPicker();
    }

    /** The picker returns once this many photos are chosen. */
    public PhotoPicker setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
        return this;
    }

    /** Puts a camera tile first; a photo taken there is returned as the only one. */
    public PhotoPicker setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, photoCount);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        activity.startActivityForResult(intent, requestCode);
    }
}
