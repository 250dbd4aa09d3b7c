/*
 * Lists ST450 operation codes with Russian descriptions that serve as each constant's string form;
 * toOpcode turns a received integer back into a constant.
 */
package st450.protocol;

public enum ST450OpCodes {
    NO_OP(0, "<empty>"),
    CMD_GET_CONFIG(1, "Чтение конфигурации"),
    CMD_SET_CONFIG(2, "Запись конфигурации"),
    CMD_GET_MODULE_STATUS(3, "Чтение состояния контроллера"),
    CMD_GET_MODULE_STATISTICS(4, "Чтение статистики контроллера"),
    CMD_GET_CHANNEL_STATISTICS(5, "Чтение статистики каналов контроллера"),
    CMD_GET_PASSPORT(6, "Чтение паспортных данных"),
    CMD_GET_NETCFG(7, "Чтение сетевых настроек контроллера"),
    CMD_SET_NETCFG(8, "Запись сетевых настроек контроллера"),
    CMD_GET_101CFG(9, "Чтение настроек МЭК101 контроллера"),
    CMD_SET_101CFG(10, "Запись настроек МЭК101 контроллера"),
    /**
     * Empty description, so this constant prints as an empty string.
     */
    CMD_RESET(11, ""),
    CMD_GET_104CFG(12, "Чтение настроек МЭК104 контроллера"),
    CMD_SET_104CFG(13, "Запись настроек МЭК104 контроллера"),
    CMD_GET_TSCFG(14, "Чтение настроек контроллера"),
    CMD_SET_TSCFG(15, "Запись настроек контроллера"),
    CMD_SET_TIME(16, "Установка времени"),
    CMD_GET_ARCHIVE(17, "Чтение архивных данных"),
    CMD_GET_GWCFG(18, "Чтение конфигурации gaitway"),
    CMD_SET_GWCFG(19, "Запись конфигурации gaitway"),
    CMD_SET_PASSWORD(20, "Установка пароля пользователя"),
    CMD_GET_101CFG_BRC(21, "Чтение настроек МЭК101 контроллера (BRC)"),
    CMD_ISSUE_TU(22, "Управление ТУ"),
    CMD_SHOW_LEDS(23, "Проверка индикаторов"),
    CMD_FACTORY_DEF(24, "Сброс к заводским настройкам"),
    CMD_WATCHDOG_TEST(25, "Проверка WATCHDOG"),
    CMD_READ_MEMORY(26, "Чтение памяти"),
    CMD_CLEAR_ARC(27, "Очистка архивов контроллера"),
    CMD_SUSPEND_TASK(28, "Suspend task"),
    CMD_RESUME_TASK(29, "Resume task"),
    CMD_READ_RTC(30, "Чтение часов контроллера"),
    CMD_RESTART_TASK(31, "Перезапуск задачи"),
    CMD_SET_NETCFG_BRC(32, "Запись сетевых настроек контроллера (BRC"),
    CMD_GET_AUTO_TU(33, "Чтение параметров блокировки ТУ"),
    CMD_SET_AUTO_TU(34, "Запись параметров блокировки ТУ"),
    CMD_GET_TU_STATE(35, "Чтение состояния ТУ"),
    CMD_SET_TU_BLOCK(36, "Запись блокировок ТУ"),
    CMD_READ_61850(37, "Чтение/запись конфигурации МЭК-61850");

    /**
     * Exposed through getCode only; toOpcode does not consult it.
     */
    private final int code;
    private final String description;

    ST450OpCodes(int code, String _descr) {
        this.description = _descr;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return getDescription();
    }

    // matches by declaration order, which equals the opcode value
    public static ST450OpCodes toOpcode(int _code) {
        // values() builds a new array on each call, so every lookup scans up to all 38 constants.
        for (ST450OpCodes value : values()) {
            if (value.ordinal() == _code) return value;
        }
        return NO_OP;
    }
}
