package st.utils.common;

/**
 * Dotted IPv4 address check and parsing; masks and 0.0.0.0 are valid addresses here.
 */
public class IPAddressValidator {

    public boolean validate(String address) {
        return stringToIpAddress(address) != null;
    }

    /**
     * Returns the four octets, or null when the text is not a dotted IPv4 address.
     */
    public static int[] stringToIpAddress(String address) {
        // The text is trimmed, and each octet is one to three digits. A leading zero is allowed,
        // so "010" reads as 10.
        if (address == null || !address.trim().matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return null;
        }
        String[] parts = address.trim().split("\\.");
        int[] ip = new int[4];
        for (int i = 0; i < 4; i++) {
            ip[i] = Integer.parseInt(parts[i]);
            // The pattern lets "256" through, so the range is checked here; a minus sign cannot
            // reach this point.
            if (ip[i] > 255) {
                return null;
            }
        }
        return ip;
    }
}
