package com.ak.torch.videoplayer;

import android.support.annotation.Nullable;

import com.ak.torch.base.callback.Callback;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class WeakCallbackRegistry {

  /**
   * ConcurrentHashMap rejects null keys, so both register and lookup throw NullPointerException
   * for a null threadId. A null callback is still stored, wrapped in a non-null reference.
   */
  private static ConcurrentMap<String, WeakReference<Callback>> callbacks = new ConcurrentHashMap<>();

  // Entries are held weakly so a registered callback can still be garbage collected.
  public static void register(String threadId, Callback callback) {
    callbacks.put(threadId, new WeakReference<>(callback));
  }

  // Returns the callback for the key, dropping the entry once its referent has been collected
  // (only that entry: a registration made meanwhile stays).
  @Nullable
  public static Callback lookup(String threadId) {
    WeakReference<Callback> callbackRef = callbacks.get(threadId);
    if( callbackRef == null )
      return null;
    Callback maybeNull = callbackRef.get();
    if( maybeNull != null )
      return maybeNull;
    callbacks.remove(threadId, callbackRef);
    return null;
  }
}
