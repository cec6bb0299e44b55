/*
 * Lets callers drive a music player service through Android's binder, in the same process or
 * another one. A caller turns a binder into an IMusicService with Stub.asInterface; in another
 * process that gives a Proxy, which writes the interface token and arguments into a Parcel, sends
 * them under a numbered transaction code and decodes the reply. On the service side,
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * implementation and writes a reply header and any result. When a transaction is not handled, the
 * Proxy falls back to one process-wide default implementation, which can be set only once through
 * setDefaultImpl. Default answers every call with false, 0, null or nothing.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer;

import android.os.IBinder;

/**
 * 各フラグメントからMusicServiceを操作するためのIF
 */
public interface IMusicService extends android.os.IInterface{
    /**
     * Binder stub for the service; every call waits for the reply so results and exceptions
     * reach the caller.
     */
    public static abstract class Stub extends android.os.Binder implements IMusicService{
        /**
         * Written first into every request and checked again on arrival, so both sides must use
         * the same string. The same value keys the local-interface lookup in asInterface, so two
         * builds that disagree on it cannot call each other.
         */
        private static final java.lang.String DESCRIPTOR = "com.zennolor.avc.diga.maxjuke.menu.musicplayer.IMusicService";
        /**
         * Registers this object as the local implementation under DESCRIPTOR. That is what lets
         * queryLocalInterface in asInterface find it when the caller and the service share a
         * process.
         */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Turns a raw binder into a service. Null gives null. A binder whose owner in this process
         * attached an IMusicService under DESCRIPTOR is returned as that object, so calls become
         * plain method calls with no parcels. Any other binder is wrapped in a Proxy that marshals
         * each call.
         */
        public static IMusicService asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // queryLocalInterface finds an interface only for a binder object in this process that
            // attached one under this exact descriptor; for a binder from another process it
            // returns null.
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check covers a local interface stored under the same descriptor but
            // of another type. Such an object falls through to a Proxy instead of causing a
            // ClassCastException.
            if (((iin!=null)&&(iin instanceof IMusicService))) {
                return ((IMusicService)iin);
            }
            // Each call builds a new Proxy, so a caller that wants one shared wrapper must keep
            // the returned object itself.
            return new IMusicService.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            // On the service side the Stub is itself the binder that gets handed to clients.
            return this;
        }
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION: openAlbum is +0 and
         * clearDmsPostion is +28. The switch in onTransact and the transact calls in Proxy must
         * agree on every value. Inserting a method in the middle renumbers all the later ones and
         * breaks any peer built with the old numbering, while adding one after +28 leaves the
         * existing codes alone.
         */
        static final int TRANSACTION_openAlbum = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_openArtist = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_openAll = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_rew = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_playWithPos = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setWithPos = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_playWithUri = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_ff = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_seek = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_pause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getCurrentPosition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getPosition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getDmsPosition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_isPlaying = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getMediaKey = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_makeRandamPos = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_getPlayOder = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_setNotifyOn = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_setNotifyOff = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_prev = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_next = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_reset = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_cursorClose = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_getRandamPlayPos = (android.os.IBinder.FIRST_CALL_TRANSACTION + 27);
        /**
         * Highest code in use, FIRST_CALL_TRANSACTION + 28; a method added after it would take +
         * 29.
         */
        static final int TRANSACTION_clearDmsPostion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 28);
        /**
         * Runs on the service side for each incoming call. It picks the case by code, checks the
         * token, reads the arguments in the order the Proxy wrote them, calls the implementation
         * on this object, then writes an exception-free header and any result. Returning true
         * marks the code as handled, which the Proxy sees as a true return from transact.
         */
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // A framework-defined code asking which interface this binder serves. It is
                // answered with DESCRIPTOR alone, with no token check and no header.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_openAlbum:
                {
                    // enforceInterface reads the token the Proxy wrote first and throws
                    // SecurityException if it is not DESCRIPTOR, so a request built for another
                    // interface never reaches openAlbum. It also leaves the read position at the
                    // first argument.
                    data.enforceInterface(DESCRIPTOR);
                    // Read back exactly as the Proxy wrote it, so a null key from the caller
                    // arrives here as null.
                    java.lang.String _arg0 = data.readString();
                    boolean _result = this.openAlbum(_arg0);
                    // The header has to come before the result: the Proxy's readException consumes
                    // it first and only then reads the int that follows.
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false. The Proxy turns any
                    // nonzero value back into true.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_openArtist:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Two strings read in the order the Proxy wrote them, artist key first and
                    // album key second. Swapping the order on only one side would silently swap
                    // the arguments.
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    boolean _result = this.openArtist(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_openAll:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // openAll takes no arguments, so after the token check the request holds
                    // nothing else.
                    boolean _result = this.openAll();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_rew:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Same reply shape as openAlbum: the header, then 1 or 0.
                    boolean _result = this.rew();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_playWithPos:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // One int with no range check at this point, so any value the caller sends,
                    // negative ones included, reaches playWithPos unchanged.
                    int _arg0 = data.readInt();
                    this.playWithPos(_arg0);
                    // A void method replies with the header only, and its Proxy reads nothing
                    // after readException.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setWithPos:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Same encoding as playWithPos but a separate code (+5), so the two calls
                    // reach different implementation methods.
                    int _arg0 = data.readInt();
                    this.setWithPos(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playWithUri:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // A single string, possibly null, passed on unchanged to playWithUri.
                    java.lang.String _arg0 = data.readString();
                    this.playWithUri(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_ff:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Same boolean encoding as rew.
                    boolean _result = this.ff();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_seek:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The seek target is one 32-bit int, so it cannot go past Integer.MAX_VALUE
                    // milliseconds, about 24.8 days.
                    int _arg0 = data.readInt();
                    this.seek(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments and no result; the reply carries only the header.
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Same empty request and header-only reply as stop.
                    this.pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_start:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Same empty request and header-only reply as stop and pause.
                    this.start();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentPosition:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The int result is written raw after the header, and the Proxy reads it back
                    // with readInt.
                    int _result = this.getCurrentPosition();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPosition:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Same int encoding as getCurrentPosition, under its own code (+13).
                    int _result = this.getPosition();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getDmsPosition:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Same int encoding, under code +14.
                    int _result = this.getDmsPosition();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isPlaying:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Same 1 or 0 encoding as the other boolean calls.
                    boolean _result = this.isPlaying();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_getMediaKey:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // A null key survives the trip, because the Proxy reads it back with
                    // readString.
                    java.lang.String _result = this.getMediaKey();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_registerCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder reference, not a copy. It is turned into an
                    // IMusicServiceCallback by that interface's asInterface, so the service can
                    // call back into the client. If the Proxy sent null, readStrongBinder yields
                    // null.
                    IMusicServiceCallback _arg0 = IMusicServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Decoded the same way as in registerCallback. How it is matched against
                    // earlier registrations is up to the implementation.
                    IMusicServiceCallback _arg0 = IMusicServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_makeRandamPos:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments and no result.
                    this.makeRandamPos();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPlayOder:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int[] _result = this.getPlayOder();
                    reply.writeNoException();
                    // writeIntArray writes the length and then each element. A null array is
                    // written as length -1, which the Proxy's createIntArray turns back into null.
                    reply.writeIntArray(_result);
                    return true;
                }
                case TRANSACTION_setNotifyOn:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments and no result; setNotifyOff below has the same shape.
                    this.setNotifyOn();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setNotifyOff:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.setNotifyOff();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_prev:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Same boolean encoding as ff and rew; next below matches it.
                    boolean _result = this.prev();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_next:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.next();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_reset:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments and no result, like cursorClose and clearDmsPostion below.
                    this.reset();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cursorClose:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.cursorClose();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRandamPlayPos:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Same int encoding as getPosition.
                    int _result = this.getRandamPlayPos();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_clearDmsPostion:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearDmsPostion();
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    // Codes not listed here go to Binder.onTransact, which handles the framework's
                    // own codes and returns false for the rest. A Proxy that gets false back may
                    // then use the default implementation.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        /**
         * Client-side implementation for a binder in another process. Each method takes two pooled
         * parcels, writes the token and its arguments, calls transact with flags 0, decodes the
         * reply and recycles both parcels in finally.
         */
        private static class Proxy implements IMusicService
        {
            /**
             * The service's binder. Every call goes through it, and its asBinder returns it
             * unchanged.
             */
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            /**
             * Returning the remote binder lets the proxy be written into another parcel or
             * compared by identity with other references to the same service.
             */
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            /**
             * Not part of IMusicService; it gives the same token the requests carry.
             */
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override public boolean openAlbum(java.lang.String album_key) throws android.os.RemoteException
            {
                // Pooled parcels must be recycled exactly once. The finally block does that on
                // every exit: a normal return, the early return through the default
                // implementation, or an exception from transact or readException.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    // The token has to come before any argument, because enforceInterface in
                    // onTransact reads it first.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(album_key);
                    // transact returns false when the remote onTransact did not handle the code,
                    // as with a service that lacks this code. Only then, and only if a default
                    // implementation is set, is the call answered locally.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_openAlbum, _data, _reply, 0);
                    // getDefaultImpl here resolves to the static method of Stub, since Proxy is
                    // nested inside Stub.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().openAlbum(album_key);
                    }
                    // Consumes the header from writeNoException. If the service side replied with
                    // an exception instead, it is rethrown here in the caller, before any result
                    // is read.
                    _reply.readException();
                    // Any nonzero int counts as true.
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // The result was copied out of the reply before the finally block recycled it, so
                // it survives the recycling.
                return _result;
            }
            /**
             * The artist key is written before the album key, the order onTransact reads them in.
             */
            @Override public boolean openArtist(java.lang.String artist_key, java.lang.String album_key) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(artist_key);
                    _data.writeString(album_key);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_openArtist, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().openArtist(artist_key, album_key);
                    }
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Token only, then a boolean read the same way as in openAlbum.
             */
            @Override public boolean openAll() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_openAll, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().openAll();
                    }
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Same request and reply shape as openAll.
             */
            @Override public boolean rew() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_rew, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().rew();
                    }
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Writes the position as one int after the token.
             */
            @Override public void playWithPos(int pos) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pos);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_playWithPos, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().playWithPos(pos);
                        // The void fallback returns straight after the default call and skips
                        // readException.
                        return;
                    }
                    // For a void call, reading the header is the whole reply; it throws if the
                    // service side raised an exception.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Same encoding as playWithPos but with its own code, so the remote side calls
             * setWithPos.
             */
            @Override public void setWithPos(int pos) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pos);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setWithPos, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setWithPos(pos);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * The string may be null; the service side reads it back unchanged.
             */
            @Override public void playWithUri(java.lang.String str_uri) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(str_uri);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_playWithUri, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().playWithUri(str_uri);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Same pattern as rew, under its own code.
             */
            @Override public boolean ff() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_ff, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().ff();
                    }
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * msec goes as one int, so callers holding a long position must narrow it first.
             */
            @Override public void seek(int msec) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(msec);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_seek, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().seek(msec);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Token only; the reply carries nothing beyond the header.
             */
            @Override public void stop() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().stop();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Same shape as stop.
             */
            @Override public void pause() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_pause, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().pause();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Same shape as stop and pause.
             */
            @Override public void start() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().start();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * The int result follows the header; on the fallback path it comes from the default
             * implementation instead.
             */
            @Override public int getCurrentPosition() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getCurrentPosition, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getCurrentPosition();
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Same shape as getCurrentPosition, under code +13.
             */
            @Override public int getPosition() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getPosition, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getPosition();
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Same shape, under code +14.
             */
            @Override public int getDmsPosition() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getDmsPosition, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getDmsPosition();
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Decoded the same way as the other boolean calls.
             */
            @Override public boolean isPlaying() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isPlaying, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isPlaying();
                    }
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * readString can yield null, so the caller must handle a null key.
             */
            @Override public java.lang.String getMediaKey() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getMediaKey, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getMediaKey();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public void registerCallback(IMusicServiceCallback callback) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The callback goes as a binder reference from its asBinder, not as a copy; a
                    // null callback is written as a null binder.
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().registerCallback(callback);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override public void unregisterCallback(IMusicServiceCallback callback) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded like registerCallback, so passing the same callback object sends the
                    // same binder.
                    _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().unregisterCallback(callback);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Token only; no arguments and no result.
             */
            @Override public void makeRandamPos() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_makeRandamPos, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().makeRandamPos();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * The reply holds a length followed by that many ints.
             */
            @Override public int[] getPlayOder() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getPlayOder, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getPlayOder();
                    }
                    _reply.readException();
                    // createIntArray builds a new array from the reply and returns null when the
                    // service side wrote a null array.
                    _result = _reply.createIntArray();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Token only; setNotifyOff below has the same shape.
             */
            @Override public void setNotifyOn() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setNotifyOn, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setNotifyOn();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override public void setNotifyOff() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setNotifyOff, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setNotifyOff();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Same boolean pattern as next below.
             */
            @Override public boolean prev() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_prev, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().prev();
                    }
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public boolean next() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_next, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().next();
                    }
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Token only; no arguments and no result.
             */
            @Override public void reset() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_reset, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().reset();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Same shape as reset.
             */
            @Override public void cursorClose() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_cursorClose, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().cursorClose();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * One int follows the header.
             */
            @Override public int getRandamPlayPos() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getRandamPlayPos, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getRandamPlayPos();
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Token only; the reply carries only the header.
             */
            @Override public void clearDmsPostion() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_clearDmsPostion, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().clearDmsPostion();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * One fallback shared by every Proxy in the process. The field is public, but
             * setDefaultImpl lets it be assigned only once.
             */
            public static IMusicService sDefaultImpl;
        }
        /**
         * Installs the fallback only once. setDefaultImpl(null) returns false and leaves the field
         * unset, so a later call can still succeed. setDefaultImpl(a) then returns true, and any
         * call after that, setDefaultImpl(b) for example, throws IllegalStateException.
         */
        public static boolean setDefaultImpl(IMusicService impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        /**
         * Null until setDefaultImpl has succeeded; while it is null, the Proxy methods never take
         * the fallback branch.
         */
        public static IMusicService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
    /**
     * Each method below is one transaction, numbered by its place in Stub's code list, and each
     * declares RemoteException because the call may cross processes.
     */
    public boolean openAlbum(java.lang.String album_key) throws android.os.RemoteException;
    public boolean openArtist(java.lang.String artist_key, java.lang.String album_key) throws android.os.RemoteException;
    public boolean openAll() throws android.os.RemoteException;
    public boolean rew() throws android.os.RemoteException;
    /**
     * playWithPos and setWithPos take the same int argument but travel under different codes.
     */
    public void playWithPos(int pos) throws android.os.RemoteException;
    public void setWithPos(int pos) throws android.os.RemoteException;
    public void playWithUri(java.lang.String str_uri) throws android.os.RemoteException;
    public boolean ff() throws android.os.RemoteException;
    /**
     * The msec argument is a 32-bit int, as in the parcel encoding.
     */
    public void seek(int msec) throws android.os.RemoteException;
    public void stop() throws android.os.RemoteException;
    public void pause() throws android.os.RemoteException;
    public void start() throws android.os.RemoteException;
    public int getCurrentPosition() throws android.os.RemoteException;
    public int getPosition() throws android.os.RemoteException;
    public int getDmsPosition() throws android.os.RemoteException;
    public boolean isPlaying() throws android.os.RemoteException;
    public java.lang.String getMediaKey() throws android.os.RemoteException;
    /**
     * registerCallback and unregisterCallback send the callback as a binder reference, so the
     * service can call back into the caller's process.
     */
    public void registerCallback(IMusicServiceCallback callback) throws android.os.RemoteException;
    public void unregisterCallback(IMusicServiceCallback callback) throws android.os.RemoteException;
    public void makeRandamPos() throws android.os.RemoteException;
    /**
     * Callers must handle a null array, which the Proxy decodes from a null reply and Default
     * returns.
     */
    public int[] getPlayOder() throws android.os.RemoteException;
    public void setNotifyOn() throws android.os.RemoteException;
    public void setNotifyOff() throws android.os.RemoteException;
    public boolean prev() throws android.os.RemoteException;
    public boolean next() throws android.os.RemoteException;
    public void reset() throws android.os.RemoteException;
    public void cursorClose() throws android.os.RemoteException;
    public int getRandamPlayPos() throws android.os.RemoteException;
    public void clearDmsPostion() throws android.os.RemoteException;

    /**
     * Service that does nothing, for use where no real one exists; asBinder is null because it is
     * never sent over a binder.
     */
    class Default implements IMusicService {
        /**
         * Every method here returns the zero value of its type, false, 0 or null, and every void
         * method does nothing, so a caller that falls back to it gets neutral answers instead of
         * exceptions.
         */
        @Override
        public boolean openAlbum(java.lang.String album_key) throws android.os.RemoteException {
            return false;
        }
        @Override
        public boolean openArtist(java.lang.String artist_key, java.lang.String album_key) throws android.os.RemoteException {
            return false;
        }
        @Override
        public boolean openAll() throws android.os.RemoteException {
            return false;
        }
        @Override
        public boolean rew() throws android.os.RemoteException {
            return false;
        }
        @Override
        public void playWithPos(int pos) throws android.os.RemoteException {
        }
        @Override
        public void setWithPos(int pos) throws android.os.RemoteException {
        }
        @Override
        public void playWithUri(java.lang.String str_uri) throws android.os.RemoteException {
        }
        @Override
        public boolean ff() throws android.os.RemoteException {
            return false;
        }
        @Override
        public void seek(int msec) throws android.os.RemoteException {
        }
        @Override
        public void stop() throws android.os.RemoteException {
        }
        @Override
        public void pause() throws android.os.RemoteException {
        }
        @Override
        public void start() throws android.os.RemoteException {
        }
        @Override
        public int getCurrentPosition() throws android.os.RemoteException {
            // The position getters all return 0 here.
            return 0;
        }
        @Override
        public int getPosition() throws android.os.RemoteException {
            return 0;
        }
        @Override
        public int getDmsPosition() throws android.os.RemoteException {
            return 0;
        }
        @Override
        public boolean isPlaying() throws android.os.RemoteException {
            return false;
        }
        @Override
        public java.lang.String getMediaKey() throws android.os.RemoteException {
            // Callers that may reach this class must handle a null media key.
            return null;
        }
        @Override
        public void registerCallback(IMusicServiceCallback callback) throws android.os.RemoteException {
        }
        @Override
        public void unregisterCallback(IMusicServiceCallback callback) throws android.os.RemoteException {
        }
        @Override
        public void makeRandamPos() throws android.os.RemoteException {
        }
        @Override
        public int[] getPlayOder() throws android.os.RemoteException {
            // Returns null, not an empty array.
            return null;
        }
        @Override
        public void setNotifyOn() throws android.os.RemoteException {
        }
        @Override
        public void setNotifyOff() throws android.os.RemoteException {
        }
        @Override
        public boolean prev() throws android.os.RemoteException {
            return false;
        }
        @Override
        public boolean next() throws android.os.RemoteException {
            return false;
        }
        @Override
        public void reset() throws android.os.RemoteException {
        }
        @Override
        public void cursorClose() throws android.os.RemoteException {
        }
        @Override
        public int getRandamPlayPos() throws android.os.RemoteException {
            // Returns 0, the same value as the other int getters here.
            return 0;
        }
        @Override
        public void clearDmsPostion() throws android.os.RemoteException {
        }
        @Override
        public IBinder asBinder() {
            // setDefaultImpl checks only that its argument is non-null, so an instance of this
            // class can be installed as the fallback even though it has no binder.
            return null;
        }
    }
}
