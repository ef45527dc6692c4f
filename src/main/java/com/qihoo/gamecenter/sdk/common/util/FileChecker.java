package com.qihoo.gamecenter.sdk.common.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FileChecker {

    /** Whether the file exists; a relative name is taken under the external storage root. */
    public static boolean checkFile(String name, boolean relative) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        File f = relative ? new File(Environment.getExternalStorageDirectory(), name) : new File(name);
        return f.exists();
    }
}
