package br.com.norrera.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import br.com.norrera.app.DBuyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an image from the gallery, crops its centre to a square and hands back the saved file's
 * path. It has no screen of its own.
 */
public class ImageCropActivity extends BaseActivity {
    public static final int REQUEST_CROP = 2001;
    private static final int REQUEST_PICK = 1;
    private static final String KEY_PATH = "image_path";
    private static final int MAX_SIZE = 640;

    public static void pickImageAndStart(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ImageCropActivity.class), REQUEST_CROP);
    }

    /**
     * Null for any other request, a cancelled pick or a failed crop.
     */
    public static String getImagePathFromActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CROP || resultCode != RESULT_OK || data == null) {
            return null;
        }
        return data.getStringExtra(KEY_PATH);
    }

    /**
     * Writes the bitmap as a JPEG in the cache directory. Null when it cannot be written.
     */
    public static String saveBitmapAndGetFilePath(Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            File file = File.createTempFile("image", ".jpg", DBuyApplication.context.getCacheDir());
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity is already waiting for the picker's result.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }

        String path = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap square = cropSquare(data.getData());
            if (square != null) {
                path = saveBitmapAndGetFilePath(square);
            }
        }

        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(KEY_PATH, path));
        }
        finish();
    }

    /**
     * Decodes the image scaled down near MAX_SIZE, then keeps its centred square at most MAX_SIZE
     * wide. Null when the image cannot be read.
     */
    private Bitmap cropSquare(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, options);

            int side = Math.min(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (side / (options.inSampleSize * 2) >= MAX_SIZE) {
                options.inSampleSize *= 2;
            }

            Bitmap bitmap = decode(uri, options);
            if (bitmap == null) {
                return null;
            }
            side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            if (side > MAX_SIZE) {
                square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
            }
            return square;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
