import java.io.UnsupportedEncodingException;

/**
 * Percent-encodes text for a URL query parameter: letters, digits and "-_.~" stay, every other
 * byte of the UTF-8 form becomes %XX.
 */
public final class IdEncoder {

    public static String encode(String text) {
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Without UTF-8 the platform's default encoding is used, and non-ASCII text then
            // encodes to other bytes.
            bytes = text.getBytes();
        }
        StringBuffer encoded = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // The mask gives 0 to 255, so the hex digits come out right for high bytes; for
            // example, 0xC3 becomes "%C3".
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || "-_.~".indexOf(b) >= 0) {
                encoded.append((char) b);
            } else {
                encoded.append('%');
                encoded.append("0123456789ABCDEF".charAt(b >> 4));
                encoded.append("0123456789ABCDEF".charAt(b & 0x0F));
            }
        }
        return encoded.toString();
    }
}
