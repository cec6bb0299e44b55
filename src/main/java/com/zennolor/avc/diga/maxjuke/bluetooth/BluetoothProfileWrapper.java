/*
 * Wraps an Android Bluetooth profile proxy that arrives asynchronously: the constructor requests
 * it, the listener stores it, and every call reads it once and behaves as disconnected while it is
 * absent. connect and disconnect are looked up by name on the proxy's runtime class and invoked
 * reflectively, and any lookup or invocation failure becomes false. close marks the wrapper closed
 * before releasing the proxy, so a proxy delivered later is released at once instead of being
 * stored. The proxy and the closed flag are volatile because callbacks and callers may run on
 * different threads.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ParcelUuid;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * BluetoothAdapter.getProfileProxyで得たプロファイルのプロキシを扱います<br>
 * A2DP(BluetoothA2dpWrapperFactory)とHFP(BluetoothHfpWrapper)で共通の処理です<br>
 * connect/disconnectはAPIに公開されていないため反射で呼び出します<br>
 */
class BluetoothProfileWrapper implements IBluetoothWrapper {

    private static final boolean DEBUG = false;

    private static final String TAG = BluetoothProfileWrapper.class.getSimpleName();

    private final BluetoothAdapter mAdapter;

    private final int mProfile;

    private final ParcelUuid mUuid;

    /**
     * プロファイルのプロキシ(onServiceConnectedまではnull)<br>
     * Timerのスレッドからも参照します<br>
     */
    private volatile BluetoothProfile mProxy;

    private volatile boolean mClosed;

    private final BluetoothProfile.ServiceListener mServiceListener =
            new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    // close()の後に届いたプロキシはそのまま解放する
                    if (mClosed) {
                        mAdapter.closeProfileProxy(profile, proxy);
                        return;
                    }
                    mProxy = proxy;
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    mProxy = null;
                }
            };

    /**
     * @param profile BluetoothProfile.A2DP または BluetoothProfile.HEADSET
     * @param uuid    プロファイルのUUID
     */
    BluetoothProfileWrapper(Context context, int profile, ParcelUuid uuid) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mProfile = profile;
        mUuid = uuid;
        // Returns at once; mProxy stays null until onServiceConnected runs, so calls made right
        // after construction report disconnected or return false.
        mAdapter.getProfileProxy(context, mServiceListener, profile);
    }

    @Override
    public int getConnectionState(BluetoothDevice device) {
        // Reading the volatile field once keeps the null check and the call on the same proxy,
        // even if onServiceDisconnected clears the field in between.
        BluetoothProfile proxy = mProxy;
        if (proxy == null) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        return proxy.getConnectionState(device);
    }

    @Override
    public boolean connect(BluetoothDevice device) {
        return invoke("connect", device);
    }

    @Override
    public boolean disconnect(BluetoothDevice device) {
        return invoke("disconnect", device);
    }

    @Override
    public ParcelUuid getUuid() {
        return mUuid;
    }

    @Override
    public void close() {
        // Set before the proxy is taken, so an onServiceConnected that runs after this sees the
        // flag and releases its own proxy.
        mClosed = true;
        BluetoothProfile proxy = mProxy;
        mProxy = null;
        if (proxy != null) {
            mAdapter.closeProfileProxy(mProfile, proxy);
        }
    }

    private boolean invoke(String methodName, BluetoothDevice device) {
        BluetoothProfile proxy = mProxy;
        if (proxy == null) {
            return false;
        }
        try {
            // getMethod finds only public methods, inherited ones included, of the proxy's
            // concrete class.
            Method method = proxy.getClass().getMethod(methodName, BluetoothDevice.class);
            return (Boolean) method.invoke(proxy, device);
        } catch (NoSuchMethodException e) {
            // Each failure is logged and falls through to return false, the same result as having
            // no proxy.
            MyLog.w(DEBUG, TAG, methodName, e);
        } catch (IllegalAccessException e) {
            MyLog.w(DEBUG, TAG, methodName, e);
        } catch (InvocationTargetException e) {
            MyLog.w(DEBUG, TAG, methodName, e);
        }
        return false;
    }
}
