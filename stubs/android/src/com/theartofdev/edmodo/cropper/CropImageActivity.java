// Stands in for CropImageActivity of the Android Image Cropper library (com.theartofdev.edmodo.cropper).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick an image with the system picker, then cuts its centre to the requested
 * aspect ratio (for OVAL the corners outside the oval are transparent), scales it up to the
 * minimum size if smaller, and returns the file:// Uri of a PNG in the cache dir. Cancelling the
 * picker, or a pick that is no readable image, returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, crop(data.getData())));
            } catch (IOException e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Uri crop(Uri picked) throws IOException {
        Bitmap source;
        InputStream in = getContentResolver().openInputStream(picked);
        try {
            source = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (source == null) throw new IOException("not an image: " + picked);

        Intent options = getIntent();
        int w = source.getWidth(), h = source.getHeight();
        int ax = options.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 0);
        int ay = options.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 0);
        if (ax > 0 && ay > 0) {
            if ((long) w * ay > (long) h * ax) w = (int) ((long) h * ax / ay);
            else h = (int) ((long) w * ay / ax);
        }
        int left = (source.getWidth() - w) / 2, top = (source.getHeight() - h) / 2;
        float scale = Math.max(1f, Math.max(options.getIntExtra(CropImage.EXTRA_MIN_WIDTH, 0) / (float) w,
                options.getIntExtra(CropImage.EXTRA_MIN_HEIGHT, 0) / (float) h));
        int outW = (int) Math.ceil(w * scale), outH = (int) Math.ceil(h * scale);

        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (CropImageView.CropShape.OVAL.name().equals(options.getStringExtra(CropImage.EXTRA_CROP_SHAPE))) {
            canvas.drawOval(new RectF(0, 0, outW, outH), paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(source, new Rect(left, top, left + w, top + h), new Rect(0, 0, outW, outH), paint);

        File file = File.createTempFile("cropped", ".png", getCacheDir());
        FileOutputStream stream = new FileOutputStream(file);
        try {
            out.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            stream.close();
        }
        return Uri.fromFile(file);
    }
}
