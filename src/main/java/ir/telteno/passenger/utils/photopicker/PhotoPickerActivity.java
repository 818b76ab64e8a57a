/*
 * Lists the device's image file paths from MediaStore in a three-column GridView. Taps toggle
 * selection until PhotoPicker's count is reached, and the paths then return with RESULT_OK. A
 * leading camera tile, when enabled, instead inserts an empty MediaStore row, has a camera app
 * write into it, and returns that file's path alone. cameraUri is kept in the saved state so the
 * capture survives recreation. On Android M and later, storage permission is requested first, and
 * a denial closes the activity.
 */
package ir.telteno.passenger.utils.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;

/**
 * A grid of the device's images, newest first, optionally led by a camera tile. Tapping images
 * selects them; once PhotoPicker's count is reached their paths are returned with RESULT_OK.
 * Without storage permission it closes with RESULT_CANCELED.
 */
public class PhotoPickerActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Distinct request codes keep the permission and camera callbacks apart.
     */
    private static final int REQUEST_STORAGE = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final String KEY_CAMERA_URI = "camera_uri";
    /**
     * Cells are square: screen width divided by this, so a 1080 px wide screen gives 360 px cells.
     */
    private static final int COLUMNS = 3;

    /**
     * File paths in query order. With the camera tile shown, grid positions are one higher than
     * indexes here.
     */
    private final ArrayList<String> photos = new ArrayList<>();
    /**
     * Kept in tap order, and finishWith returns this same list.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private boolean showCamera;
    private Uri cameraUri;
    private Picasso picasso;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A count of 1 returns on the first tap. A count of 0 or less also ends on the first tap,
        // since one selection already meets it.
        maxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 1);
        showCamera = getIntent().getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, false);
        // Restores the row a pending capture writes to if the activity was destroyed while the
        // camera app ran.
        if (savedInstanceState != null) cameraUri = savedInstanceState.getParcelable(KEY_CAMERA_URI);
        picasso = teltenoApplication.getApp(this).appComponent.getPicasso();
        adapter = new PhotoAdapter(getResources().getDisplayMetrics().widthPixels / COLUMNS);
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        setContentView(grid);
        // Before M, permissions are granted at install time and checkSelfPermission is
        // unavailable, so photos load at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            loadPhotos();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, read storage, decides. An empty result array or a denial finishes
        // with no result set, so the caller sees RESULT_CANCELED.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            finish();
        }
    }

    private void loadPhotos() {
        // The DATA column holds each image's file path, and DATE_ADDED DESC puts the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid showing only the camera tile, if any.
        if (cursor != null) {
            while (cursor.moveToNext()) photos.add(cursor.getString(0));
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the camera tile only when it is shown; otherwise it is the first photo.
        if (showCamera && position == 0) {
            takePhoto();
            return;
        }
        // With the camera tile, position 3 maps to photos[2].
        String path = photos.get(position - (showCamera ? 1 : 0));
        // remove returns true when the path was already chosen, so a second tap deselects it
        // instead of adding a duplicate.
        if (!selected.remove(path)) selected.add(path);
        // With a count of 3, the third distinct selection finishes at once, without redrawing.
        if (selected.size() >= maxCount) {
            finishWith(selected);
        } else {
            // Redraws so the new selection shows dimmed or undimmed.
            adapter.notifyDataSetChanged();
        }
    }

    // The camera app writes into a new MediaStore entry, whose file path is returned afterwards.
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles the capture intent, the camera tile does nothing.
        if (intent.resolveActivity(getPackageManager()) == null) return;
        // An empty ContentValues still creates a new row; a null Uri means the insert failed, and
        // the tap is ignored.
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        if (cameraUri == null) return;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // Lets the camera app write into the row, which this activity owns.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, and a capture whose Uri was not restored.
        if (requestCode != REQUEST_CAMERA || cameraUri == null) return;
        if (resultCode != RESULT_OK) {
            // A cancelled or failed capture leaves an empty row, so it is deleted and the Uri
            // cleared.
            getContentResolver().delete(cameraUri, null, null);
            cameraUri = null;
            return;
        }
        // Reads back the file path the row now points to.
        Cursor cursor = getContentResolver().query(cameraUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            ArrayList<String> taken = new ArrayList<>();
            if (cursor.moveToFirst()) taken.add(cursor.getString(0));
            cursor.close();
            // If no path is found, nothing is returned and the picker stays open.
            if (!taken.isEmpty()) finishWith(taken);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, so a restored activity never keeps a stale Uri.
        outState.putParcelable(KEY_CAMERA_URI, cameraUri);
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths));
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {
        private final int cellSize;

        PhotoAdapter(int cellSize) {
            this.cellSize = cellSize;
        }

        @Override
        public int getCount() {
            // One extra cell for the camera tile when it is shown.
            return photos.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the GridView from recycling the camera TextView into a photo
            // cell, which makes the ImageView cast below hold.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return showCamera && position == 0 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 1) {
                // Built fresh on each call, ignoring convertView.
                TextView camera = new TextView(PhotoPickerActivity.this);
                camera.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
                camera.setGravity(Gravity.CENTER);
                camera.setText(R.string.widgets_camera);
                camera.setTextColor(getResources().getColor(R.color.widgets_camera_text));
                camera.setBackgroundColor(getResources().getColor(R.color.widgets_camera_tile));
                return camera;
            }
            ImageView image = convertView != null ? (ImageView) convertView : new ImageView(PhotoPickerActivity.this);
            image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
            String path = photos.get(position - (showCamera ? 1 : 0));
            // Resizing to the cell and center-cropping fill the square. Picasso cancels an older
            // load aimed at the same recycled ImageView.
            picasso.load(new File(path)).resize(cellSize, cellSize).centerCrop().into(image);
            // A chosen photo shows dimmed until the count is reached.
            image.setAlpha(selected.contains(path) ? 0.5f : 1f);
            return image;
        }
    }
}
