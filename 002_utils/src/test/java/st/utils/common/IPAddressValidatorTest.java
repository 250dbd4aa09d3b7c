package st.utils.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IPAddressValidatorTest {

    @Test
    void addressesAndMasksParseBadTextDoesNot() {
        assertArrayEquals(new int[]{192, 168, 17, 231}, IPAddressValidator.stringToIpAddress("192.168.17.231"));
        // A mask parses just like an address.
        assertArrayEquals(new int[]{255, 255, 255, 0}, IPAddressValidator.stringToIpAddress("255.255.255.0"));
        assertTrue(new IPAddressValidator().validate("0.0.0.0"));
        // An octet over 255 is rejected, and so are three octets.
        assertNull(IPAddressValidator.stringToIpAddress("192.168.1.256"));
        assertNull(IPAddressValidator.stringToIpAddress("10.0.1"));
        // A host name is never resolved; it is simply not an address.
        assertFalse(new IPAddressValidator().validate("host.local"));
    }
}
