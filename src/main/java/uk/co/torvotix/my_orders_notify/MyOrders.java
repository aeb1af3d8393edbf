/*
 * Derives a 24-character key when the application starts and saves it in preferences under
 * JN_CRYPTOR_KEY; two setters save the user's email and auth token there as well. onCreate runs
 * before any activity, so code that reads the key preference relies on this step having succeeded.
 */
package uk.co.torvotix.my_orders_notify;

import android.app.Application;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import preferences.PreferenceHelper;

public class MyOrders extends Application {

    /**
     * Hashes the fully qualified class name with SHA-256 and keeps the first 24 of the 32 digest
     * bytes. It XORs each of those bytes with the matching mask byte and returns one char per
     * byte, with a code from 0 to 255. For example, a byte 0xA3 becomes the hex pair "A3" and then
     * char 163.
     */
    public String deriveCryptorKey() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // XOR mask applied to the SHA-256 digest of the class name
        byte[] modifier = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // The output length comes from the mask, so the mask must not be longer than the 32-byte
        // digest.
        byte[] haystack = new byte[modifier.length];
        int i, j;

        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.reset();
        byte[] buf = md.digest(MyOrders.class.getName().getBytes("UTF-8"));

        StringBuffer stringBuffer = new StringBuffer();

        for (i = 0; i < haystack.length; i++) {
            haystack[i] = (byte) ((buf[i] & 0xff) ^ (modifier[i] & 0xff));
            stringBuffer.append(Integer.toString(haystack[i] & 0xff, 16));
        }

        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[haystack.length * 2];
        int v;
        for (j = 0; j < haystack.length; j++) {
            v = haystack[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        String str = new String(hexChars);
        StringBuilder key = new StringBuilder();

        // Each two-digit hex pair is parsed back to its byte value, so the key holds raw char
        // codes rather than hex text.
        for (i = 0; i < str.length(); i += 2) {
            String str2 = str.substring(i, i + 2);
            key.append((char) Integer.parseInt(str2, 16));
        }
        return key.toString();
    }

    /**
     * Stored under the key MyOrdersAPIClient sends as the X-User-Email header.
     */
    public void setEmail(String email) {
        PreferenceHelper.putString(this, "USER_EMAIL", email);
    }

    /**
     * Stored under the key MyOrdersAPIClient sends as the X-User-Token header.
     */
    public void setAuthToken(String authToken) {
        PreferenceHelper.putString(this, "USER_AUTH_TOKEN", authToken);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // If hashing or encoding throws, the error is logged and no key is written.
            PreferenceHelper.putString(this,"JN_CRYPTOR_KEY", deriveCryptorKey());
        } catch (Exception e) {
            Log.e("MyOrders", "Failed to get client id. ", e);
        }
    }
}
