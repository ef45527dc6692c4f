package com.qihoo.gamecenter.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What several tests share: a logged-in user, a game with plugin files in its assets, waiting on
 * the main looper, finding views.
 */
public class TestUtil {

    /** The game; its assets are those game() gave it, until a test sets them back to null. */
    public static class GameActivity extends Activity {
        public static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets != null ? assets : super.getAssets();
        }
    }

    /** Logs a new user in: access token "token-" + qid, Q and T cookies; returns its qid. */
    public static String logIn() {
        String qid = "q" + System.nanoTime();
        TokenHolder.saveQid(RuntimeEnvironment.getApplication(), qid);
        TokenHolder.saveToken("token-" + qid);
        LoginState.saveCookie("Q=u" + qid + "; T=t" + qid);
        return qid;
    }

    /** A plugin file as the host copies or downloads it: a zip with a classes.dex. */
    public static byte[] pluginZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(new byte[] {1, 2, 3});
        zip.close();
        return bytes.toByteArray();
    }

    /** The game, running, with these files in its assets' 360plugin/, each a pluginZip(). */
    public static Activity game(String... assetFiles) throws IOException {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game.apk");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk));
        for (String name : assetFiles) {
            out.putNextEntry(new ZipEntry("assets/360plugin/" + name));
            out.write(pluginZip());
        }
        out.close();
        GameActivity.assets = new AssetManager();
        GameActivity.assets.addAssetPath(apk.getAbsolutePath());
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Runs the main looper until done holds, 5 s at most. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** The views of type under view (itself too), depth first. */
    public static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** The first of all(view, type) that passes test (null: any), or null. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        for (T t : all(view, type)) {
            if (test == null || test.test(t)) {
                return t;
            }
        }
        return null;
    }
}
