/*
 * Finds the first bonded Bluetooth device, opens an RFCOMM socket to it and keeps its streams so
 * callers can send raw bytes with write. Opening the socket also starts a PrinterReader thread,
 * which reads the input stream into the shared buffer and bufferLength fields. The volatile closed
 * flag stops that thread; close sets it, and so does a read failure. Call connectToPrinter, or set
 * device and call openSocket, before write; a write with no open stream fails inside and is only
 * logged.
 */
package app.fulfilment.callbacks;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothPrinter {

    //--------------------------------------------------------------------------------------------------------------------------------
    // BluetoothPrinter member/field variables.
    //--------------------------------------------------------------------------------------------------------------------------------
    public BluetoothAdapter adapter;
    public BluetoothDevice device;
    public BluetoothSocket socket;
    public OutputStream output;
    public InputStream input;
    /**
     * Holds the bytes of the current incoming line for PrinterReader, with bufferLength counting
     * how many are filled; openSocket resets both.
     */
    public byte buffer[];
    public int bufferLength;
    /**
     * Volatile because close runs on the caller's thread while PrinterReader checks it on its own
     * thread.
     */
    public volatile boolean closed;

    //--------------------------------------------------------------------------------------------------------------------------------
    // BluetoothPrinter methods.
    //--------------------------------------------------------------------------------------------------------------------------------
    public boolean connectToPrinter(Activity activity) {

        // Cleared first so that a failed search leaves device null and the socket step below is
        // skipped.
        device = null;
        boolean connected = false;

        try {

            adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {

                // The enable request is only launched and its result is not awaited, so with the
                // adapter off the bonded set read next can be empty and the method returns false.
                if (!adapter.isEnabled()) {
                    activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
                }

                Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
                if (pairedDevices.size() > 0) {

                    // Use the first paired device.
                    for (BluetoothDevice pairedDevice : pairedDevices) {

                        String name = pairedDevice.getName();
                        device = pairedDevice;
                        break;
                    }
                }
            }
        } catch (Exception e) {

            Log.e("Till Point", "Error searching for Bluetooth device.", e);
        }

        // Connects only when a bonded device was found; with none, false is returned and nothing
        // is opened.
        if (device != null) {
            try {
                connected = openSocket();
            } catch (IOException e) {
                Log.e("Till Point", "Error opening Bluetooth connection.", e);
            }
        }
        return connected;
    }

    /**
     * Precondition: device is set. Returns true once the socket connects and both streams are
     * taken; any failure is logged, the socket closed and false returned, so the declared
     * IOException can only come from that close.
     */
    public final boolean openSocket() throws IOException {

        boolean connected = false;

        try {

            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            socket = device.createRfcommSocketToServiceRecord(uuid);
            socket.connect();
            output = socket.getOutputStream();

            input = socket.getInputStream();
            try {

                // Reader state is reset before the thread starts so it never sees bytes left from
                // an earlier connection.
                closed = false;
                bufferLength = 0;
                buffer = new byte[1024];

                PrinterReader printerReader = new PrinterReader(this);

                new Thread(printerReader).start();

            } catch (Exception e) {

                e.printStackTrace();
            }


            // Success does not depend on the reader thread starting; a failure there is only
            // printed.
            connected = true;

        } catch (Exception e) {

            Log.e("Till Point", "Error opening Bluetooth connection.", e);
            if (socket != null) {
                socket.close();
            }
        }

        return connected;
    }

    public void write(byte[] bytes) {

        try {

            output.write(bytes);

        } catch (Exception e) {

            Log.e("Till Point", "Error writing to printer.", e);
        }
    }

    public boolean isConnected() {

        // False before any openSocket call, while socket is still null.
        return socket != null ? socket.isConnected() : false;
    }

    public void close() throws IOException {

        try {
            // Set first so PrinterReader's loop ends on its next check; each resource is closed
            // only if it was opened, and an exception is logged rather than rethrown.
            closed = true;
            if (output != null) output.close();
            if (input != null) input.close();
            if (socket != null) socket.close();

        } catch (Exception e) {
            Log.e("Till Point", "Error closing Bluetooth connection.", e);
        }
    }
}
