/*
 * Robolectric tests, with native graphics so that images really decode, of two player helpers.
 * Each public static field of PlayerIcons is read as a BitmapDrawable, and each one that has a
 * bitmap must have a positive size. WeakCallbackRegistry must return a registered callback by its
 * key only while something still holds that callback strongly.
 */
package com.ak.torch.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ak.torch.base.callback.Callback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerPartsTest {

  @Test
  public void iconsDecodeToBitmaps() throws Exception {
    Set<String> decoded = new TreeSet<>();
    for (Field field : PlayerIcons.class.getFields()) {
      Bitmap bitmap = ((BitmapDrawable) field.get(null)).getBitmap();
      if (bitmap != null) {
        assertTrue(field.getName(), bitmap.getWidth() > 0 && bitmap.getHeight() > 0);
        // The TreeSet keeps only the suffix after "embeddedIcon", sorted, so "embeddedIconB" adds
        // "B" and the set's toString lists the letters in order.
        decoded.add(field.getName().substring("embeddedIcon".length()));
      }
    }
    // A and C hold damaged image data: as on a device, they give drawables without a bitmap
    assertEquals("[B, D, E, F, G, H]", decoded.toString());
  }

  @Test
  public void callbackIsFoundByKeyUntilCollected() {
    Callback callback = new Callback() {};
    WeakCallbackRegistry.register("player-1", callback);
    assertSame(callback, WeakCallbackRegistry.lookup("player-1"));
    assertNull(WeakCallbackRegistry.lookup("player-2"));

    WeakReference<Callback> ref = new WeakReference<>(callback);
    // Dropping the only strong reference and calling System.gc up to 50 times, stopping as soon as
    // the weak reference clears, gives the collector its chance before the registry must answer
    // null.
    callback = null;
    for (int i = 0; i < 50 && ref.get() != null; i++) {
      System.gc();
    }
    assertNull(WeakCallbackRegistry.lookup("player-1"));
  }
}
