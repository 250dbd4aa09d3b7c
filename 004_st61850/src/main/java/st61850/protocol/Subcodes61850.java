/*
 * Pairs each numeric request subcode of a protocol with a human-readable Russian description, and
 * maps received integers back to constants. The constructor stores both values, the getters expose
 * them, and toString joins them for display. toSubcode is the reverse lookup from a raw number to
 * a constant.
 */
package st61850.protocol;

public enum Subcodes61850 {
	SUBCODE_CONFIG_TREE(1, "Чтение дерева аппаратной конфигурации"),
	SUBCODE_CONFIG_TREE_WITH_VAL(2, "Чтение аппаратной конфигурации со значениями"),
	SUBCODE_CONFIG(3, "Чтение конфигурации модуля"),
	SUBCODE_CONFIG_VAL(4, "Чтение дерева аппаратной конфигурации со значениями"),
	SUBCODE_DATASET(5, "Чтение DATASET"),
	SUBCODE_REPORT(6, "Чтение REPORTS"),
	SUBCODE_LOG(7, "Чтение LOGS"),
	SUBCODE_GOOSE(8, "Чтение GOOSE PUB"),
	SUBCODE_MEMORY_STATE(9, "Чтение состояния памяти"),
	SUBC_READ_OTHER_CFG(10, "Чтение дополнительной конфигурации"),
	SUBCODE_READ_GOSUB_CFG(11, "Чтение GOOSE SUB"),
	SUBCODE_READ_CATALOG(12, "Чтение каталога"),
	SUBCODE_MEMORY_READ(13, "Чтение памяти"),
	SUBCODE_READ_LIST_CFG(14, "Чтение списка конфигурационных объектов"),
	SUBCODE_READ_FLASH_CFG(15, "Чтение списка конфигурационных объектов из flash памяти"),
	SUBCODE_READ_SERIAL(17, "Чтение серийного номера и модели"),   	
    SUBCODE_DS_ADD_VAR(19, "Добавить переменную в DATASET"),
    SUBCODE_DS_REM_VAR(20, "Удалить переменную из DATASET"),
    SUBCODE_DS_CREATE(21, "Создать DATASET"),
    SUBCODE_DS_DELETE(22, "Удалить DATASET"),
    SUBCODE_DS_REPLACE(23, "Изменить DATASET"),
    SUBCODE_RP_CREATE(24, "Создать REPORT"),
    SUBCODE_RP_DELETE(25, "Удалить REPORT"),
    SUBCODE_RP_REPLACE(26, "Изменить REPORT"),
    SUBCODE_GS_CREATE(27, "Создать GOOSE PUB"),
    SUBCODE_GS_DELETE(28, "Удалить GOOSE PUB"),
    SUBCODE_GS_REPLACE(29, "Изменить GOOSE PUB"),
    SUBC_CREA_OTHER_CFG(30, "Создать OTHER CFG"),
    SUBC_REPL_OTHER_CFG(31, "Удалить OTHER CFG"),
    SUBC_DELT_OTHER_CFG(32, "Изменить OTHER CFG"),
    SUBCODE_GS_SUB_CREATE(33, "Создать GOOSE SUB"),
    SUBCODE_GS_SUB_DELETE(34, "Удалить GOOSE SUB"),
    SUBCODE_GS_SUB_REPLACE(35, "Изменить GOOSE SUB"),
    SUBC_ADDR_GOSUB_CFG(36, "Insert event-TY relation"),
    SUBC_REMR_GOSUB_CFG(37, "Remove event-TY relation"),
    SUBCODE_DELETE_CONF(38, "Удалить объект из конфигурации"),
    SUBCODE_MEMORY_WRITE(39, "Запись памяти с диска в ОЗУ"),
    SUBCODE_MEMORY_SAVE(41, "Запись во flash память"),
    SUBCODE_MEMORY_PACK(42, "Сжатие flash памяти"),
    /**
     * Constants are not declared in numeric order (16 comes after 42), so nothing may rely on
     * ordinal() or values() order matching the subcode.
     */
    SUBCODE_GET_PRP(16, "Чтение настроек PRP"),
    SUBCODE_SET_PRP(46, "Запись настроек PRP"),
    SUBCODE_REBOOT(47, "Перезагрузка модуля"),
    SUBCODE_TU(48, "Телеуправление"),
    SUBCODE_SET_LN_ATTR(44, "Запись значения аттрибута лог. узла"),
    SUBCODE_MEMORY_ROLL_BACK(43, "Отмена последних изменений (до перезагрузки)")
	;
	
	/**
	 * Wire value of the subcode. Each constant carries a distinct number, so a number identifies
	 * at most one constant.
	 */
	private final int subcode;
	private final String description;
	
	private Subcodes61850(int subcode, String description) {
		this.subcode = subcode;
		this.description = description;
	}

	public int getSubcode() {
		return subcode;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		// Renders, for example, SUBCODE_REBOOT as "Перезагрузка модуля (47)", with the description
		// first and the number in parentheses.
		return description + " (" + subcode + ")";
	}
	
	/**
	 * Linear scan over all constants comparing subcode values. Numbers with no constant, such as
	 * 18, 40 or 45, fall through to null, so callers must null-check before using the result.
	 */
	public static Subcodes61850 toSubcode(int code) {
		for (Subcodes61850 value : Subcodes61850.values()) {
			if (value.getSubcode() == code) {
				return value;
			}
		}
		
		return null;
	}
}
