/*
 * Lets the user square-crop an image file whose path arrives in the crop extra. The file is
 * decoded downsampled to save memory and shown with rotate buttons. The crop button hands the
 * result back through the static BitmapHolder.bitmap with result code 2 and then finishes, so
 * callers read the bitmap there, since the returned intent is empty. Without the extra, the layout
 * appears but no image loads and no button responds.
 */
package ir.telteno.passenger.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;

import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;

import java.io.File;
import java.io.InputStream;

public class CropImage extends Activity {

    private ContentResolver contentResolver;
    /**
     * Target longest side, in pixels, for the decoded preview.
     */
    final int maxSize = 500;
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentResolver = getContentResolver();
        setContentView(R.layout.crop_image_layout);
        final CropImageView cropImageView = this.findViewById(R.id.cropImageView);

        ImageView cropRotateLeft_img = this.findViewById(R.id.crop_rotate_left);
        ImageView cropRotateRight_img = this.findViewById(R.id.crop_rotate_right);

        if (this.getIntent().hasExtra("crop")) {
            imagePath = this.getIntent().getExtras().getString("crop");

            cropImageView.setImageBitmap(decodeSampledBitmap(imagePath));
            cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
            cropImageView.setMinFrameSizeInDp(200);
            cropImageView.setBackgroundColor(-5);
            cropImageView.setOverlayColor(-1440998372);

            cropImageView.setFrameColor(getResources().getColor(R.color.frame));
            cropImageView.setHandleColor(getResources().getColor(R.color.handle));
            cropImageView.setGuideColor(getResources().getColor(R.color.guide));

            ImageView cropBtn = findViewById(R.id.crop_button);



            cropBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // An out-of-memory error while cropping shows a toast and leaves the
                        // activity open instead of returning.
                        BitmapHolder.bitmap = cropImageView.getCroppedBitmap();
                        Intent intent = new Intent();
                        CropImage.this.setResult(2, intent);
                        CropImage.this.finish();
                    } catch (java.lang.OutOfMemoryError e) {
                        Toast.makeText(CropImage.this, "حجم عکس زیاد می باشد", Toast.LENGTH_LONG).show();
                    }
                }
            });

            cropRotateRight_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                }
            });

            cropRotateLeft_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A 270-degree turn serves as the left rotation, the counterpart of the
                    // 90-degree right turn.
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_270D);
                }
            });

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Wraps the path as a file Uri so the ContentResolver can open it.
     */
    private Uri toFileUri(String photoPath) {
        return Uri.fromFile(new File(photoPath));
    }

    public Bitmap decodeSampledBitmap(String photoPath) {
        Uri uri = toFileUri(photoPath);
        Bitmap bmp = null;
        try {
            InputStream is;
            // Memory budget in bytes: a quarter of the heap limit.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 100 * 25);
            int sampleSize = 1;

            is = contentResolver.openInputStream(uri);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels. This pass
            // consumes the stream, so it is reopened below.
            bounds.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeStream(is, null, bounds);
            } finally {
                is.close();
            }

            // Downsampling is needed when either side exceeds maxSize or the full image at 4 bytes
            // per pixel would exceed the budget.
            if (bounds.outHeight > maxSize || bounds.outWidth > maxSize || bounds.outWidth / sampleSize * (bounds.outHeight / sampleSize) * 4 > maxMemory) {
                double scale = maxSize / (double) Math.max(bounds.outHeight, bounds.outWidth);

                // Picks the smallest power of two that brings the longest side to maxSize or
                // below. For example, 3000x2000 gives scale 500/3000 ≈ 0.167, log ratio ≈ 2.58,
                // ceiling 3 and sampleSize 8, which decodes to 375x250.
                sampleSize = (int) Math.pow(2d, (int) Math.ceil(Math.log(scale) / Math.log(0.5d)));
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;

            is = contentResolver.openInputStream(uri);



            try {
                opts.inJustDecodeBounds = false;

                bmp = BitmapFactory.decodeStream(is, null, opts);
            } catch (Exception e) {
                teltenoApplication.getInstance().showMessage("حجم عکس زیاد می باشد", CropImage.this);
            } finally {
                is.close();
            }

        } catch (final Exception e) {

        }

        return bmp;
    }
}
