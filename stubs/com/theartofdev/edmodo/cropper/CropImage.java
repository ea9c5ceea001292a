// Stand-in for the image cropper's result type: the cropped image's Uri or the error.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class CropImage {

    /**
     * Handed back in the "CROP_IMAGE_EXTRA_RESULT" extra: a is the cropped image, c the error.
     */
    public static class ActivityResult implements Parcelable {
        public final Uri a;
        public final Exception c;

        public ActivityResult(Uri a, Exception c) {
            this.a = a;
            this.c = c;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(a, flags);
            dest.writeSerializable(c);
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
