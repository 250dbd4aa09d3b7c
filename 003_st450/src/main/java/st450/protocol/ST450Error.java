/*
 * Lists the ST450 protocol error codes, each pairing a numeric code with a Russian description
 * that also serves as its string form. getError maps a received integer back to a constant. When
 * nothing matches, it falls back to F_ERR_UNKNOWN and writes the offending code into that
 * constant's text.
 */
package st450.protocol;

public enum ST450Error {
    F_ERR_NONE(0, "Нет ошибок"),
    F_ERR_BAD_LENGTH(1, "Неверная длина данных"),
    F_ERR_BAD_OPCODE(2, "Неизвестный код операции"),
    F_ERR_BAD_INTERF(3, "Неверный номер интерфейса"),
    F_ERR_BAD_PASSWORD(4, "Неверный пароль на чтение или запись"),
    F_ERR_BAD_CPU_ID(5, "Неверный идентификатор процессора"),
    F_ERR_BAD_DATA_CONTENT(6, "Неверный c\u043e\u0441\u0442\u0430\u0432 данных запроса"),
    F_ERR_TU_BUSY(7, "Предыдущая команда не завершена"),
    F_ERR_TU_BLOCKED_BY_TC(8, "ТУ заблокировано сигналом ТС"),
    INVALID_PROT_ERR(20, "Invalid protocol"),
    UNKNOWN_DEVICE(21, "Неизвестное логическое устройство"),
    UNKNOWN_NODE(22, "Неизвестный нод"),
    UNKNOWN_LONODE(23, "Неизвестный логический узел"),
    UNKNOWN_DATASET(24, "Неизвестный DataSet узел"),
    UNKNOWN_REPORT(25, "Неизвестный Report узел"),
    UNKNOWN_GOOSE(26, "Неизвестный Goose узел"),
    BUFFER_OVERFLOW(27, "Недостаточно памяти в буфере IEC61850"),
    UNKNOWN_GOOSE_SUB(28, "Неизвестный GOOSE SUB узел"),
    FLASH_OVERFLOW_ERR(29, "Flash sector overflowed"),
    ERROR_PACKET_START_BYTE(1000, "Неверный стартовый байт начала пакета"),
    ERROR_PACKET_MAX_LENGHT(1001, "Слишком длинный пакет"),
    ERROR_PACKET_TOO_SMALL(1002, "Слишком короткий пакет"),
    ERROR_PACKET_IS_NULL(1003, "Получен пустой пакет"),
    F_ERR_UNKNOWN(-1, "Неизвестная ошибка");

    private final int code;
    /**
     * Not final because getError rewrites F_ERR_UNKNOWN's text; that constant is one shared
     * instance, so its text holds the code from the most recent unrecognised lookup, if any.
     */
    private String description;

    ST450Error(int _code, String _descr) {
        code = _code;
        description = _descr;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return getDescription();
    }

    /**
     * After the shift, the code is compared with each constant in turn. The shift covers every
     * code from 9 to 999, so raw 9 to 16 land on 1 to 8 (9 gives F_ERR_BAD_LENGTH) and raw 28 to
     * 37 land on 20 to 29 (28 gives INVALID_PROT_ERR). Codes of 1000 and above are neither shifted
     * nor matched, so the ERROR_PACKET_* constants are never returned from here.
     */
    public static ST450Error getError(int _code) {
        // codes between F_ERR_TU_BLOCKED_BY_TC and 1000 arrive shifted by its value
        if ((_code > F_ERR_TU_BLOCKED_BY_TC.getCode()) && (_code < 1000))
            _code -= F_ERR_TU_BLOCKED_BY_TC.getCode();
        if (_code == F_ERR_NONE.getCode())
            return F_ERR_NONE;
        if (_code == F_ERR_BAD_LENGTH.getCode())
            return F_ERR_BAD_LENGTH;
        if (_code == F_ERR_BAD_OPCODE.getCode())
            return F_ERR_BAD_OPCODE;
        if (_code == F_ERR_BAD_INTERF.getCode())
            return F_ERR_BAD_INTERF;
        if (_code == F_ERR_BAD_CPU_ID.getCode())
            return F_ERR_BAD_CPU_ID;
        if (_code == F_ERR_BAD_PASSWORD.getCode())
            return F_ERR_BAD_PASSWORD;
        if (_code == F_ERR_BAD_DATA_CONTENT.getCode())
            return F_ERR_BAD_DATA_CONTENT;
        if (_code == F_ERR_TU_BUSY.getCode())
            return F_ERR_TU_BUSY;
        if (_code == F_ERR_TU_BLOCKED_BY_TC.getCode())
            return F_ERR_TU_BLOCKED_BY_TC;

        if (_code == INVALID_PROT_ERR.getCode())
            return INVALID_PROT_ERR;
        if (_code == UNKNOWN_DEVICE.getCode())
            return UNKNOWN_DEVICE;
        if (_code == UNKNOWN_NODE.getCode())
            return UNKNOWN_NODE;
        if (_code == UNKNOWN_LONODE.getCode())
            return UNKNOWN_LONODE;
        if (_code == UNKNOWN_DATASET.getCode())
            return UNKNOWN_DATASET;
        if (_code == UNKNOWN_REPORT.getCode())
            return UNKNOWN_REPORT;
        if (_code == UNKNOWN_GOOSE.getCode())
            return UNKNOWN_GOOSE;
        if (_code == BUFFER_OVERFLOW.getCode())
            return BUFFER_OVERFLOW;
        if (_code == UNKNOWN_GOOSE_SUB.getCode())
            return UNKNOWN_GOOSE_SUB;
        if (_code == FLASH_OVERFLOW_ERR.getCode())
            return FLASH_OVERFLOW_ERR;

        // Example: raw 50 is shifted to 42, matches nothing and yields text ending in "(42)",
        // showing the shifted value; the code field stays -1.
        F_ERR_UNKNOWN.description = "Неизвестная ошибка (" + _code + ")";
        return F_ERR_UNKNOWN;
    }

    public int getCode() {
        return code;
    }
}
