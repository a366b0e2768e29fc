/*
 * Wraps a remote binder with a fixed interface descriptor and provides the request and transaction
 * steps that concrete proxies share. A call starts with obtainRequest, which writes the
 * descriptor, adds its arguments to that parcel, then passes it to one of three transact methods,
 * each of which recycles the request.
 */
package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public BaseProxy(IBinder impl, String interfaceDescriptor) {
        this.binder = impl;
        this.descriptor = interfaceDescriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    public final Parcel obtainRequest() {
        Parcel request = Parcel.obtain();
        // Writing the interface token first lets the receiving stub verify which interface the
        // call targets before it reads any arguments.
        request.writeInterfaceToken(this.descriptor);
        return request;
    }

    public final void transactVoid(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, request, reply, 0);
            // Rethrows any exception the remote side wrote into the reply, so failures surface as
            // local exceptions.
            reply.readException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * On success the caller owns the returned reply, must read the results from it and then
     * recycle it.
     */
    public final Parcel transactForReply(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, request, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException re) {
            reply.recycle();
            throw re;
        } finally {
            request.recycle();
        }
    }

    public final void transactOneway(int code, Parcel request) throws RemoteException {
        try {
            // Flag 1 is IBinder.FLAG_ONEWAY: there is no reply parcel, and the call returns
            // without waiting for the remote side.
            this.binder.transact(code, request, null, 1);
        } finally {
            request.recycle();
        }
    }
}
