package albetra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import albetra.core.model.BannerItem;
import albetra.rabbit_bunny.avatarsmaker.R;
import app.ui.BannerCheckTask;
import app.ui.BannerJsonCallback;
import app.ui.BannerManager;
import app.ui.BitmapRequest;
import app.ui.PreferencesStore;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Banners served from a loopback HTTP server: promo banner, other-apps screen and their rules. */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannersTest {
    static final String OTHER = "com.example.other", INSTALLED = "com.example.installed";
    static final String SELF = "albetra.rabbit_bunny.avatarsmaker";

    HttpServer server;
    String base;
    final Map<String, byte[]> pages = new HashMap<>();
    final Map<String, Integer> hits = new HashMap<>();
    File dir;
    String lang;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port. base is built from the bound port afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The handler runs on the server's thread while hits() reads from the test thread, so
            // both lock the same map.
            synchronized (hits) {
                hits.merge(String.valueOf(path), 1, Integer::sum);
            }
            byte[] body = path == null ? null : pages.get(path);
            // An unknown path gets a 404 with length -1, which means no body is sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The device language names the cached files, as in "items-<lang>" and
        // "<package>-<lang>_banner".
        lang = Locale.getDefault().getLanguage();
        pages.put("/a.png", png(40));
        pages.put("/b.png", png(30));
        pages.put("/bigbar.png", png(50));
        PackageInfo info = new PackageInfo();
        info.packageName = INSTALLED;
        // An installed package, so that its banner is filtered out like this app's own.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // A browser that handles https VIEW intents, so a tapped banner link resolves to an
        // activity.
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        // Cleared so BANNERS_LAST_VERSION starts at 0 in every test.
        PreferencesStore.instance.preferences.edit().clear().commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Each image gets its own width (40 for a, 30 for b, 50 for bigbar), so shownWidth tells which
     * banner is on screen.
     */
    static byte[] png(int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    String item(String id, String banner) {
        return "{\"banner\":\"" + banner + "\",\"bigbar\":\"" + base + "/bigbar.png\",\"id\":\"" + id + "\",\"weight\":1}";
    }

    /** Items JSON with this app, an installed app and one other app whose banner is at bannerPath. */
    byte[] items(String bannerPath) {
        return ("{\"items\":[" + item(SELF, base + "/a.png") + "," + item(INSTALLED, base + "/a.png") + ","
                + item(OTHER, base + bannerPath) + "]}").getBytes();
    }

    int hits(String path) {
        synchronized (hits) {
            return hits.getOrDefault(path, 0);
        }
    }

    /** Waits for the background executor and runs what it posted on the main looper. */
    static void settle() throws InterruptedException {
        // Three consecutive quiet rounds are required because a finished task can post main-looper
        // work that queues more background work. The 1000 rounds of 10 ms cap the wait at about 10
        // seconds.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) App.cacheManager.executor;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 3; i++) {
            main.idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && main.isIdle() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
        if (quiet < 3) {
            fail("background work did not finish");
        }
    }

    /** Fetches the index like MainActivity does, from the loopback server. */
    void fetchIndex(MainActivity activity, String index) throws InterruptedException {
        pages.put("/index.json", index.getBytes());
        BitmapRequest request = new BitmapRequest(App.cacheManager, App.resourceHelper,
                new BannerJsonCallback(BannerManager.instance, activity, dir.getAbsolutePath()));
        request.name = base + "/index.json";
        App.cacheManager.executor.execute(new BannerCheckTask(request));
        settle();
    }

    static int shownWidth(MainActivity activity) {
        return ((BitmapDrawable) activity.bannerImage.getDrawable()).getBitmap().getWidth();
    }

    static String tapTarget(View view, MainActivity activity) {
        view.performClick();
        // No started activity means the tap opened nothing, and null is returned.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getDataString();
    }

    MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    @Test
    public void startShowsPromoBannerOfAppNotInstalled() throws Exception {
        MainActivity activity = start();
        assertEquals(View.GONE, activity.appAdBanner.getVisibility());
        pages.put("/items.json", items("/b.png"));
        fetchIndex(activity, "{\"items\":[{\"lang\":\"" + lang + "\",\"version\":2,\"url\":\"" + base + "/items.json\"}]}");

        assertEquals(View.VISIBLE, activity.appAdBanner.getVisibility());
        assertEquals(30, shownWidth(activity));
        assertTrue(new File(dir, "items-" + lang).exists());
        assertEquals(2, PreferencesStore.instance.preferences.getInt("BANNERS_LAST_VERSION", 0));
        // Only the app that is not installed keeps its banner: its image is downloaded and cached.
        assertTrue(hits("/b.png") > 0);
        // a.png belongs only to this app and the installed one, so it is never downloaded.
        assertEquals(0, hits("/a.png"));
        String[] cached = new File(dir, "images_banners").list();
        assertEquals(1, cached.length);
        // Only OTHER's banner is cached, named "<package>-<lang>_banner".
        assertEquals(OTHER + "-" + lang + "_banner", cached[0]);
        String link = tapTarget(activity.appAdBanner, activity);
        assertTrue(link, link.contains("id=" + OTHER + "&"));
    }

    @Test
    public void otherAppsScreenListsCachedAppsNotInstalled() throws Exception {
        MainActivity activity = start();
        Files.write(new File(dir, "items-" + lang).toPath(), items("/b.png"));
        View appsButton = activity.findViewById(R.id.iv_apps);
        appsButton.performClick();
        settle();
        // Screen 3 is the other-apps screen; 0 is the main screen.
        assertEquals(3, activity.currentScreen);
        RecyclerView list = activity.bannersRecycler;
        assertEquals(1, list.getAdapter().getItemCount());
        // Under Robolectric the list has no size until it is measured and laid out, so no rows are
        // bound before this.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        settle();
        ImageView bigbar = list.getChildAt(0).findViewById(R.id.iv_banner);
        assertEquals(View.VISIBLE, bigbar.getVisibility());
        assertNotNull(bigbar.getDrawable());
        assertTrue(new File(dir, "images_banners/" + OTHER + "-" + lang + "_bigbar").exists());
        String link = tapTarget(bigbar, activity);
        assertTrue(link, link.contains("id=" + OTHER + "&"));

        activity.onBackPressed();
        assertEquals(0, activity.currentScreen);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(ConnectivityManager.class);
        // With no active network the apps button stays on the main screen and shows a toast.
        shadowOf(cm).setDefaultNetworkActive(false);
        appsButton.performClick();
        assertEquals(0, activity.currentScreen);
        assertEquals(activity.getString(R.string.turn_on_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionDownloadsSameVersionUsesCache() throws Exception {
        pages.put("/items.json", items("/b.png"));
        BannerManager manager = BannerManager.instance;
        String index = "{\"version\":%d,\"url\":\"" + base + "/items.json\"}";
        // Passes a single index object, with no items array, straight to the manager.
        manager.handleBannerJson(RuntimeEnvironment.getApplication(), new org.json.JSONObject(String.format(index, 2)), dir.getAbsolutePath());
        settle();
        assertEquals(1, hits("/items.json"));
        File old = new File(dir, "images_banners/old");
        // A marker file in the image cache. It survives a repeat of the same version and is
        // deleted once a newer version is fetched.
        old.createNewFile();
        manager.handleBannerJson(RuntimeEnvironment.getApplication(), new org.json.JSONObject(String.format(index, 2)), dir.getAbsolutePath());
        settle();
        assertEquals(1, hits("/items.json"));
        assertTrue(old.exists());
        manager.handleBannerJson(RuntimeEnvironment.getApplication(), new org.json.JSONObject(String.format(index, 3)), dir.getAbsolutePath());
        settle();
        assertEquals(2, hits("/items.json"));
        assertEquals(3, PreferencesStore.instance.preferences.getInt("BANNERS_LAST_VERSION", 0));
        assertFalse(old.exists());
    }

    @Test
    public void languageWithoutEntryFallsBackToFirst() throws Exception {
        String index = "{\"items\":[{\"lang\":\"xx\",\"version\":1,\"url\":\"" + base + "/xx.json\"},"
                + "{\"lang\":\"yy\",\"version\":1,\"url\":\"" + base + "/yy.json\"}]}";
        BannerJsonCallback callback = new BannerJsonCallback(BannerManager.instance, RuntimeEnvironment.getApplication(), dir.getAbsolutePath());
        // The device language matches neither entry, so the first entry (xx) is fetched.
        callback.onResult(index);
        settle();
        assertEquals(1, hits("/xx.json"));
        Locale.setDefault(new Locale("yy"));
        try {
            callback.onResult(index);
            settle();
        } finally {
            // Restores the language in finally, so later code still sees the original default
            // locale.
            Locale.setDefault(new Locale(lang));
        }
        assertEquals(1, hits("/yy.json"));
        // The second call used yy, so xx was not fetched again.
        assertEquals(1, hits("/xx.json"));
    }

    @Test
    public void failedImageDownloadShowsNothing() throws Exception {
        MainActivity activity = start();
        pages.put("/items.json", items("/missing.png"));
        fetchIndex(activity, "{\"items\":[{\"lang\":\"" + lang + "\",\"version\":2,\"url\":\"" + base + "/items.json\"}]}");
        assertTrue(hits("/missing.png") > 0);
        assertEquals(View.GONE, activity.appAdBanner.getVisibility());
        // A 404 for the image leaves nothing in the image cache.
        assertEquals(0, new File(dir, "images_banners").list().length);
    }

    @Test
    public void oneBannerEveryFiveSecondsAndNoneWhilePaused() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        settle();
        File images = new File(dir, "images_banners");
        images.mkdirs();
        // Pre-cached under the same naming scheme, so showBanner needs no network.
        Files.write(new File(images, "p.a-" + lang + "_banner").toPath(), pages.get("/a.png"));
        Files.write(new File(images, "p.b-" + lang + "_banner").toPath(), pages.get("/b.png"));
        BannerItem a = new BannerItem("a", "a", "p.a", 1), b = new BannerItem("b", "b", "p.b", 1);
        BannerManager manager = BannerManager.instance;
        ShadowLooper main = shadowOf(Looper.getMainLooper());

        manager.showBanner(a);
        main.idle();
        assertEquals(40, shownWidth(activity));
        // A second banner within 5 seconds of the first is ignored, so the width stays 40.
        manager.showBanner(b);
        main.idle();
        assertEquals(40, shownWidth(activity));
        main.idleFor(Duration.ofSeconds(5));
        manager.showBanner(b);
        main.idle();
        assertEquals(30, shownWidth(activity));

        // While paused no banner is shown, even once 5 seconds have passed.
        controller.pause();
        main.idleFor(Duration.ofSeconds(5));
        manager.showBanner(a);
        main.idle();
        assertEquals(30, shownWidth(activity));
        controller.resume();
        // Right after resume a banner is still refused, even though more than 5 seconds have
        // passed since the last one was shown. Only after another 5 seconds does one go through.
        manager.showBanner(a);
        main.idle();
        assertEquals(30, shownWidth(activity));
        main.idleFor(Duration.ofSeconds(5));
        manager.showBanner(a);
        main.idle();
        assertEquals(40, shownWidth(activity));
    }
}
