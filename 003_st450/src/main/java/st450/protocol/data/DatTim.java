/*
 * Holds a device timestamp as six separate integer fields read from a byte buffer, one unsigned
 * byte each, with getters for every field.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;
import java.util.Date;

import st.utils.common.NumberUtils;

/**
 * Device date and time, six unsigned bytes: year since 2000, month 1 to 12, day, hour, minute and
 * second.
 */
public class DatTim {
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;

    /**
     * The parameters come in the same order as the bytes on the wire: year, month, day, hour,
     * minute, second.
     */
    DatTim(int year, int month, int day, int hour, int min, int sec) {
        this.day = day;
        this.year = year;
        this.month = month;
        this.hour = hour;
        this.second = sec;
        this.minute = min;
    }

    public DatTim(ByteBuffer b) {
        // Java evaluates the arguments left to right, so the six get calls read the bytes in wire
        // order and move the buffer's position forward by six; fewer than six remaining bytes
        // makes get throw.
        this(NumberUtils.ubyte(b.get()),
                NumberUtils.ubyte(b.get()),
                NumberUtils.ubyte(b.get()),
                NumberUtils.ubyte(b.get()),
                NumberUtils.ubyte(b.get()),
                NumberUtils.ubyte(b.get()));
    }

    public boolean compare(Date date) {
        return true;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }
}
