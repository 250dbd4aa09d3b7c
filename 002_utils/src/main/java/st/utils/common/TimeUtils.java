package st.utils.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * утилиты для работы с временем
 */
public class TimeUtils {
    /**
     * минута в мсек
     */
    public static final long MILLISECONDS_IN_A_MIN = 60 * 1000;

    /**
     * секунд между 1/1/1970 и 1/1/2000
     */
    public static final long SEC_BETWEEN_1970_AND_2000 = 30 * 365 * 24 * 60 * 60L + 7 * 24 * 60 * 60L;

    /**
     * миллисекунд в день
     */
    private static final long MILLISECONDS_IN_A_DAY = 1000 * 24 * 60 * 60;

    /**
     * месяца и формате MMMM
     */
    private static final SimpleDateFormat MONTH_NAME_FORMAT = new SimpleDateFormat("MMMM");

    /**
     * дата и время в формате HH:mm dd.MM.yyyy
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm dd.MM.yyyy");

    /**
     * дата в формате dd.MM.yyyy
     */
    private static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * дата и время в формате HH:mm:ss.SSS dd.MM.yyyy
     */
    private static final SimpleDateFormat TIME_DATE_FORMAT_WITH_MS = new SimpleDateFormat("HH:mm:ss.SSS dd.MM.yyyy");

    /**
     * дата и время в формате HH:mm:ss dd.MM.yyyy
     */
    private static final SimpleDateFormat TIME_DATE_FORMAT_NO_MS = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");

    /**
     * время в формате HH:mm:ss
     */
    private static final SimpleDateFormat SHORT_TIME_FORMAT_NO_DATE = new SimpleDateFormat("HH:mm:ss");

    public static long getMsecFromTimeSince2000(long seconds, int msec) {
        Calendar c = Calendar.getInstance();
        // Subtracting the raw zone offset means the input is treated as local wall-clock time
        // counted from 2000. DST is not taken into account.
        c.setTimeInMillis((seconds + SEC_BETWEEN_1970_AND_2000) * 1000 + msec - TimeZone.getDefault().getRawOffset());
        return c.getTimeInMillis();
    }

    /**
     * преобразовать секунды прошедшего с 01/01/2000 в экземпляр класса Date
     *
     * @param seconds
     * @return
     */
    public static Date cvtSecondsSince2000ToDate(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis((seconds + SEC_BETWEEN_1970_AND_2000) * 1000 - TimeZone.getDefault().getRawOffset());
        return c.getTime();
    }

