// Stand-in for the image cropper's entry point: makes the crop request for a source image.
package e.b.b.d;

import android.net.Uri;

import e.e.a.a.e_2;

public class a {

    /**
     * Starts a crop request for the image at uri; the builder sets its options and starts it.
     */
    public static e_2 a(Uri uri) {
        return new e_2(uri);
    }
}
