/*
 * Static helpers for an avatar maker: they decode encrypted layer images from the "parts/" asset
 * folder, stack them into one square bitmap with optional tints, trim transparent borders, and
 * order and gap-fill lists of parts, along with small device helpers for networking, installed
 * packages, browsing and saving or sharing videos. composeAvatar calls decodeBitmap for each
 * layer, which goes through decryptAndDecodeBitmap and calculateInSampleSize, and tinted layers go
 * through cropAndGetBounds before ColorTint. sortPartsByIndex reads every part name without a null
 * check, so it has to run before insertPlaceholderParts adds parts with null names. No state is
 * kept between calls; the only things shared are files in the app's cache and files directories.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.core.AppConstants;
import image.tint.ColorTint;
import albetra.core.model.ImageItem;
import albetra.core.model.ImagePart;
import albetra.rabbit_bunny.avatarsmaker.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Has only static methods and no fields, so every call depends only on its arguments and on files
 * on disk.
 */
public class AvatarImageUtils
{
    /**
     * Trims fully empty rows and columns from the edges and returns the smallest sub-bitmap
     * holding every non-zero pixel. A bitmap with no non-zero pixel keeps its start values, so the
     * whole bitmap comes back.
     */
    public static Bitmap cropToContent(final Bitmap bitmap) {
        int firstX = 0;
        int firstY = 0;
        int lastX = bitmap.getWidth() - 1;
        int lastY = bitmap.getHeight() - 1;
        try
        {
            // Pixels are row-major, so the pixel at column x and row y is at index x + y * width.
            final int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int i;
            // Scans column by column from the left, and the first column holding any non-zero
            // pixel becomes firstX.
            findFirstX:
            for (i = 0; i < bitmap.getWidth(); ++i) {
                for (int j = 0; j < bitmap.getHeight(); ++j) {
                    if (pixels[i + j * bitmap.getWidth()] != 0) {
                        firstX = i;
                        break findFirstX;
                    }
                }
            }
            int x;
            int y;
            // Rows are scanned from the top, starting at column firstX, because the columns to its
            // left are already known to be empty.
            findFirstY:
            for (y = 0; y < bitmap.getHeight(); ++y) {
                for (x = firstX; x < bitmap.getWidth(); ++x) {
                    if (pixels[x + y * bitmap.getWidth()] != 0) {
                        firstY = y;
                        break findFirstY;
                    }
                }
            }
            // Scans columns from the right but only down to row firstY, since the rows above it
            // are empty.
            findLastX:
            for (i = bitmap.getWidth() - 1; i >= firstX; --i) {
                for (int j = bitmap.getHeight() - 1; j >= firstY; --j) {
                    if (pixels[i + j * bitmap.getWidth()] != 0) {
                        lastX = i;
                        break findLastX;
                    }
                }
            }
            // The bottom edge is found the same way, scanning rows upward and stopping the search
            // at firstY and firstX.
            findLastY:
            for (y = bitmap.getHeight() - 1; y >= firstY; --y) {
                for (x = bitmap.getWidth() - 1; x >= firstX; --x) {
                    if (pixels[x + y * bitmap.getWidth()] != 0) {
                        lastY = y;
                        break findLastY;
                    }
                }
            }
            // The width and height come from the found edge indices, which are inclusive. For
            // example, edges firstX 10 and lastX 50 give a width of 41.
            return Bitmap.createBitmap(bitmap, firstX, firstY, lastX - firstX + 1, lastY - firstY + 1);
        }
        catch (OutOfMemoryError e) {
            // Running out of memory for the pixel array or the copy gives null, so callers must
            // check the result.
            return null;
        }
    }

