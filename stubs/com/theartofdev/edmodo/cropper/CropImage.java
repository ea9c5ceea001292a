// Stand-in for the image cropper's entry point: the crop request builder and the result type.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class CropImage {
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    /**
     * Starts a crop request for the image at uri; the builder sets its options and starts it.
     */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * Collects the options and starts the crop activity.
     */
    public static final class ActivityBuilder {
        public final Uri source;
        public final CropImageOptions mOptions = new CropImageOptions();

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * Crops to the aspect ratio x:y, which is then fixed.
         */
        public ActivityBuilder setAspectRatio(int x, int y) {
            mOptions.aspectRatioX = x;
            mOptions.aspectRatioY = y;
            mOptions.fixAspectRatio = true;
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            mOptions.fixAspectRatio = fixAspectRatio;
            return this;
        }

        public ActivityBuilder setOutputUri(Uri outputUri) {
            mOptions.outputUri = outputUri;
            return this;
        }

        /**
         * Scales the crop to fit inside width x height.
         */
        public ActivityBuilder setRequestedSize(int width, int height) {
            mOptions.outputRequestWidth = width;
            mOptions.outputRequestHeight = height;
            return this;
        }

        /**
         * Starts the crop; its result comes back to the activity under
         * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
         */
        public void start(Activity activity) {
            // The cropper library's start validates the options and throws on bad values such as a
            // ratio side of 0. This stub passes them on unchecked.
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(CropImageActivity.EXTRA_SOURCE, source);
            intent.putExtra(CropImageActivity.EXTRA_OUTPUT, mOptions.outputUri);
            intent.putExtra(CropImageActivity.EXTRA_FIXED_ASPECT, mOptions.fixAspectRatio);
            intent.putExtra(CropImageActivity.EXTRA_ASPECT, new int[]{mOptions.aspectRatioX, mOptions.aspectRatioY});
            intent.putExtra(CropImageActivity.EXTRA_SIZE, new int[]{mOptions.outputRequestWidth, mOptions.outputRequestHeight});
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Handed back in the CROP_IMAGE_EXTRA_RESULT extra: the cropped image's Uri or the error.
     */
    public static class ActivityResult implements Parcelable {
        private final Uri uri;
        private final Exception error;

        public ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
            dest.writeSerializable(error);
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                Uri uri = in.readParcelable(Uri.class.getClassLoader());
                return new ActivityResult(uri, (Exception) in.readSerializable());
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
