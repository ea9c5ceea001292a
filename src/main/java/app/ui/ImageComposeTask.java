/*
 * Composes one square avatar bitmap by drawing each ImagePart of an ImageRenderRequest, in list
 * order, onto a blank ARGB_8888 canvas, so later parts cover earlier ones. A part's bitmap comes
 * from the request's cache or is decoded from the cropped-image file, a saved image or the app
 * images, and is then cached. Coloured parts are either cropped and tinted or drawn through a
 * lighting filter. The finished bitmap, or null when the context is gone, the request was
 * cancelled or creating the canvas ran out of memory, is then posted to the request's handler
 * inside an ImageResultPoster.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.util.SparseArray;

import app.core.AppConstants;
import image.tint.ColorTint;
import albetra.core.model.ImagePart;

import java.io.File;
import java.util.List;

public class ImageComposeTask implements Runnable {
    public final ImageRenderRequest request;

    public ImageComposeTask(ImageRenderRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        // The context is held weakly. If it has been collected, nothing is drawn and null is
        // posted.
        Context ctx = request.contextRef.get();
        Bitmap composed = null;

        if (ctx != null) {
            // This outer catch covers running out of memory while creating the canvas bitmap; in
            // that case null is posted.
            try {
                // Determine render size based on mode
                int dim = request.orientation == Configuration.ORIENTATION_PORTRAIT ? request.width : request.height;
                // The side of the square is the width in portrait and the height otherwise. For
                // example, a portrait request of 1080x1920 gives a 1080x1080 canvas.
                composed = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(composed);
                List<ImagePart> parts = request.imageParts;

                for (ImagePart part : parts) {
                    // A part that runs out of memory ends the loop. The canvas keeps the parts
                    // already drawn and is still posted unless the request was cancelled.
                    try {
                        if (part.getImageName() == null) {
                            continue;
                        }

                        // Try to load bitmap from cache first
                        Bitmap bmp = request.bitmapCache.getBitmap("main" + part.getImageName());
                        if (bmp == null) {
                            // The "croppedimage" part is read from the cache directory and scaled
                            // to the square side. If that file does not exist, 1.1.png is decoded
                            // instead; if the file exists but fails to decode, the part stays null
                            // and is skipped.
                            if (part.getImageName().equals("croppedimage")) {
                                File cacheDir = ctx.getCacheDir();
                                File cropFile = new File(cacheDir, "croppedimage");
                                if (cropFile.exists()) {
                                    bmp = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
                                    if (bmp != null) {
                                        int size2 = request.orientation == Configuration.ORIENTATION_PORTRAIT ? request.width : request.height;
                                        bmp = Bitmap.createScaledBitmap(bmp, size2, size2, true);
                                    }
                                } else {
                                    bmp = AvatarImageUtils.decodeBitmap(ctx, "1.1.png", request.width, request.height, request.orientation, false, false);
                                }
                            } else {
                                String name = part.getImageName();
                                // Names containing "saved" are read from the "saved images" folder
                                // under the app's files directory and scaled to the square side. A
                                // missing folder or file falls back to 1.1.png.
                                if (name.contains("saved")) {
                                    File savedDir = new File(ctx.getFilesDir(), "saved images");
                                    if (savedDir.exists()) {
                                        File savedFile = new File(savedDir, part.getImageName());
                                        if (savedFile.exists()) {
                                            bmp = BitmapFactory.decodeFile(savedFile.getAbsolutePath());
                                            if (bmp != null) {
                                                int size3 = request.orientation == Configuration.ORIENTATION_PORTRAIT ? request.width : request.height;
                                                bmp = Bitmap.createScaledBitmap(bmp, size3, size3, true);
                                            }
                                        } else {
                                            bmp = AvatarImageUtils.decodeBitmap(ctx, "1.1.png", request.width, request.height, request.orientation, false, false);
                                        }
                                    } else {
                                        bmp = AvatarImageUtils.decodeBitmap(ctx, "1.1.png", request.width, request.height, request.orientation, false, false);
                                    }
                                } else {
                                    // All other names are decoded by AvatarImageUtils.decodeBitmap
                                    // at the request's size and orientation.
                                    bmp = AvatarImageUtils.decodeBitmap(ctx, part.getImageName(), request.width, request.height, request.orientation, false, false);
                                }
                            }
                            // Only bitmaps that decoded are cached, so a failed decode is tried
                            // again on the next render.
                            if (bmp != null) {
                                request.bitmapCache.putBitmap("main" + part.getImageName(), bmp);
                            }
                        }

                        if (bmp != null) {
                            Paint paint = new Paint();
                            SparseArray<Object> bounds = new SparseArray<>();
                            // A colour of -1, which is opaque white as an ARGB int, means the part
                            // is drawn unchanged at 0,0 with a plain Paint.
                            if (part.getColor() != -1) {
                                // A part counts as recolourable when the number before its first
                                // dot matches an id in AppConstants.tintedLayerIds. For example,
                                // "12.3.png" yields 12. Names containing "saved" are never
                                // checked, so they always go to the lighting filter.
                                boolean isRecolorable = false;
                                if (!part.getImageName().contains("saved")) {
                                    // Determine if the part is in the recolorable list
                                    for (int id : AppConstants.tintedLayerIds) {
                                        try {
                                            String partImageName = part.getImageName();
                                            int dot = partImageName.indexOf(".");
                                            // A name with no dot throws
                                            // StringIndexOutOfBoundsException and a non-numeric
                                            // prefix NumberFormatException; either is printed
                                            // and the next id is tried.
                                            String prefix = partImageName.substring(0, dot);
                                            int parsed = Integer.parseInt(prefix);
                                            if (id == parsed) {
                                                isRecolorable = true;
                                                break;
                                            }
                                        } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                if (isRecolorable) {
                                    // Recolourable parts are first cropped to their content: index
                                    // 0 of the result holds the cropped bitmap and index 1 its
                                    // int[] offset. The crop is then tinted with the part's
                                    // colour, and keeping cropData as bounds makes the drawing
                                    // step below use that offset.
                                    SparseArray<Object> cropData = AvatarImageUtils.cropAndGetBounds(bmp);
                                    bmp = (Bitmap) cropData.get(0);
                                    bounds = cropData;
                                    bmp = ColorTint.tint(bmp, part.getColor());
                                } else {
                                    // LightingColorFilter multiplies each RGB channel by the
                                    // colour's matching channel over 255, then adds the int 1,
                                    // which raises blue only. For example, 0xFF808080 turns a
                                    // white pixel to roughly mid grey.
                                    paint.setColorFilter(new LightingColorFilter(part.getColor(), 1));
                                }
                            }

                            // Draw the bitmap onto the canvas, using offsets if available
                            if (bounds.size() > 0) {
                                // bounds is non-empty only for a recolourable part. It places the
                                // cropped bitmap back at its original x,y rather than at the
                                // corner.
                                int[] offsets = (int[]) bounds.get(1);
                                canvas.drawBitmap(bmp, offsets[0], offsets[1], paint);
                            } else {
                                canvas.drawBitmap(bmp, 0f, 0f, paint);
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        // Stop drawing further parts but keep what has been drawn so far
                        break;
                    }
                }

                // If the request has been cancelled, discard the result
                if (request.cancelled) {
                    // Cancellation is checked only after every part has been drawn. It discards
                    // the finished bitmap but does not cut the work short.
                    composed = null;
                }
            } catch (OutOfMemoryError e) {
                // On OOM, return null to indicate failure
                composed = null;
            }
        }

        // Post the result back to the UI handler
        request.resourceHelper.handler.post(new ImageResultPoster(request, composed));
    }
}