    /**
     * Returns a power of two by which to shrink a decode, using the outWidth and outHeight from a
     * bounds-only decode. For example, 2000x1000 with a request of 250x250 gives halves 1000x500;
     * 500 and 1000 divided by 1 and by 2 are still at least the request, and divided by 4 they are
     * not, so the result is 4.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // The loop keeps doubling while both halved sides, divided by the current size, still
            // reach the request, so the decoded image is never smaller than the request on either
            // side. When the image already fits, the result stays 1.
            for (int halfHeight = height / 2, halfWidth = width / 2; halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth; inSampleSize *= 2) {}
        }
        return inSampleSize;
    }

    // Inserts an empty part wherever the numeric prefixes of neighbouring parts skip an index.
    public static void insertPlaceholderParts(final List<ImagePart> parts) {
        int secondPos;
        int lastSecondIndex;
        // i always points at the element just before secondIndex. After an insertion, i moves onto the
        // placeholder and the next comparison is skipped because its name is null. Each gap
        // therefore gets exactly one placeholder, however many indices it skips. For example,
        // "1.png" followed by "4.png" gets one.
        for (int i = 0, secondIndex = 1; secondIndex < parts.size(); ++secondIndex, i = lastSecondIndex) {
            final ImagePart firstPart = parts.get(i);
            final ImagePart secondPart = parts.get(secondIndex);
            if (firstPart.getImageName() != null && secondPart.getImageName() != null) {
                int firstPos;
                // A "saved" part counts as position 0. Any other name must contain a dot and have
                // a numeric prefix, or substring/parseInt throws.
                if (firstPart.getImageName().contains("saved")) {
                    firstPos = 0;
                }
                else {
                    final String firstPrefix = firstPart.getImageName().substring(0, firstPart.getImageName().indexOf("."));
                    // The prefix is shifted down by one, so "3.png" gives 2; "1.png" gives 0, the
                    // same as a saved part.
                    firstPos = Integer.parseInt(firstPrefix) - 1;
                }
                if (secondPart.getImageName().contains("saved")) {
                    secondPos = 0;
                }
                else {
                    final String secondPrefix = secondPart.getImageName().substring(0, secondPart.getImageName().indexOf("."));
                    secondPos = Integer.parseInt(secondPrefix) - 1;
                }
                // A placeholder goes in only when the positions jump forward by more than one. For
                // example, "1.png" (0) then "3.png" (2) gives a difference of 2, so one is added.
                // Neighbours that are equal, adjacent or in descending order get none.
                if (secondPos - firstPos > 1) {
                    parts.add(secondIndex, new ImagePart(null));
                }
            }
            lastSecondIndex = secondIndex;
        }
    }
    
    /**
     * Converts density-independent pixels using the display's logical density, and the int cast
     * drops any fraction. For example, at density 1.5, 10.3 dp becomes 15.45 and returns 15.
     */
    public static int dpToPx(final Context context, final float dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Draws every part onto one square canvas, in list order, so later parts cover earlier ones.
     * The side is width when orientation is ORIENTATION_PORTRAIT, otherwise height. Returns null if
     * memory runs out part-way.
     */
    public static Bitmap composeAvatar(
            final Context context,
            final List<ImagePart> parts, final int width,
            final int height,
            final int orientation) {
        try {
            // The canvas and every layer use the same square side, so all layers line up at the
            // origin.
            Bitmap image = Bitmap.createBitmap(orientation == Configuration.ORIENTATION_PORTRAIT ? width : height,
                    orientation == Configuration.ORIENTATION_PORTRAIT ? width : height,
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(image);
            for (final ImagePart part : parts) {
                if (part.getImageName() == null) {
                    continue;
                }
                Bitmap bitmap;
                // A part named "croppedimage" is read from the cache directory and scaled to the
                // square side. A file that exists but can't be decoded gives null, and that layer
                // is skipped.
                if (part.getImageName().equals("croppedimage")) {
                    final File croppedFile = new File(context.getCacheDir(), "croppedimage");
                    if (croppedFile.exists()) {
                        final Bitmap croppedBitmap = BitmapFactory.decodeFile(croppedFile.getAbsolutePath());
                        if (croppedBitmap != null) {
                            bitmap = Bitmap.createScaledBitmap(croppedBitmap, orientation == Configuration.ORIENTATION_PORTRAIT ? width : height,
                                    orientation == Configuration.ORIENTATION_PORTRAIT ? width : height, true);
                        }
                        else {
                            bitmap = null;
                        }
                    }
                    else {
                        // When the cached file is missing, the "1.1.png" asset is drawn in its
                        // place.
                        bitmap = decodeBitmap(context, "1.1.png", width, height, orientation,
                                false, false);
                    }
                }
                else if (part.getImageName().contains("saved")) {
                    // Saved parts are read by name from the "saved images" folder in the files
                    // directory. If the folder or the file is missing, the "1.1.png" asset is used
                    // instead.
                    final File filesDirectory = context.getFilesDir();
                    final File savedDirectory = new File(filesDirectory, "saved images");
                    if (savedDirectory.exists()) {
                        final File savedImage = new File(savedDirectory, part.getImageName());
                        if (savedImage.exists()) {
                            final Bitmap savedBitmap = BitmapFactory.decodeFile(savedImage.getAbsolutePath());
                            if (savedBitmap != null) {
                                bitmap = Bitmap.createScaledBitmap(savedBitmap, orientation == Configuration.ORIENTATION_PORTRAIT ? width : height,
                                        orientation == Configuration.ORIENTATION_PORTRAIT ? width : height, true);
                            }
                            else {
                                bitmap = null;
                            }
                        }
                        else {
                            bitmap = decodeBitmap(context, "1.1.png", width, height, orientation,
                                    false, false);
                        }
                    }
                    else {
                        bitmap = decodeBitmap(context, "1.1.png", width, height, orientation,
                                false, false);
                    }
                }
                else {
                    // All other names are decoded from the encrypted assets with overlays off, so
                    // an underscore in a name adds no second layer here.
                    bitmap = decodeBitmap(
                            context,
                            part.getImageName(),
                            width,
                            height,
                            orientation,
                            false,
                            false);
                }
                // Layers that failed to decode are left out, and the rest are still drawn.
                if (bitmap != null) {
                    final Paint paint = new Paint();
                    // The array stays empty unless the layer is cropped for tinting, and its size
                    // later decides where the layer is drawn.
                    SparseArray<Object> crop = new SparseArray<Object>();
                    // A color of -1 draws the layer untouched, with no crop, tint or filter.
                    if (part.getColor() != -1) {
                        // Parts listed in AppConstants.tintedLayerIds are cropped and tinted; others get a lighting filter.
                        boolean isRecolorable = false;
                        // Saved parts never match an id, so they always get the lighting filter.
                        // Other names must start with a number before the dot; a name without a
                        // dot or with a non-numeric prefix is caught and logged for each id.
                        if (!part.getImageName().contains("saved")) {
                            searchIds:
                            for (final int id : AppConstants.tintedLayerIds) {
                                try {
                                    // Compares the number before the first dot with each id; for
                                    // example, "12.png" matches the id 12.
                                    if (id != Integer.parseInt(part.getImageName().substring(0, part.getImageName().indexOf(".")))) {
                                        continue;
                                    }
                                    isRecolorable = true;
                                    break searchIds;
                                }
                                catch (StringIndexOutOfBoundsException | NumberFormatException ex) {
                                    ex.printStackTrace();
                                   continue;
                                }
                            }
                        }
                        if (isRecolorable) {
                            // Tinting is done on the trimmed bitmap only, and its bounds are kept
                            // so the tinted content can be put back in place.
                            crop = cropAndGetBounds(bitmap);
                            bitmap = ColorTint.tint((Bitmap) crop.get(0), part.getColor());
                        }
                        else {
                            // LightingColorFilter multiplies each channel by the part color and
                            // adds 1 to blue.
                            paint.setColorFilter(new LightingColorFilter(part.getColor(), 1));
                        }
                    }
                    // A cropped layer is drawn at its bounds' top-left corner (firstX, firstY),
                    // which puts it back where it sat in the full-size layer. Other layers are
                    // drawn at the origin.
                    if (crop.size() > 0) {
                        int[] bounds = (int[]) crop.get(1);
                        canvas.drawBitmap(bitmap, (float) bounds[0], (float) bounds[1], paint);
                    }
                    else {
                        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
                    }
                }
            }
            // Any OutOfMemoryError thrown while decoding or drawing a layer is caught below, so
            // the whole result is then null and no partly drawn image is returned.
            return image;
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Makes a new bitmap with the size and config of largeBmp and draws both inputs at its
     * top-left corner, smallBmp on top. smallBmp isn't scaled, so any of it beyond largeBmp's size
     * is clipped. Returns null if memory runs out.
     */
    public static Bitmap overlayBitmaps(final Bitmap largeBmp, final Bitmap smallBmp) {
        try {
            final Bitmap bmOverlay = Bitmap.createBitmap(largeBmp.getWidth(), largeBmp.getHeight(), largeBmp.getConfig());
            final Canvas canvas = new Canvas(bmOverlay);
            final float left = 0.0f;
            final Paint paint = null;
            canvas.drawBitmap(largeBmp, left, left, paint);
            canvas.drawBitmap(smallBmp, left, left, paint);
            return bmOverlay;
        }
        catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Only the size fields of the returned options are filled; no pixels are allocated. The result
     * can be passed straight to calculateInSampleSize.
     */
    public static BitmapFactory.Options decodeBitmapBounds(Resources res, int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        return options;
    }

    // Decrypts an AES-encrypted image stream and decodes it with a sample size fitting the requested bounds.
    public static Bitmap decryptAndDecodeBitmap(
            InputStream stream,
            String keyString,
            int width,
            int height) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        try {
            // The whole decrypted image is buffered in memory, because BitmapFactory decodes the
            // bytes twice: once for bounds and once for pixels.
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // The key bytes come from String.getBytes with the platform's default charset. A key
            // whose length isn't a valid AES key size makes init throw InvalidKeyException.
            SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            CipherInputStream cipherInputStream = new CipherInputStream(stream, cipher);
            // The small buffer only sets how many bytes each read copies, not the total read.
            byte[] buffer = new byte[8];
            int noOfBytes = 0;
            while ((noOfBytes = cipherInputStream.read(buffer)) != -1) {
                out.write(buffer, 0, noOfBytes);
            }
            // Closing the CipherInputStream also closes the stream passed in, so callers don't
            // need to close it.
            cipherInputStream.close();
            byte[] data = out.toByteArray();

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight for the sample size calculation.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            // A fresh options object is used so that inJustDecodeBounds is off for the real
            // decode.
            final BitmapFactory.Options prepareOptions = new BitmapFactory.Options();
            prepareOptions.inSampleSize = calculateInSampleSize(options, width, height);

            // decodeByteArray gives null if the decrypted bytes aren't an image format it can
            // read.
            Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length, prepareOptions);
            out.flush();
            out.close();
            return image;
        } catch (OutOfMemoryError e) {
            // Only running out of memory is turned into null here; I/O and crypto exceptions go to
            // the caller.
            return null;
        }

    }

    /**
     * Scales by the screen's physical horizontal dpi against DENSITY_DEFAULT (160), not by the
     * logical density. For example, xdpi 320 and pixelSize 10 give 2.0 * 10 = 20.
     */
    public static int scaleForDensity(final Context context, final int pixelSize) {
        final float xdpi = context.getResources().getDisplayMetrics().xdpi;
        final float density = xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(density * pixelSize);
    }

    /**
     * Returns a square bitmap whose side is width in portrait and height otherwise, or null when
     * the asset can't be read or decoded. enableRGB565 only affects the blank "clear" bitmap.
     */
    public static Bitmap decodeBitmap(Context context, String assetName, final int width, final int height, final int orientation, boolean decodeOverlays, boolean enableRGB565) {
        Bitmap part = null;
        // "clear" gives a new blank bitmap and doesn't touch the assets.
        if (assetName.equals("clear")) {
            part = Bitmap.createBitmap(
                    orientation == Configuration.ORIENTATION_PORTRAIT ? width : height,
                    orientation == Configuration.ORIENTATION_PORTRAIT ? width : height,
                    enableRGB565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
        } else {
            final AssetManager assetManager = context.getAssets();
            try {
                // Layer files are read from the "parts/" folder of the assets.
                final InputStream inputStream = assetManager.open("parts/" + assetName);
                part = decryptAndDecodeBitmap(inputStream, "YOUR_16_BYTE_KEY", width, height);
                // The sample size only reduces the decode, so the result is then scaled exactly to
                // the square side.
                if (part != null) {
                    part = Bitmap.createScaledBitmap(part,
                            orientation == Configuration.ORIENTATION_PORTRAIT ? width : height,
                            orientation == Configuration.ORIENTATION_PORTRAIT ? width : height,
                            true);
                    // A name like "a_b" also has the asset "b" drawn on top of it.
                    if(decodeOverlays && assetName.contains("_")) {
                        // The overlay asset's name is everything after the first underscore.
                        final Bitmap overlayBmp = decryptAndDecodeBitmap(assetManager.open("parts/" +
                                        assetName.substring(assetName.indexOf("_") + 1))
                                , "YOUR_16_BYTE_KEY",
                                width,
                                height);
                        if(overlayBmp != null) {
                            part = overlayBitmaps(part,
                                    Bitmap.createScaledBitmap(
                                            overlayBmp,
                                            orientation == Configuration.ORIENTATION_PORTRAIT ? width : height,
                                            orientation == Configuration.ORIENTATION_PORTRAIT ? width : height,
                                            true));
                        }
                    }
                }
            } catch (final OutOfMemoryError | NullPointerException | IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
                // Any failure here is logged, not thrown. If it happens after the base layer was
                // scaled, for example while opening the overlay asset, the base layer is returned
                // without the overlay; earlier failures return null.
                e.printStackTrace();
            }
        }
        return part;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, which gives
     * false.
     */
    public static boolean isPackageInstalled(final Context context, final String packageName) {
        final PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (final PackageManager.NameNotFoundException e) {
            installed = false;
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Counts as connected only when the active network goes over Wi-Fi or cellular; other
     * transports give false.
     */
    public static boolean isConnectedToNetwork(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // From Android M on, transports are read from the active network's capabilities. A null
        // network skips to the final false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Network network = cm.getActiveNetwork();
            if (network != null) {
                final NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                return networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
            }
        }
        else {
            // Older versions use NetworkInfo instead, and the network must also report that it's
            // connected.
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected() && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
        }
        return false;
    }

    // Returns the cropped bitmap at key 0 and its bounds {firstX, firstY, lastX, lastY} at key 1.
    public static SparseArray<Object> cropAndGetBounds(Bitmap parsedBmp) {
        // Uses the same four edge scans as cropToContent, but an OutOfMemoryError isn't caught
        // here. A pixel counts as empty only when its ARGB int is exactly 0, and a bitmap with no
        // non-zero pixel keeps the full bounds.
        int firstX = 0;
        int firstY = 0;
        int lastX = parsedBmp.getWidth() - 1;
        int lastY = parsedBmp.getHeight() - 1;
        final int[] pixels = new int[parsedBmp.getWidth() * parsedBmp.getHeight()];
        parsedBmp.getPixels(pixels, 0, parsedBmp.getWidth(), 0, 0, parsedBmp.getWidth(), parsedBmp.getHeight());
        int i;
        findFirstX:
        for (i = 0; i < parsedBmp.getWidth(); ++i) {
            for (int j = 0; j < parsedBmp.getHeight(); ++j) {
                if (pixels[i + j * parsedBmp.getWidth()] != 0) {
                    firstX = i;
                    break findFirstX;
                }
            }
        }
        int x;
        int y;
        findFirstY:
        for (y = 0; y < parsedBmp.getHeight(); ++y) {
            for (x = firstX; x < parsedBmp.getWidth(); ++x) {
                if (pixels[x + y * parsedBmp.getWidth()] != 0) {
                    firstY = y;
                    break findFirstY;
                }
            }
        }
        findLastX:
        for (i = parsedBmp.getWidth() - 1; i >= firstX; --i) {
            for (int j = parsedBmp.getHeight() - 1; j >= firstY; --j) {
                if (pixels[i + j * parsedBmp.getWidth()] != 0) {
                    lastX = i;
                    break findLastX;
                }
            }
        }
        findLastY:
        for (y = parsedBmp.getHeight() - 1; y >= firstY; --y) {
            for (x = parsedBmp.getWidth() - 1; x >= firstX; --x) {
                if (pixels[x + y * parsedBmp.getWidth()] != 0) {
                    lastY = y;
                    break findLastY;
                }
            }
        }
        final SparseArray<Object> crop = new SparseArray<Object>();
        // The bounds are inclusive, so the crop is lastX - firstX + 1 pixels wide. For example, 5
        // to 14 gives 10.
        crop.put(0, Bitmap.createBitmap(parsedBmp, firstX, firstY, lastX - firstX + 1, lastY - firstY + 1));
        final int[] coordinates = { firstX, firstY, lastX, lastY };
        crop.put(1, coordinates);
        return crop;
    }
    
    /**
     * Opens the URL only when some activity can handle ACTION_VIEW for it; otherwise a toast asks
     * for a browser.
     */
    public static void openInBrowser(final Context context, final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
        else {
            Toast.makeText(context, R.string.error_install_browser, Toast.LENGTH_LONG).show();
        }
    }

    public static void openMarketPage(final Activity activity) {
        // Builds a market URI with the app's own package id. If no store app can handle it, a
        // toast is shown.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=albetra.rabbit_bunny.avatarsmaker"));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
        else {
            Toast.makeText(activity, R.string.error_install_market, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the video file into a folder under the external storage root and asks the media
     * scanner to index it. A null path or a folder that can't be created shows an error toast and
     * copies nothing.
     */
    public static void saveVideoToGallery(final Context context, final String filePath) {
        if (filePath == null) {
            Toast.makeText(context, R.string.error_saving_video, Toast.LENGTH_LONG).show();
            return;
        }
        // Only the part after the last slash is used, so the copy keeps the source file's name and
        // overwrites any file with that name.
        final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        final File directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Sample Studio");
        if (!directory.exists() && !directory.mkdirs()) {
            Toast.makeText(context, R.string.error_saving_video, Toast.LENGTH_LONG).show();
            return;
        }
        final File newFile = new File(directory, fileName);
        FileOutputStream destinationStream = null;
        FileInputStream sourceStream = null;
        try {
            final byte[] buffer = new byte[1024];
            sourceStream = new FileInputStream(filePath);
            destinationStream = new FileOutputStream(newFile);
            int length;
            // Copies in 1 KB chunks until read returns a length of 0 or less.
            while ((length = sourceStream.read(buffer)) > 0) {
                destinationStream.write(buffer, 0, length);
            }
            // Scanning makes the copy show up in gallery apps; it runs only after the copy
            // finishes without an IOException.
            MediaScannerConnection.scanFile(context, new String[] { newFile.getAbsolutePath() }, null, null);
            Toast.makeText(context, context.getString(R.string.video_saved, newFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
        }
        catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.error_saving_video, Toast.LENGTH_LONG).show();
        }
        finally {
            // Both streams are closed on every path, and the output is flushed before it is
            // closed.
            try {
                if (destinationStream != null) {
                    destinationStream.flush();
                    destinationStream.close();
                }
                if (sourceStream != null) {
                    sourceStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a video to one app by package name. The file is first copied into the cache directory
     * so it can be shared through a FileProvider content URI. If the package isn't installed,
     * getPackageInfo throws and the share is dropped without any message.
     */
    public static void shareVideo(final Context context, final String originalFilePath, final String packageName) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo(packageName, 0);
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // NEW_TASK lets the intent be started from a context that isn't an activity.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("video/*");
            shareIntent.setPackage(packageName);
            final File originalFile = new File(originalFilePath);
            // FileProvider can only give a URI for a file under a path its configuration exposes,
            // which is why the copy goes under the cache directory.
            final File sharedPath = new File(context.getCacheDir(), "shared");
            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                sharedPath.mkdirs();
                // Every share writes to the same file name, so each call overwrites the previous
                // copy.
                final File sharedFile = new File(sharedPath, "shared_files.mp4");
                inputStream = new FileInputStream(originalFile);
                outputStream = new FileOutputStream(sharedFile);
                final byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "albetra.rabbit_bunny.avatarsmaker.provider", sharedFile));
                // Only two specific package names also get a title extra set to the app name.
                if (packageName.equals("com.facebook.katana") || packageName.equals("com.google.android.youtube")) {
                    shareIntent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.app_name));
                }
                // The subject is the share_text format string filled with three other string
                // resources.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_text, context.getString(R.string.app_tag), context.getString(R.string.developer_tag), context.getString(R.string.application_id)));
                // The intent is started only if the target package has an activity that accepts
                // it; otherwise nothing happens.
                if (shareIntent.resolveActivity(packageManager) != null) {
                    context.startActivity(shareIntent);
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                try {
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (final PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sorts parts by the number before the first dot, then moves the first part whose name
     * contains "saved" to the front. Every name must be non-null, so this must run before
     * insertPlaceholderParts adds parts with null names.
     */
    public static void sortPartsByIndex(final List<ImagePart> parts) {
        Collections.sort(parts, new Comparator() {
            @Override
            public int compare(final Object firstArg, final Object secondArg) {
                final ImagePart part1 = (ImagePart)firstArg;
                final ImagePart part2 = (ImagePart)secondArg;
                // The prefix before the first dot must parse as an int, or the sort throws
                // NumberFormatException.
                final int posFirstPart = part1.getImageName().indexOf(".");
                final int posSecondPart = part2.getImageName().indexOf(".");
                int result;
                if (posFirstPart != -1 && posSecondPart != -1) {
                    final String firstPart = part1.getImageName().substring(0, posFirstPart);
                    final String secondPart = part2.getImageName().substring(0, posSecondPart);
                    Log.d("sortMainArray", "firstPart1 " + firstPart + " firstPart2 " + secondPart);
                    // Compares numerically, so "2.png" comes before "10.png", unlike a string
                    // comparison.
                    result = Integer.parseInt(firstPart) - Integer.parseInt(secondPart);
                }
                else {
                    // If either name has no dot, the whole names are compared ignoring case.
                    result = part1.getImageName().compareToIgnoreCase(part2.getImageName());
                }
                return result;
            }
        });
        // Move the first saved part to the front.
        ImagePart savedImagePart = null;
        // Only the first saved part found after sorting is moved to the front; any others stay
        // where the sort put them.
        for (final ImagePart part : parts) {
            if (part.getImageName() != null && part.getImageName().contains("saved")) {
                savedImagePart = part;
                break;
            }
        }
        if (savedImagePart != null) {
            parts.remove(savedImagePart);
            parts.add(0, savedImagePart);
        }
    }

    /**
     * Sorts items by the number before the first dot of their preview name, then sorts each item's
     * list of file names.
     */
    public static void sortItemsByIndex(List<ImageItem> items) {
        Collections.sort(items, new Comparator() {
            public int compare(Object firstArg, Object secondArg) {
                int result;
                ImageItem firstItem = (ImageItem) firstArg;
                ImageItem secondItem = (ImageItem) secondArg;
                // A preview name with a dot must have a numeric prefix, or parseInt throws
                // NumberFormatException.
                int firstDot = firstItem.preview.indexOf(".");
                int secondDot = secondItem.preview.indexOf(".");
                if (firstDot != -1 && secondDot != -1) {
                    String firstPrefix = firstItem.preview.substring(0, firstDot);
                    String secondPrefix = secondItem.preview.substring(0, secondDot);
                    Log.d("sortMainArray", "firstPart1 " + firstPrefix + " firstPart2 " + secondPrefix);
                    // Numeric order puts "9.png" before "11.png".
                    result = Integer.parseInt(firstPrefix) - Integer.parseInt(secondPrefix);
                } else {
                    result = firstItem.preview.compareToIgnoreCase(secondItem.preview);
                }
                return result;
            }
        });
        // Each item's list of names is sorted separately; the item order set above doesn't change.
        for (ImageItem item : items) {
            // Sorts names like "1.12_3.png" by the number between the first dot and the underscore.
            Collections.sort(item.items, new Comparator() {
                public int compare(Object firstArg, Object secondArg) {
                    int result;
                    String first = (String) firstArg;
                    String second = (String) secondArg;
                    int firstDot = first.indexOf(".");
                    int secondDot = second.indexOf(".");
                    if (firstDot != -1 && secondDot != -1) {
                        // The number runs from the first dot to the last dot. A name with only one
                        // dot makes substring throw.
                        String firstNumber = first.substring(firstDot + 1, first.lastIndexOf("."));
                        String secondNumber = second.substring(secondDot + 1, second.lastIndexOf("."));
                        // Anything from the first underscore on is dropped before parsing.
                        if (firstNumber.contains("_")) {
                            firstNumber = firstNumber.substring(0, firstNumber.indexOf("_"));
                        }
                        if (secondNumber.contains("_")) {
                            secondNumber = secondNumber.substring(0, secondNumber.indexOf("_"));
                        }
                        // Compares the middle numbers as ints. For example, "1.2.png" gives 2 and
                        // "1.10.png" gives 10, so "1.2.png" comes first.
                        result = Integer.parseInt(firstNumber) - Integer.parseInt(secondNumber);
                    } else {
                        result = first.compareToIgnoreCase(second);
                    }
                    return result;
                }
            });
        }
    }
}
