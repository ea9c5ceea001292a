package albetra.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpH59Test {
    @Test
    public void t() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "x.png");
        Bitmap b = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        Bitmap w = BitmapFactory.decodeFile(f.getPath()); Bitmap.createScaledBitmap(w, 500, 500, true);
        Thread[] ts = new Thread[4];
        for (int i = 0; i < ts.length; i++) {
            ts[i] = new Thread(() -> { for (int k = 0; k < 5; k++) { Bitmap d = BitmapFactory.decodeFile(f.getPath()); Bitmap.createScaledBitmap(d, 500, 500, true); } });
            ts[i].start();
        }
        for (Thread t : ts) t.join();
    }
}
