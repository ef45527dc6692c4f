package com.qihoo.gamecenter.sdk.common.diagnose;

/** What a diagnosis checks: the network, then each of these SDK servers. */
public enum DiagnoseType {
    DEFAULT("https://login.gamesdk.example/", "https://api.gamebox.example/", "https://open.mgame.example/");

    final String[] urls;

    DiagnoseType(String... urls) {
        this.urls = urls;
    }
}
