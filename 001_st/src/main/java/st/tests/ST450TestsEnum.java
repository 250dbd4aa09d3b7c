/*
 * Catalogue of ten tests on the same scheme as the Milandr one, with shorter constructors that
 * default both the serial-port and visibility flags to true, so only the two Ethernet tests skip
 * the serial port and only the load test is hidden. The per-constant status is mutable and shared
 * by all code that uses the constant.
 */
package st.tests;

public enum ST450TestsEnum {
	ST450_TEST_MEMORY(0x01, "Проверка памяти", "ПАМЯТЬ"),
	ST450_TEST_SERIAL(0x02, "Запись/чтение серийного номера", "СЕР.№"),
	ST450_TEST_CLOCK(0x04, "Запись/чтение времени", "ЧАСЫ"),
	ST450_TEST_PASSPORT(0x08, "Запись кода модели и паспортных данных", "ПАСПОРТ"),
	ST450_TEST_TEMP(0x10, "Проверка измерений температуры", "ТЕМП."),
	ST450_TEST_TU_TC(0x20, "Проверка работоспособности ТС и ТУ", "ТУ/ТС"),
	/**
	 * Bit values run from 0x01 to 0x100 and then jump to 0x400, leaving 0x200 unused.
	 */
	ST450_TEST_ETH(0x40, "Проверка итерфейса Ethernet1", "ETHERNET", false),
	ST450_TEST_ETH2(0x80, "Проверка итерфейса Ethernet2", "ETHERNET2", false),
	ST450_TEST_RAM(0x100, "Проверка памяти RAM (если есть)", "RAM", true),
	ST450_TEST_LOAD(0x400, "Загрузка ПО модуля", "LDR", true, false);

	private final int value;
	private final boolean serialPortUsed;
	private final boolean visible;
	private final String dsp;
	private final String symbol;

	private STTestStatus status;

	private ST450TestsEnum(final int value, String dsp, String symbol, boolean serialPortUsed, boolean visible) {
		this.value = value;
		this.serialPortUsed = serialPortUsed;
		this.dsp = dsp;
		this.symbol = symbol;
		this.visible = visible;
	}

	private ST450TestsEnum(final int value, String dsp, String symbol, boolean serialPortUsed) {
		this(value, dsp, symbol, serialPortUsed, true);
	}

	private ST450TestsEnum(final int value, String dsp, String symbol) {
		this(value, dsp, symbol, true, true);
	}

	@Override
	public String toString() {
		return dsp;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isSerialNumberUsed() {
		return this.equals(ST450_TEST_SERIAL);
	}

	public boolean isSerialPortUsed() {
		return serialPortUsed;
	}

	/**
	 * True only for the first Ethernet test; ST450_TEST_ETH2 returns false.
	 */
	public boolean isEthernetUsed() {
		return this.equals(ST450_TEST_ETH);
	}

	/**
	 * The long argument is compared with the int value after widening; only a single exact value
	 * matches, anything else gives null.
	 */
	public static ST450TestsEnum getTest(long bit) {
		for (ST450TestsEnum t : values())
			if (t.getValue() == bit)
				return t;
		return null;
	}

	/**
	 * Reports one fewer than the number of constants: ten constants give 9.
	 */
	public static int getValuesCount() {
		return values().length - 1;
	}

	public int getValue() {
		return value;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getDescription() {
		return dsp;
	}

	public void setStatus(STTestStatus status) {
		this.status = status;
	}

	public STTestStatus getStatus() {
		return status;
	}
}
