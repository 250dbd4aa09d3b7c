/*
 * Catalogue of five tests, each a distinct bit flag with a long description, a short symbol and
 * flags for whether it needs the serial port and whether it is shown; toString yields the
 * description. Each constant also holds a mutable STTestStatus, and since enum constants are
 * single instances, that status is shared by every user of the constant.
 */
package st.tests;

public enum MilandrTestsEnum {
	MIL_TEST_MEMORY(0x01, "Проверка памяти", "ПАМЯТЬ", true, true),
	MIL_TEST_SERIAL(0x02, "Запись/чтение серийного номера паспорта контролера", "ПАСПОРТ", true, true),
	MIL_TEST_CLOCK(0x04, "Запись/чтение времени", "ЧАСЫ", true, true),
	MIL_TEST_TU_TC(0x08, "Проверка работоспособности ТС и ТУ", "ТУ/ТС", true, true),
	MIL_TEST_ETH(0x10, "Проверка итерфейса Ethernet", "ETHERNET", false, true);

	private final int value;
	private final boolean serialPortUsed;
	private final boolean visible;
	private final String dsp;
	private final String symbol;

	private STTestStatus status;

	private MilandrTestsEnum(final int value, String dsp, String symbol, boolean serialPortUsed, boolean visible) {
		this.value = value;
		this.serialPortUsed = serialPortUsed;
		this.dsp = dsp;
		this.symbol = symbol;
		this.visible = visible;
	}

	@Override
	public String toString() {
		return dsp;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isSerialNumberUsed() {
		return this.equals(MIL_TEST_SERIAL);
	}

	public boolean isSerialPortUsed() {
		return serialPortUsed;
	}

	public boolean isEthernetUsed() {
		return this.equals(MIL_TEST_ETH);
	}

	/**
	 * Matches the exact value only, so a combined mask such as 0x03 returns null rather than the
	 * first matching bit.
	 */
	public static MilandrTestsEnum getTest(long bit) {
		for (MilandrTestsEnum t : values())
			if (t.getValue() == bit)
				return t;
		return null;
	}

	public static int getValuesCount() {
		return values().length;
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
