/*
 * Runs on its own thread, polling the printer's input stream and splitting what arrives into
 * newline-terminated lines. Bytes collect in the printer's shared buffer until a newline arrives;
 * the line is then copied out, decoded as US-ASCII and the buffer reset. The loop ends when the
 * thread is interrupted or the printer's closed flag is set, and a read error sets that flag
 * itself.
 */
package app.fulfilment.callbacks;

import java.io.IOException;

public class PrinterReader implements Runnable {

    //--------------------------------------------------------------------------------------------------------------------------------
    // Class members.
    //--------------------------------------------------------------------------------------------------------------------------------
    public final BluetoothPrinter printer;

    //--------------------------------------------------------------------------------------------------------------------------------
    // Constructor.
    //--------------------------------------------------------------------------------------------------------------------------------
    public PrinterReader(BluetoothPrinter printer) {

        this.printer = printer;
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    // Methods.
    //--------------------------------------------------------------------------------------------------------------------------------
    @Override public void run()
    {
        // Checked before each poll; available() does not block, so the loop keeps cycling until
        // data arrives, the thread is interrupted or the printer is closed.
        while(!Thread.currentThread().isInterrupted() && !printer.closed)
        {
            int bytesAvailable;
            try
            {

                bytesAvailable = printer.input.available();
                // Nothing is read until the stream reports bytes, so read is not called while no
                // data is waiting.
                if(bytesAvailable > 0)
                {

                    byte[] packetBytes = new byte[bytesAvailable];
                    //noinspection ResultOfMethodCallIgnored
                    printer.input.read(packetBytes);
                    for(int i=0;i<bytesAvailable;i++)
                    {

                        byte b = packetBytes[i];
                        if(b == '\n')
                        {

                            // Copies only the filled part, so the input OK followed by a newline
                            // gives a 2-byte array, not a 1024-byte one.
                            byte[] encodedBytes = new byte[printer.bufferLength];
                            System.arraycopy(printer.buffer, 0, encodedBytes, 0, encodedBytes.length);
                            String recv = new String(encodedBytes, "US-ASCII");

                            // Reset so the next line starts at index 0; the newline byte itself is
                            // never stored.
                            printer.bufferLength = 0;

                        } else if (printer.bufferLength < printer.buffer.length) {
                            // Once 1024 bytes are held without a newline, later bytes are dropped
                            // until the next newline, which then yields those first 1024 bytes.
                            printer.buffer[printer.bufferLength++] = b;
                        }
                    }
                }
            }
            catch(IOException ex)
            {
                // Any I/O error, such as the stream being closed by BluetoothPrinter.close, ends
                // the loop and marks the printer closed.
                printer.closed = true;
            }
        }
    }
}
