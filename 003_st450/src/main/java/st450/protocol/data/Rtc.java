/*
 * Holds a device clock reading of six one-byte fields parsed by DatTim and turns it into a
 * java.util.Date. The year is stored as an offset from 2000 and months are counted from 1.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import st.utils.protocol.STPacketFormatException;

import st450.protocol.ST450PacketData;

public class Rtc extends ST450PacketData {


    private final DatTim datTim;


    @Override
    public Rtc copy() {
        return new Rtc(datTim);
    }


    /**
     * Builds a new DatTim from the source's fields, so a copy shares no object with the original.
     */
    Rtc(DatTim dt) {
        datTim = new DatTim(
                dt.year,
                dt.month,
                dt.day,
                dt.hour,
                dt.minute,
                dt.second
        );
    }

    public Rtc(ByteBuffer b) throws STPacketFormatException {
        super(b);

        datTim = new DatTim(b);
    }

    public Date getDate() {
        Calendar c = Calendar.getInstance();
        // clear() first zeroes milliseconds and every other field, so the result depends only on
        // the six stored values. Month is lowered by 1 because Calendar months start at 0; for
        // example, year 24 and month 3 give 2024 and month index 2.
        c.clear();
        c.set(datTim.year + 2000, datTim.month - 1, datTim.day, datTim.hour, datTim.minute, datTim.second);
        return c.getTime();
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("HH:mm:ss dd.MM.YYYY").format(getDate());
    }

    @Override
    public int getSize() {
        return 1 + 1 + 1 + 1 + 1 + 1;
    }

    @Override
    public ByteBuffer getDataByteBuffer() {
        return null;
    }
}
