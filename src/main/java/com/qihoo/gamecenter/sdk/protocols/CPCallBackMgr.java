package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

/** Holds the game's (CP's) callback given to Matrix2.setActivity. */
public class CPCallBackMgr {

    /** The game's callback: 2091 init success, 257 login, 258 switch account. */
    public interface MatrixCallBack {
        void execute(Context context, int functionCode, String data);
    }

    private static MatrixCallBack matrixCallBack;

    public static void setMatrixCallBack(MatrixCallBack cb) {
        matrixCallBack = cb;
    }

    public static MatrixCallBack getMatrixCallBack() {
        return matrixCallBack;
    }
}