    /**
     * преобразовать секунды прошедшего с 01/01/2000 в экземпляр класса Date
     *
     * @param seconds
     * @param msec
     * @return
     */
    public static Date cvtMsecondsSince2000ToDate(long seconds, long msec) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis((seconds + SEC_BETWEEN_1970_AND_2000) * 1000 + msec - TimeZone.getDefault().getRawOffset());
        return c.getTime();
    }

    /**
     * преобразовать секунды с 01/01/1970 в экземпляр класса Date
     *
     * @param seconds
     * @return
     */
    public static Date cvtSecondsToDate(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis((seconds) * 1000);
        return c.getTime();
    }

    /**
     * преобразовать мсек  с 01/01/1970 в экземпляр класса Date
     *
     * @param msec
     * @return
     */
    public static Date cvtMsecondsToDate(long msec) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(msec);
        return c.getTime();
    }

    /**
     * получить дату в формате HH:mm dd.MM.yyyy или dd.MM.yyyy (короткая форма)
     *
     * @param dt
     * @return
     */
    public static String formatDate(Date dt, boolean shortFormat) {
        if (!shortFormat) {
            // SimpleDateFormat instances are shared and not thread-safe, so concurrent formatting
            // can corrupt the output.
            return DATE_FORMAT.format(dt);
        }
        return SHORT_DATE_FORMAT.format(dt);
    }

    /*
    * сравнитиь время в секундах
     */

    public static boolean equalTimeInSecs(long time1, long time2, long diff) {
        // Each time is truncated to whole seconds before comparing, so 1999 ms and 1000 ms count
        // as equal at diff 0.
        return Math.abs(time1 / 1000 - time2 / 1000) <= diff;
    }

    /**
     * получить время в формате HH:mm:ss.SSS dd.MM.yyyy
     *
     * @param dt
     * @return
     */
    public static String formatTime(Date dt, boolean shortFormat) {
        if (!shortFormat) {
            return TIME_DATE_FORMAT_WITH_MS.format(dt);
        }
        return SHORT_TIME_FORMAT_NO_DATE.format(dt);
    }

    public static String formatDateTimeNoMs(Date dt) {
        return TIME_DATE_FORMAT_NO_MS.format(dt);
    }

    /**
     * получить время в формате HH:mm:ss.SSS dd.MM.yyyy
     *
     * @param dt
     * @return
     */
    public static String formatTime(Date dt) {
        return formatTime(dt, false);
    }

    /**
     * получить из времени в msec строку HH:MM:SS
     *
     * @param timer
     * @return
     */
    public static String cvtMsecToHHMMSS(long timer) {
        // Zero or negative input gives "00:00:00". Hours are not wrapped at 24.
        if (timer > 0) {
            long s = timer / 1000;
            long h = s / 60 / 60;
            long m = (s - h * 60 * 60) / 60;
            s = s - h * 60 * 60 - m * 60;

            String foo = String.format("%02d:%02d:%02d", h, m, s);
            return foo;
        }

        return "00:00:00";
    }


    public static String timer2min(long timer) {
        int d = 0;
        long s = timer / 1000;
        long h = s / 60 / 60;
        long m = (s - h * 60 * 60) / 60;
        s = s - h * 60 * 60 - m * 60;

        // Days are split off only above 24 hours, so exactly 24 hours prints as "24:00:00".
        if (h > 24) {
            d = (int) (h / 24d);
            h -= d * 24;
        }
        String foo;
        if (d != 0) {
            foo = String.format("%d дней %02d:%02d:%02d", d, h, m, s);
        } else {
            foo = String.format("%02d:%02d:%02d", h, m, s);
        }
        return foo;
    }

    /**
     * получить разность двух времён в формате HH:MM:SS
     *
     * @param tmStart
     * @param tmEnd
     * @return
     */
    public static String getTimeDiff(long tmStart, long tmEnd) {
        long diff = (tmEnd - tmStart) / 1000;

        long h = diff / 60 / 60;
        long m = (diff - h * 60 * 60) / 60;
        long s = diff - h * 60 * 60 - m * 60;

        String tm = String.format("%02d:%02d:%02d", h, m, s);

        return tm;
    }


    public static String getTimeDiffMsec(long tmStart, long tmEnd) {
        long diff = (tmEnd - tmStart) / 1000;
        // Keeps the sub-second remainder; a 61500 ms span gives "00:01:01:500".
        long msec = (tmEnd - tmStart) - diff * 1000;

        long h = diff / 60 / 60;
        long m = (diff - h * 60 * 60) / 60;
        long s = diff - h * 60 * 60 - m * 60;

        String tm = String.format("%02d:%02d:%02d:%03d", h, m, s, msec);

        return tm;
    }

    /**
     * получить разность в месяцах между двумя датами
     *
     * @param c1 дата 1
     * @param c2 дата 2
     * @return число месяцев между датами
     */
    public static int getDiffInMonths(Calendar c1, Calendar c2) {
        Calendar gc1 = (Calendar) c1.clone();
        Calendar gc2 = (Calendar) c2.clone();
        gc1.set(Calendar.DAY_OF_MONTH, 1);
        gc2.set(Calendar.DAY_OF_MONTH, 1);
        // HOUR is the 12-hour field and minutes are untouched; only year and month feed the result
        // anyway.
        gc1.set(Calendar.HOUR, 0);
        gc2.set(Calendar.HOUR, 0);
        gc1.set(Calendar.SECOND, 0);
        gc2.set(Calendar.SECOND, 0);
        gc1.set(Calendar.MILLISECOND, 0);
        gc2.set(Calendar.MILLISECOND, 0);

        int total = (gc2.get(Calendar.YEAR) - gc1.get(Calendar.YEAR)) * 12;
        int diff = gc2.get(Calendar.MONTH) - gc1.get(Calendar.MONTH);

        // Counts both end months inclusively, so January to March gives 3, and the same month
        // gives 1.
        return total + diff + 1;
    }

    /**
     * получить разность в днях между двумя датами
     *
     * @param c1 дата 1
     * @param c2 дата 2
     * @return число дней между датами
     */
    public static int getDiffInDays(Calendar c1, Calendar c2) {
        Calendar gc1 = (Calendar) c1.clone();
        Calendar gc2 = (Calendar) c2.clone();
        gc1.set(Calendar.HOUR, 0);
        gc2.set(Calendar.HOUR, 0);
        gc1.set(Calendar.SECOND, 0);
        gc2.set(Calendar.SECOND, 0);
        gc1.set(Calendar.MILLISECOND, 0);
        gc2.set(Calendar.MILLISECOND, 0);

        // The cleared copies are unused; the original calendars are compared, and the result
        // truncates toward zero.
        return (int) (getDiffInMillis(c1, c2) / MILLISECONDS_IN_A_DAY);
    }


    /**
     * получить разность в минутах между двумя датами
     *
     * @param c1 дата 1
     * @param c2 дата 2
     * @return число минут между датами
     */
    public static int getDiffInMinutes(Calendar c1, Calendar c2) {
        Calendar gc1 = (Calendar) c1.clone();
        Calendar gc2 = (Calendar) c2.clone();
        gc1.set(Calendar.SECOND, 0);
        gc2.set(Calendar.SECOND, 0);
        gc1.set(Calendar.MILLISECOND, 0);
        gc2.set(Calendar.MILLISECOND, 0);

        return (int) (getDiffInMillis(c1, c2) / MILLISECONDS_IN_A_MIN);
    }

    /**
     * получить разность в миллисекундах между двумя датами
     *
     * @param c1 дата 1
     * @param c2 дата 2
     * @return число мсек между датами
     */
    public static long getDiffInMillis(Calendar c1, Calendar c2) {
        // Adds each calendar's own zone and DST offset so that local wall times are compared. The
        // result is always non-negative.
        long time1 = c1.getTimeInMillis() + c1.getTimeZone().getOffset(c1.getTimeInMillis());
        long time2 = c2.getTimeInMillis() + c2.getTimeZone().getOffset(c2.getTimeInMillis());

        return Math.abs(time1 - time2);
    }

    /**
     * получить название месяца из даты
     *
     * @param dt
     * @return название месяца
     */
    public static String getMonthName(Date dt) {
        return MONTH_NAME_FORMAT.format(dt);
    }

    public static Date getDateFromTimeSince2000(long tm, int msec) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis((tm + SEC_BETWEEN_1970_AND_2000) * 1000 + msec - TimeZone.getDefault().getRawOffset());
        return c.getTime();
    }

    /**
     * получить текущее время в мсек с 1/1/2000
     *
     * @return текущее время в мсек с 1/1/2000
     */
    public static long getCurrentTimeInMsecSince2000() {
        long offset = TimeZone.getDefault().getRawOffset();

        // Adds the raw offset to give local time since 2000 without DST; main prints this offset
        // as the difference.
        return System.currentTimeMillis() - (SEC_BETWEEN_1970_AND_2000 * 1000) + offset;
    }

    /**
     * получение UTC текущего времени в мсек с 1/1/2000
     *
     * @return UTC текущего времени в мсек
     */
    public static long getUtcCurrentTimeInMsecSince2000() {
        return (System.currentTimeMillis() - (SEC_BETWEEN_1970_AND_2000 * 1000));
    }

    /**
     * получить текущее время в сек с 1/1/2000
     *
     * @return текущее время в сек с 1/1/2000
     */
    public static long getCurrentTimeInSecondsSince2000() {
        return getCurrentTimeInMsecSince2000() / 1000;
    }

    /**
     * форматировать время в сек с 1/1/2000
     *
     * @param tm
     * @return
     */
    public static String formatTimeInSecSince2000(long tm) {
        return formatTime(cvtSecondsSince2000ToDate(tm), false);
    }

    /**
     * форматировать время в сек и мсек с 1/1/2000
     *
     * @param tm
     * @return
     */
    public static String formatTimeInMsecSince2000(long tm, long msec) {
        return formatTime(cvtMsecondsSince2000ToDate(tm, msec), false);
    }

    /**
     * получить текущий год, вычислив  от 2000 года
     *
     * @return
     */
    public static int getYear2() {
        Calendar c = Calendar.getInstance();
        // Uses the default calendar and zone, so the year 2025 gives 25.
        return c.get(Calendar.YEAR) - 2000;
    }

    /**
     * тестовая
     *
     * @param args
     */
    public static void main(String... args) {
        long mt = TimeUtils.getCurrentTimeInMsecSince2000();
        long ut = TimeUtils.getUtcCurrentTimeInMsecSince2000();
        System.out.println(mt - ut);
    }

    /**
     * получить из даты год в 4-х значном формате
     *
     * @param dt
     * @return
     */
    public static int getYear(Date dt) {
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        return c.get(Calendar.YEAR);
    }

    /**
     * номер месяца в название
     *
     * @param mon
     * @return
     */
    public static String mon2name(int mon, boolean forday) {
        // Takes a 1-based month number, while 0 means all months and any other value gives "?"
        // followed by the number. forday picks the genitive form used after a day number.
        String foo = null;
        switch (mon) {
            default:
                foo = "?" + mon;
                break;

            case 0:
                foo = "все месяцы";
                break;

            case Calendar.JANUARY + 1:
                foo = forday ? "Января" : "Январь";
                break;
            case Calendar.FEBRUARY + 1:
                foo = forday ? "Февраля" : "Февраль";
                break;
            case Calendar.MARCH + 1:
                foo = forday ? "Марта" : "Март";
                break;
            case Calendar.APRIL + 1:
                foo = forday ? "Апреля" : "Апрель";
                break;
            case Calendar.MAY + 1:
                foo = forday ? "Мая" : "Май";
                break;
            case Calendar.JUNE + 1:
                foo = forday ? "Июня" : "Июнь";
                break;
            case Calendar.JULY + 1:
                foo = forday ? "Июля" : "Июль";
                break;
            case Calendar.AUGUST + 1:
                foo = forday ? "Августа" : "Август";
                break;
            case Calendar.SEPTEMBER + 1:
                foo = forday ? "Сентября" : "Сентябрь";
                break;
            case Calendar.OCTOBER + 1:
                foo = forday ? "Октября" : "Октябрь";
                break;
            case Calendar.NOVEMBER + 1:
                foo = forday ? "Ноября" : "Ноябрь";
                break;
            case Calendar.DECEMBER + 1:
                foo = forday ? "Декабря" : "Декабрь";
                break;
        }

        return foo;
    }
}
