package com.qihoo.gamecenter.sdk.common;

/** The activity that hosts an SDK page (ContainerActivity); pages cast it to Activity. */
public interface ActivityHost {
}
