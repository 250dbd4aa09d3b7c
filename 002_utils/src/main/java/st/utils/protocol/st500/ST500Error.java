/*
 * Pairs each numeric error code with a human-readable text, mostly in Russian. Codes are turned
 * back into constants by a linear search. toString yields the text, so a constant concatenated
 * into a message prints its description rather than its name. Two constants, with codes -1000 and
 * 1000, lie outside the 0 to 29 block used by the others.
 */
package st.utils.protocol.st500;

public enum ST500Error
{
    NO_ERROR(0, "OK"),
    INVALID_PASSWORD_ERR(1, "Неверный пароль"),
    INVALID_TIME_ERR(2, "Неверный формат времени"),
    CORR_LIMIT_ERR(3, "Исчерпан лимит коррекции времени"),
    UNALLOWED_DAY_ERR(4, "Неверный день"),
    WAIT_ACK_EXPIRED_ERR(5, "Ожидание завершения операции истекло"),
    INVALID_KEY_ERR(6, "Неверное значение ключа"),
    WRONG_TZI_ERR(7, "Неверное значение параметров временнолй зоны"),
    INVALID_LOG_ERR(8, "Неверный индекс журнала"),
    LENGTH_ERR(9, "Неверная длина пакета"),
    UNALLOWED_RATE_ERR(10, "Неверное значение скорости"),
    UNALLOWED_CODE_ERR(11, "Недопустимый код операции"),
    UNSUPPORT_CODE_ERR(12, "Неизвестный код операции"),    
    /**
     * Codes 13 and 19 have no constant, so getError maps them to UNKNOWN_ERR.
     */
    INVALID_IP_ERR(14, "Неверный IP адрес"),
    INVALID_PARAMETER_ERR(15, "Неверное значение параметра"),
    DEVICE_BUSY(16, "Устройство занято, идет запись во FLASH память."),
    RO_EDIT_ERROR(17, "Попытка изменить RO объект."),
    TU_ERROR(18, "Ошибка телеуправления."),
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
    
    UNKNOWN_ERR(-1000, "Неизвестный код ошибки"),    
    NO_ANSWER(1000, "Счетик не ответил на запрос");    
    
    private final int code;
    private final String dsp;
    
    private ST500Error(int code, String dsp)
    {
        this.code = code;
        this.dsp = dsp;
    }

    public int getCode()
    {
        return code;
    }
    
    @Override
    public String toString()
    {
        return dsp;
    }
    
    public String getDescription()
    {
        return dsp;
    }
    
    /**
     * Scans the constants in declaration order and returns the first one whose code matches. An
     * unmatched code, for example 13 or 30, gives UNKNOWN_ERR, while getError(1000) gives
     * NO_ANSWER.
     */
    public static ST500Error getError(int code)
    {
        for(ST500Error value : values())
        {
            if( value.getCode() == code )
                return value;
        }

        return UNKNOWN_ERR;
    }    
}
