package printing;

import java.nio.charset.Charset;

/**
 * ESC/POS byte helpers for OrderReceipt. Every helper returns a new array and leaves its arguments
 * unchanged. The print-mode helpers close with mode 0, so they don't nest: the inner command
 * replaces the outer mode until its own reset.
 */
public final class PrintUtils {

    /**
     * ESC ! n: select print mode. 0x08 is emphasized, 0x30 double height and double width.
     */
    private static final byte[] MODE_EMPHASIZED = {0x1b, 0x21, 0x08};
    private static final byte[] MODE_ENLARGED = {0x1b, 0x21, 0x30};
    private static final byte[] MODE_NORMAL = {0x1b, 0x21, 0x00};

    /**
     * {@code FS &} and {@code FS .} switch the double-byte character mode on and off. FS ! n sets
     * that mode's print mode, 0x0C being double width and double height.
     */
    private static final byte[] IDEOGRAPH_MODE_ON = {0x1c, 0x26};
    private static final byte[] IDEOGRAPH_MODE_OFF = {0x1c, 0x2e};
    private static final byte[] IDEOGRAPH_ENLARGED = {0x1c, 0x21, 0x0c};
    private static final byte[] IDEOGRAPH_NORMAL = {0x1c, 0x21, 0x00};

    /**
     * The double-byte mode of the printer expects GBK, not the UTF-8 of the rest of the receipt.
     */
    private static final Charset IDEOGRAPH_CHARSET = Charset.forName("GBK");

    private PrintUtils() {
    }

    /**
     * a followed by b, e.g. {1, 2} and {3} give {1, 2, 3}.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /**
     * The bytes in emphasized (bold) print: ESC ! 0x08, bytes, ESC ! 0.
     */
    public static byte[] emphasize(byte[] bytes) {
        return wrap(MODE_EMPHASIZED, bytes, MODE_NORMAL);
    }

    /**
     * The bytes in double height and double width: ESC ! 0x30, bytes, ESC ! 0.
     */
    public static byte[] enlarge(byte[] bytes) {
        return wrap(MODE_ENLARGED, bytes, MODE_NORMAL);
    }

    /**
     * The delivery reference enlarged on a line of its own, above the heading.
     */
    public static byte[] formatReference(byte[] reference) {
        return enlarge(concat(reference, "\n".getBytes()));
    }

    /**
     * Appends plain text, enlarged as enlarge does when large is set. The text is encoded as the
     * rest of the receipt is.
     */
    public static byte[] appendText(byte[] bytes, String text, boolean large) {
        byte[] textBytes = text.getBytes();
        return concat(bytes, large ? enlarge(textBytes) : textBytes);
    }

    /**
     * Appends text from its first ideograph on: {@code FS &}, the GBK bytes, {@code FS .}. When
     * large is set the GBK bytes are wrapped in FS ! 0x0C … FS ! 0, so the mode doesn't carry into
     * later ideographs.
     */
    public static byte[] appendIdeographs(byte[] bytes, String text, boolean large) {
        byte[] textBytes = text.getBytes(IDEOGRAPH_CHARSET);
        if (large) {
            textBytes = wrap(IDEOGRAPH_ENLARGED, textBytes, IDEOGRAPH_NORMAL);
        }
        return concat(bytes, wrap(IDEOGRAPH_MODE_ON, textBytes, IDEOGRAPH_MODE_OFF));
    }

    private static byte[] wrap(byte[] start, byte[] bytes, byte[] end) {
        return concat(concat(start, bytes), end);
    }
}
