/*
 * Catalogue of thirteen tests built like the ST450 one, each with a bit value, description,
 * symbol, serial-port and visibility flags, and a shared mutable status. Here the defaults leave
 * every test using the serial port, including both Ethernet tests, and only the load test is
 * hidden.
 */
package st.tests;

public enum ST500TestsEnum {
	ST500_TEST_MEMORY(0x01, "Проверка памяти", "ПАМЯТЬ"),
	ST500_TEST_SERIAL(0x02, "Запись/чтение серийного номера", "СЕР.№"),
	ST500_TEST_CLOCK(0x04, "Запись/чтение времени", "ЧАСЫ"),
	ST500_TEST_PASSPORT(0x08, "Запись кода модели и паспортных данных", "ПАСПОРТ"),
	ST500_TEST_ADE1(0x10, "Проверка основного измерительного канала", "ИЗМ1"),
	ST500_TEST_ADE2(0x20, "Проверка дополнительной измерительного канала", "ИЗМ2"),
	ST500_TEST_TU_TC(0x40, "Проверка работоспособности ТС и ТУ", "ТУ/ТС"),
	ST500_TEST_RS485(0x80, "Проверка итерфейса/ов RS485", "RS485"),
	ST500_TEST_ETH(0x100, "Проверка итерфейса Ethernet", "ETHERNET1", true),
	ST500_TEST_ETH2(0x200, "Проверка итерфейса Ethernet 2", "ETHERNET2", true),
	ST500_TEST_PWR(0x400, "Проверка контролера питания модуля", "ПИТАНИЕ"),
	ST500_TEST_RAM(0x0800, "Проверка RAM устройства", "RAM", true, true),
	/**
	 * Bit values are the thirteen consecutive powers of two from 0x01 to 0x1000, so the load test
	 * uses 0x1000 here rather than 0x400 as in ST450.
	 */
	TSU_TEST_LOAD(0x1000, "Загрузка ПО модуля", "LDR", true,false);

	private final int value;
	private final boolean serialPortUsed;
	private final String description, symbol;
	private final boolean visible;

	private STTestStatus  status;

	private ST500TestsEnum(final int value, String description, String symbol, boolean serialPortUsed, boolean visible) {
		this.value = value;
		this.symbol = symbol;
		this.description = description;
		this.serialPortUsed = serialPortUsed;
		this.visible = visible;
	}

	private ST500TestsEnum(final int value, String description, String symbol, boolean serialPortUsed) {
		this(value, description, symbol, serialPortUsed, true);
	}

	private ST500TestsEnum(final int value, String description, String symbol) {
		this(value, description, symbol, true, true);
	}

	/**
	 * Only ST500_TEST_ETH answers true; ST500_TEST_ETH2 does not, although both set the
	 * serial-port flag.
	 */
	public boolean isEthernetUsed() {
		return this.equals(ST500_TEST_ETH);
	}

	public boolean isSerialNumberUsed() {
		return this.equals(ST500_TEST_SERIAL);
	}

	public void setStatus(STTestStatus status) {
		this.status = status;
	}

	public STTestStatus getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return description;
	}

	public int getValue() {
		return value;
	}

	public boolean isSerialPortUsed() {
		return serialPortUsed;
	}

	public String getDescription() {
		return description;
	}

	public String getSymbol() {
		return symbol;
	}

	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Finds the constant whose value equals bit exactly; a mask with several bits set, or zero,
	 * returns null.
	 */
	public static ST500TestsEnum getTest(long bit){
		for (ST500TestsEnum t: values())
			if (t.getValue()==bit)
				return t;
		return null;
	}
	
	/**
	 * Returns the constant count minus one, so 12 for thirteen constants.
	 */
	public static int getValuesCount(){
		return values().length-1;
	}
}
