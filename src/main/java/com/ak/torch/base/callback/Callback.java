package com.ak.torch.base.callback;

/** A callback handed between the player's components; the registry holds it by key. */
public interface Callback {
}
