/*
 * Thin wrappers over android.util.Log for verbose, debug, info, warning and error output. Each
 * method first asks isRelease and returns at once when it reports true. Otherwise it logs only
 * when the caller's showFlag is set, so each caller can switch its own output with a constant such
 * as a DEBUG flag. The tag, message and optional Throwable are handed to Log unchanged.
 */
package com.zennolor.avc.diga.maxjuke.util.log;

import android.util.Log;

public class MyLog {

    // ビルドフラグ
    private final static boolean RELEASE = true;  // リリースでTrue
    private final static boolean SAVE_LOG = false;  // ログ保存をする場合は、trueにする
    // リリースの場合は、ログは出力しない
    private static boolean isRelease() {
        // Returns true whenever RELEASE is true, on both SAVE_LOG branches. With RELEASE true as
        // declared, every method here returns before reaching Log.
        if(RELEASE) {
            if(SAVE_LOG) {
                return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

///////////////////////////////////////////////////////////////////////////

    public static void v(boolean showFlag, String tag, String str) {
        // showFlag is tested only after the release check, so passing true does not force output
        // while isRelease reports true.
        if (isRelease()) return;
        if (showFlag) {
            Log.v(tag, str);
        }
    }

    public static void v(boolean showFlag, String tag, String str, Throwable tr) {
        if (isRelease()) return;
        if (showFlag) {
            Log.v(tag, str, tr);
        }
    }

///////////////////////////////////////////////////////////////////////////

    public static void d(boolean showFlag, String tag, String str) {
        if (isRelease()) return;
        if (showFlag) {
            Log.d(tag, str);
        }
    }

    public static void d(boolean showFlag, String tag, String str, Throwable tr) {
        if (isRelease()) return;
        if (showFlag) {
            Log.d(tag, str, tr);
        }
    }

///////////////////////////////////////////////////////////////////////////

    public static void i(boolean showFlag, String tag, String str) {
        if (isRelease()) return;
        if (showFlag) {
            Log.i(tag, str);
        }
    }

    public static void i(boolean showFlag, String tag, String str, Throwable tr) {
        if (isRelease()) return;
        if (showFlag) {
            Log.i(tag, str, tr);
        }
    }

///////////////////////////////////////////////////////////////////////////

    public static void w(boolean showFlag, String tag, String str) {
        if (isRelease()) return;
        if (showFlag) {
            Log.w(tag, str);
        }
    }

    /**
     * The only overload that takes a Throwable without a message; it maps to Log.w(tag, tr).
     */
    public static void w(boolean showFlag, String tag, Throwable tr) {
        if (isRelease()) return;
        if (showFlag) {
            Log.w(tag, tr);
        }
    }

    public static void w(boolean showFlag, String tag, String str, Throwable tr) {
        if (isRelease()) return;
        if (showFlag) {
            Log.w(tag, str, tr);
        }
    }

///////////////////////////////////////////////////////////////////////////

    public static void e(boolean showFlag, String tag, String str) {
        if (isRelease()) return;
        if (showFlag) {
            Log.e(tag, str);
        }
    }

    public static void e(boolean showFlag, String tag, String str, Throwable tr) {
        if (isRelease()) return;
        if (showFlag) {
            Log.e(tag, str, tr);
        }
    }

///////////////////////////////////////////////////////////////////////////

}
