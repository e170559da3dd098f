/*
 * A HandlerThread whose looper runs each connect and write job in turn, so the socket is used from
 * one thread only. connect replaces any earlier socket with an RFCOMM socket to the given address
 * and reports MSG_CONNECT_RESULT, then MSG_STATE, through WorkService. handleCmd acts only on
 * CMD_WRITE and reports MSG_WRITE_RESULT.
 */
package com.caldatec.Bluetooth.BTthread;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/** Connects to the printer over an RFCOMM (serial port profile) socket and writes bytes to it. */
public class WorkThread extends HandlerThread {
    /**
     * The well-known Serial Port Profile UUID that serial Bluetooth devices advertise.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public int state;
    private Handler handler;
    private BluetoothSocket socket;

    public WorkThread() {
        super("WorkThread");
    }

    @Override
    protected void onLooperPrepared() {
        handler = new Handler(getLooper());
    }

    /**
     * handler is set only in onLooperPrepared, so a job posted right after start() yields here
     * until the looper is ready.
     */
    private void post(Runnable job) {
        while (handler == null) {
            Thread.yield();
        }
        handler.post(job);
    }

    public void connect(final String address) {
        post(new Runnable() {
            @Override
            public void run() {
                // Drops any earlier connection first; on failure the half-made socket is closed
                // again, so socket is null whenever state is 0.
                close();
                try {
                    socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                            .createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    state = 1;
                    WorkService.notifyHandlers(WorkService.MSG_CONNECT_RESULT, 1);
                } catch (IOException e) {
                    close();
                    state = 0;
                    WorkService.notifyHandlers(WorkService.MSG_CONNECT_RESULT, 0);
                }
                // Sent on both paths, after the connect result, with state 1 or 0.
                WorkService.notifyHandlers(WorkService.MSG_STATE, state);
            }
        });
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    public void handleCmd(int cmd, final Bundle data) {
        if (cmd != WorkService.CMD_WRITE) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    // The Bundle carries the bytes under bytespara1, the offset under intpara1 and
                    // the length under intpara2; any exception, including one from a null socket
                    // or Bundle, reports result 0.
                    out.write(data.getByteArray("bytespara1"), data.getInt("intpara1"), data.getInt("intpara2"));
                    out.flush();
                    WorkService.notifyHandlers(WorkService.MSG_WRITE_RESULT, 1);
                } catch (Exception e) {
                    WorkService.notifyHandlers(WorkService.MSG_WRITE_RESULT, 0);
                }
            }
        });
    }

    private void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }
}
