package st.utils.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

class TimeUtilsTest {

    @Test
    void deviceSecondsSince2000AreLocalTime() {
        // The expected strings are local time, so offset 0 is midnight of 01.01.2000 on this
        // machine.
        assertEquals("00:00:00.000 01.01.2000", TimeUtils.formatTimeInSecSince2000(0));
        // 24*3600 + 3661 = 90061 s, which is one day plus 01:01:01, with 250 ms added.
        assertEquals("01:01:01.250 02.01.2000", TimeUtils.formatTimeInMsecSince2000(24 * 3600 + 3661, 250));
    }

    @Test
    void currentDeviceTimeConvertsBackToNow() {
        long now = new Date().getTime();
        Date back = TimeUtils.cvtSecondsSince2000ToDate(TimeUtils.getCurrentTimeInSecondsSince2000());
        // Two seconds of slack covers the dropped milliseconds and the time the test takes to run.
        assertTrue(Math.abs(back.getTime() - now) < 2000, "difference " + (back.getTime() - now));
    }
}
