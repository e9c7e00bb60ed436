/*
 * Checks the encoding of spaces, a colon, reserved signs and the four unreserved marks, and that a
 * non-ASCII letter becomes its two UTF-8 bytes.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IdEncoderTest {

    @Test
    public void keepsUnreservedCharactersAndEncodesTheRestAsUtf8() {
        assertEquals("IQ%20Empty%20Bat%3AFree%20software", IdEncoder.encode("IQ Empty Bat:Free software"));
        assertEquals("a-b_c.d~e%26f%3Dg%2F", IdEncoder.encode("a-b_c.d~e&f=g/"));
        assertEquals("caf%C3%A9", IdEncoder.encode("caf\u00e9"));
    }
}
