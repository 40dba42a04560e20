/*
 * Stand-in for the dudu bridge library (com.torlarex.dudu commonBridge), which ships with a car
 * launcher host that is not available here. Replaces its DuduBridgeServer with a plain Binder
 * protocol that carries the same JSON messages.
 */
package com.torlarex.dudu.commonBridge.warp;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server end of the bridge that a bound service returns from onBind.
 * <p>
 * Protocol (every parcel starts with the interface token {@link #DESCRIPTOR}):
 * <ul>
 * <li>{@link #TRANSACTION_CONNECT}: the host sends its own binder; it becomes the target of
 * notices and {@link #connectSuccess()} runs.</li>
 * <li>{@link #TRANSACTION_ACTION}: the host sends a message as (int cmd, String json); it is
 * decoded with {@link #decodeJson}, handed to {@link #handleAction}, and the answer is written
 * back as (int cmd, String json), or cmd -1 and a null text when there is none.</li>
 * <li>{@link #TRANSACTION_DISCONNECT}: the host leaves; notices stop.</li>
 * <li>{@link #TRANSACTION_NOTICE}: sent one-way to the host binder by {@link #notice} as
 * (int cmd, String json).</li>
 * </ul>
 */
public abstract class DuduBridgeServer {

    public static final String DESCRIPTOR = "com.torlarex.dudu.commonBridge.warp.DuduBridge";

    public static final int TRANSACTION_CONNECT = IBinder.FIRST_CALL_TRANSACTION;
    public static final int TRANSACTION_ACTION = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final int TRANSACTION_DISCONNECT = IBinder.FIRST_CALL_TRANSACTION + 2;
    public static final int TRANSACTION_NOTICE = IBinder.FIRST_CALL_TRANSACTION + 3;

    private volatile IBinder client;

    private final IBinder.DeathRecipient clientDeath = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            client = null;
        }
    };

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_CONNECT: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder host = data.readStrongBinder();
                    if (host != null) {
                        host.linkToDeath(clientDeath, 0);
                    }
                    client = host;
                    connectSuccess();
                    return true;
                }
                case TRANSACTION_ACTION: {
                    data.enforceInterface(DESCRIPTOR);
                    short cmd = (short) data.readInt();
                    String json = data.readString();
                    BaseWarp warp = decodeJson(cmd, json);
                    BaseWarp answer = warp != null ? handleAction(warp) : null;
                    if (reply != null) {
                        reply.writeInt(answer != null ? answer.cmd : -1);
                        reply.writeString(answer != null ? encodedJson(answer) : null);
                    }
                    return true;
                }
                case TRANSACTION_DISCONNECT: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder host = client;
                    client = null;
                    if (host != null) {
                        host.unlinkToDeath(clientDeath, 0);
                    }
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    };

    /**
     * The binder to return from Service.onBind.
     */
    public IBinder getInterface() {
        return binder;
    }

    /**
     * True while a host is connected and has not left or died.
     */
    public boolean isConnected() {
        return client != null;
    }

    /**
     * Sends a message to the connected host as JSON.
     */
    public void notice(BaseWarp warp) throws DuduBridgeRunException {
        IBinder host = client;
        if (host == null) {
            throw new DuduBridgeRunException("dudu bridge is not connected");
        }
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(warp.cmd);
            data.writeString(encodedJson(warp));
            host.transact(TRANSACTION_NOTICE, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw new DuduBridgeRunException(e);
        } finally {
            data.recycle();
        }
    }

    /**
     * Acts on a decoded message from the host; the returned message, if any, is the reply.
     */
    public abstract BaseWarp handleAction(BaseWarp baseWarp);

    /**
     * Called each time a host connects.
     */
    public abstract void connectSuccess();

    public abstract String encodedJson(BaseWarp baseWarp);

    public abstract BaseWarp decodeJson(short type, String json);
}
