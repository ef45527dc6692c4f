package com.evlelor.adsdk.config;

/**
 * Configuration of one ad placement: the ad network (sdk) that serves it.
 */
public class PidConfig {
    private final String sdk;

    public PidConfig(String sdk) {
        this.sdk = sdk;
    }

    public String getSdk() {
        return sdk;
    }
}
