/*
 * Defines a Binder interface with two one-way callbacks, updateView and notifyErr, neither of
 * which carries arguments. Stub is the receiving side: onTransact checks the interface token and
 * dispatches on the transaction code. asInterface returns the local object when the binder lives
 * in the same process; otherwise it wraps the remote binder in Proxy. Proxy writes only the token
 * and sends with FLAG_ONEWAY, so callers neither wait nor receive a reply. If a transact returns
 * false and an implementation was registered through setDefaultImpl, the call is forwarded to it.
 * Default is an implementation in which every method does nothing.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer;

import android.os.IBinder;

/**
 * MusicServiceから各フラグメントへ変更を通知するためのIF
 */
public interface IMusicServiceCallback extends android.os.IInterface{
    public static abstract class Stub extends android.os.Binder implements IMusicServiceCallback{
        /**
         * Both ends must use the same descriptor, because enforceInterface rejects any parcel that
         * carries a different token.
         */
        private static final java.lang.String DESCRIPTOR = "com.zennolor.avc.diga.maxjuke.menu.musicplayer.IMusicServiceCallback";
        public Stub()
        {
            // attachInterface lets queryLocalInterface hand back this same object to callers in
            // the process.
            this.attachInterface(this, DESCRIPTOR);
        }
        public static IMusicServiceCallback asInterface(android.os.IBinder obj)
        {
            // A null binder yields null rather than a Proxy.
            if ((obj==null)) {
                return null;
            }
            // In-process, the stub itself is returned, so calls become direct Java calls with no
            // parceling.
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IMusicServiceCallback))) {
                return ((IMusicServiceCallback)iin);
            }
            return new IMusicServiceCallback.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        /**
         * The codes count up from FIRST_CALL_TRANSACTION, and both sides must agree on that order.
         */
        static final int TRANSACTION_updateView = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_notifyErr = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // Answers a descriptor query by writing the token into the reply.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_updateView:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.updateView();
                    // Nothing is written to reply, since callers send these calls one-way.
                    return true;
                }
                case TRANSACTION_notifyErr:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.notifyErr();
                    return true;
                }
                default:
                {
                    // Any unknown code is passed to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements IMusicServiceCallback
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override public void updateView() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // With FLAG_ONEWAY and a null reply parcel, transact returns without waiting
                    // for the receiver.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_updateView, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    // A false status leads to the registered default implementation when one
                    // exists. Otherwise the call is dropped silently.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().updateView();
                        return;
                    }
                }
                finally {
                    // The parcel is recycled on every path, including the early return.
                    _data.recycle();
                }
            }
            @Override public void notifyErr() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_notifyErr, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().notifyErr();
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            /**
             * This fallback is static, so all Proxy instances share it.
             */
            public static IMusicServiceCallback sDefaultImpl;
        }
        public static boolean setDefaultImpl(IMusicServiceCallback impl) {
            // The fallback can be set only once, and a second call throws even when it passes the
            // same object. Passing null returns false and leaves it unset.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        public static IMusicServiceCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
    /**
     * UI更新要求
     */
    public void updateView() throws android.os.RemoteException;
    public void notifyErr() throws android.os.RemoteException;

    class Default implements IMusicServiceCallback {
        @Override
        public void updateView() throws android.os.RemoteException {
        }
        @Override
        public void notifyErr() throws android.os.RemoteException {
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
