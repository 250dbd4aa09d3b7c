/*
 * Parses a module state packet body from a ByteBuffer into fixed fields: the hardware and software
 * status words, the TS, LED and I2C words, the temperature readings, per-task state bytes, and a
 * start time with a sequence number. The constructor reads these fields in order. The width and
 * presence of each field depend on the TU, TS and temperature counts taken from the ST450Module.
 * Temperature scaling is applied afterwards through setTemprScale, which fills temprScaled from
 * the raw readings. Static helpers turn the S_HW_* and S_SW_* bit masks and the task codes into
 * display text, tags and tooltips.
 */
package st450.protocol.data;

import java.nio.ByteBuffer;

import st.utils.common.NumberUtils;
import st.utils.protocol.STPacketFormatException;

import st450.module.ST450Module;
import st450.protocol.ST450PacketData;

/**
 * Класс, отвечающий за информацию о состоянии модуля
 */
public class ModuleState extends ST450PacketData {
	/** Сбой I2C */
	public static final int S_HW_I2C_FAIL = 0x01;	
	/** Нет действительной конфигурации */
	public static final int S_HW_BAD_CFG = 0x02;	 
	/** Сбой контроллера W5100 */		
	public static final int S_HW_W5100_FAIL = 0x04;  
	/** Сбой RTC */
	public static final int S_HW_RTC_FAIL = 0x08;	 
	/** Значение миллисекунд больше 1000 */		
	public static final int S_HW_MS_OVF = 0x10;		
	/** EEPROM занята */		
	public static final int S_HW_EEPROM_FAIL = 0x20; 
	/** Получен пакет стандарта 101 с неверным заголовком */	
	public static final int S_HW_101_BAD_HDR = 0x40; 
	/** Получен пакет с адресом АСДУ, не совпадающим с выставленным*/	
	public static final int S_HW_101_BAD_ASDU = 0x80;
	/** Получен пакет с неправильной контрольной суммой */	
	public static final int S_HW_101_BAD_CHECKSUM = 0x100; 	
	/** Получен пакет с разрывом */ 
	public static final int S_HW_101_BRK_PACKET	= 0x200;	
	/** Не обнаружен датчик температуры */			
	public static final int S_HW_BAD_TEMP = 0x400;	
 	/** ТУ находятся в альтернативном режиме */
	public static final int  S_HW_ALT_MODE = 0x4000; 
	/** Контроллер работает */
	public static final int S_HW_NORMAL = 0x8000; 
	 
	/** Связь по интерфейсу МЭК104 A */
	public static final int S_SW_IEC104A = 0x01;
	/** Связь по интерфейсу МЭК104 B */
	public static final int S_SW_IEC104B = 0x02;
	/** Связь по интерфейсу МЭК101 */
	public static final int S_SW_IEC101 = 0x04;
	/** Конфигурация записана */
	public static final int S_SW_CFG_SET = 0x08;  
	/** ТУ занято */
	public static final int S_SW_TU_BUSY = 0x10; 
	/** EEPROM занята */
	public static final int S_SW_EE_BUSY = 0x20;	
	/** Индикация занята */
	public static final int S_SW_LED_BUSY =	0x40;	
	/** Время прочитано от внешних RTC */
	public static final int S_SW_RTC_READ = 0x80;
	/** Было изменение состояния ТС */
	public static final int S_SW_TS_CHG = 0x100;	
 	/** ТУ в альтернативном режиме */
	public static final int S_SW_ALT_MODE = 0x200;	
	/** Установлено время */
	public static final int S_SW_SET_TIME = 0x400; 
	/** К шлюзу подключен клиент */
	public static final int S_SW_GATEWAY = 0x800;
	/** Температура ниже предела */
	public static final int S_SW_TEMPER_LL = 0x1000;
	/** Температура выше предела */
	public static final int S_SW_TEMPER_HH = 0x2000;
	/** Конфликт IP адреса */
	public static final int S_SW_IP_FAILED = 0x4000;
 	/** Работает в тестовой моде */ 
	public static final int S_SW_IN_TEST_MODE = 0x8000;  
		
	/**
	 * Read as 32 bits when tsCount is above 16, otherwise as 16 bits; 0 when the module has no TS.
	 */
	private final int  led;
	private final int  i2cErr;
	private final int tsfiltr;
	private final int  tsRaw;
	/**
	 * The 16-bit hardware word tested against the S_HW_* masks; sw below is tested against the
	 * S_SW_* masks.
	 */
	private final int  hw;
	private final int  sw;	
	/**
	 * Raw signed 16-bit readings, one slot per temperature channel.
	 */
	private final int tempr[];
	/**
	 * Divisor per channel, 0 until setTemprScale stores a value; temprScaled likewise stays 0
	 * until then.
	 */
	private final float temprScale[];
	private final float temprScaled[];
	/**
	 * True when the status byte that follows a reading is 0.
	 */
	private final boolean temprValid[];
	/**
	 * Copied from the module at construction; they decide which blocks the constructor reads and
	 * how wide they are.
	 */
	private final int tempCount;
	private final int tsCount;
	private final int tuCount;	
	
	/**
	 * Same values as the TASK_* flags below, which are the ones decodeTaskState tests.
	 */
	public static final int MODULE_TASK_STATE_CREATED = 0x80;
	public static final int MODULE_TASK_STATE_SUSPENDED = 1;
 	public static final int MODULE_TASK_STATE_NEWCFG = 2;
  	
 	// Ид задач 
 	public static final int MODULE_TASK_IEC104_A = 1;
	/**
	 * getTaskName has names for ids 1 to 7; any other id gets the default text.
	 */
	public static final int MODULE_TASK_IEC104_B = 2;
	public static final int MODULE_TASK_IEC101 = 3;
	public static final int MODULE_TASK_GATEWAY = 4;
	public static final int MODULE_TASK_UDP = 5;
	public static final int MODULE_TASK_TS_SCAN = 6;
	public static final int MODULE_TASK_TEMPERATURE = 7;
	public static final int MODULE_TASK_IEC61850 = 8;
	
	/**
	 * Bit flags that a state byte can combine, e.g. 0x81 decodes to "[CREATED][PAUSED]".
	 */
	public static final int TASK_CREATED = 0x80;
	public static final int TASK_SUSPENDED = 1;
	public static final int TASK_RENEW_CFG = 2;
	
	/**
	 * Eight state bytes, one per task slot, or an empty array when the packet holds fewer than 8
	 * bytes at that point.
	 */
	private final int taskState[];
	/**
	 * Null, with stSqn 0, when fewer than 12 bytes remain after the task block.
	 */
	private final DatTim stTime;
	private final long stSqn; 
	private final int tuState;
 
	/**
	 * Pads all parts but the year to two digits: hour 9, minute 5, second 7, day 3, month 4 and
	 * year 2021 give "09:05:07 03.04.2021". It calls getters on dt, so a null start time cannot be
	 * passed in.
	 */
	public static String decodeDatTim(DatTim dt) {
		return String.format("%02d:%02d:%02d %02d.%02d.%d", dt.getHour(), dt.getMinute(), dt.getSecond(), dt.getDay(), dt.getMonth(), dt.getYear()); 
	}
	
	/**
	 * Zero gives "НЕТ"; otherwise the tags are appended in the fixed order CREATED, PAUSED,
	 * NEWCFG. Bits outside these three add nothing, so a state of 0x04 gives an empty string.
	 */
	public static String decodeTaskState(int state) {
		String foo = "";
		if (state != 0) {
			if ((state & TASK_CREATED) != 0)
				foo += "[CREATED]";
			if ((state & TASK_SUSPENDED) != 0)
				foo += "[PAUSED]";
			if ((state & TASK_RENEW_CFG) != 0)
				foo += "[NEWCFG]";
		} else 
			foo = "НЕТ";
		return foo;
	}
	
	public static String getTaskName(int task) {
		switch (task) {
		case MODULE_TASK_IEC104_A:
			return "МЭК-104A";
		case MODULE_TASK_IEC104_B:
			return "МЭК-104B";
		case MODULE_TASK_IEC101:
			return "МЭК-101";
		case MODULE_TASK_GATEWAY:
			return "ШЛЮЗ";
		case MODULE_TASK_UDP:
			return "UDP/SNTP";
		case MODULE_TASK_TS_SCAN:
			return "ТС СКАН";
		case MODULE_TASK_TEMPERATURE:
			return "ТЕМП.";
		default:
			return "Неизвестный процесс";
		}
	}
 
	@Override
	public ModuleState copy() {
		return null;
	}
	
	/**
	 * Fields are read one after another from the buffer's current position, so the order of the
	 * blocks below must match the packet layout. The counts are taken first because they choose
	 * the field widths. A packet shorter than the mandatory blocks makes ByteBuffer throw
	 * BufferUnderflowException.
	 */
	public ModuleState(ByteBuffer data, ST450Module module) throws STPacketFormatException {
		super(data);
		this.tuCount = module.getTuCount();
		this.tsCount = module.getTsCount();
		this.tempCount = module.getTmCount();
		
		// Both status words are read as 16-bit values and converted with NumberUtils.ushort.
		hw = NumberUtils.ushort(data.getShort()); 
		sw= NumberUtils.ushort(data.getShort());
		
		// Если ТС имеются
		if (tsCount > 0) {
			// Читаем сырое состояние ТС
			tsRaw = (tsCount > 16) ? NumberUtils.uint(data.getInt()) : NumberUtils.ushort(data.getShort()); 
			// Читаем отфильтованное состояние ТС
			tsfiltr = (tsCount > 16) ? NumberUtils.uint(data.getInt()) : NumberUtils.ushort(data.getShort());
			// Читаем значение индикации 
			led = (tsCount > 16) ? NumberUtils.uint(data.getInt()) : NumberUtils.ushort(data.getShort());
			// Читаем ошибки I2C
			i2cErr = NumberUtils.ushort(data.getShort());
		} else {
			// Zero defaults keep the final fields assigned when the packet has no TS block.
			tsRaw= 0;
			tsfiltr = 0;
			led = 0; 
			i2cErr = 0;
		}
		
		// Температура
		if (tempCount > 0) {
			// Each channel takes 3 bytes: a signed short reading, then a status byte. The block
			// reads at most two channels; any further slots keep their default zero and false
			// values.
			tempr = new int[tempCount];    	
			temprValid = new boolean[tempCount];
			temprScale = new float[tempCount];
			temprScaled = new float[tempCount];
			if (tempCount>0){
				// getShort is signed, so negative readings keep their sign in tempr.
				tempr[0] = data.getShort();
				temprValid[0] = (data.get() == 0);
				temprScale[0] = 0;
				temprScaled[0] = 0;
			}
			if (tempCount>1){
				tempr[1] = data.getShort();
				temprValid[1] = (data.get() == 0);
				temprScale[1] = 0;
				temprScaled[1] = 0;
			}
		} else {
			// Empty arrays rather than null, so the array getters never return null.
			tempr = new int[0];    	
			temprValid = new boolean[0];
			temprScale = new float[0];
			temprScaled = new float[0];
		}
		
		// Состояние задач
		if (data.capacity() - data.position() >= 8) { 	
			taskState = new int[8];
			for (int i = 0; i < taskState.length; i++) 
				taskState[i] = NumberUtils.ubyte(data.get());	 	 
		} else 
			taskState = new int[0];
		
		// Время старта		
		if (data.capacity() - data.position() >= 12) { 
			// DatTim reads itself from the buffer before the 4-byte sequence. The 2-byte TU state
			// is read only when the module has TU.
			stTime = new DatTim(data);
	 		stSqn = NumberUtils.uint(data.getInt());
	 		if (getTuCount() != 0)
	 			tuState = NumberUtils.ushort(data.getShort());
	 		else
	 			tuState = 0;
		} else {
			// Packets without this tail leave the start time null, so callers must check it before
			// passing it to decodeDatTim.
			stTime = null;
			stSqn = 0;
			tuState = 0;
		}
	}
	
	public int getTuCount() {
		return tuCount;
	}
	
	public DatTim getStartTime() {
		return this.stTime;
	}
	
	public long getStartSqn() {
		return this.stSqn;
	}
	
	public int getTuState

() {
		return tuState;
	}
	
	/**
	 * Returns the same internal array as isTemprValid, so writes by a caller change this object.
	 */
	public boolean[] getTemprValid(){
		return temprValid;
	}	
	
	public int getTempCount() {
		return tempCount;
	}
	
	public int getTsCount() {
		return tsCount;
	}
	
	public int[] getTaskState(){
		return taskState;
	}
	
	/**
	 * Counts 4 bytes for hw and sw, 3 per temperature channel, and a TS block of 14 bytes when
	 * tsCount is above 16, else 8. For example, tsCount 24 and tempCount 2 give 4 + 6 + 14 = 24.
	 * Task bytes and the start-time tail are not counted.
	 */
	@Override
	public int getSize() { 
		int size = 2 + 2;
		
		if (tempCount > 0)
			size += tempCount * 3;
		if (tsCount > 0)
			size += tsCount > 16 ? 4 + 4 + 4 + 2 : 2 + 2 + 2 + 2; 
		return size;
	}
	
	@Override
	public ByteBuffer getDataByteBuffer() { 
		return null;
	}
	
	/** Возвращает текущее состояние канала индикации */
	public int getLed() {
		return led;
	}

	/** Возвращает сырые значения температуры */
	public int[] getTempr() {
		return tempr;
	}

	/** Возвращает температуру в градусах  */
	public float[] getTemprScaled() {
		return temprScaled;
	}

	/** Возвращает коэффициент преобразования температуры в градусы*/
	public float[] getTemprScale() {
		return temprScale;
	}

	/**
	 * Indices at or above tempCount are ignored; a negative index throws
	 * ArrayIndexOutOfBoundsException. The int reading divided by the float gives float division: a
	 * raw 500 with t = 16 gives 31.25. A t of 0 is stored but leaves the previous scaled value
	 * unchanged.
	 */
	public void setTemprScale(int index, float t) {
		if (index < tempCount) {
			this.temprScale[index] = t;
			if (t != 0)
				this.temprScaled[index] = tempr[index] / t;
		}
	}
		
	public boolean[] isTemprValid() { 
		return temprValid; 
	}

	public int getI2cErr() {
		return i2cErr;
	}
	
	public int getTsfiltr() {
		return tsfiltr;
	}
	
	public int getTsRaw() {
		return tsRaw;
	}
	
	public int getHw() {
		return hw;
	}
	
	public int getSw() {
		return sw;
	}
	
	/**
	 * Hex value first, then one tag per set bit in ascending bit order, e.g. 0x8001 gives "0x8001
	 * :I2C fail:NORMAL". Bits 0x800 to 0x2000 have no tag.
	 */
	public static String getHwStat(int hw){
		String shw = String.format("0x%04X ", hw);
		if ((hw & S_HW_I2C_FAIL) != 0) 	 shw += ":I2C fail";	
		if ((hw & S_HW_BAD_CFG) != 0) 	 shw += ":CFG fail";	
		if ((hw & S_HW_W5100_FAIL) != 0) shw += ":W5100 fail";	
		if ((hw & S_HW_RTC_FAIL) != 0)	 shw += ":RTC fail";	
		if ((hw & S_HW_MS_OVF) != 0)	 shw += ":ms ovf";	
		if ((hw & S_HW_EEPROM_FAIL) != 0)shw += ":EEPROM busy";
		if ((hw & S_HW_101_BAD_HDR) != 0) shw += ":HDR";
		if ((hw & S_HW_101_BAD_ASDU) != 0) shw += ":ASDU";
		if ((hw & S_HW_101_BAD_CHECKSUM) != 0) shw += ":CHSUM";
		if ((hw & S_HW_101_BRK_PACKET) != 0) shw += ":BRK_PCT";
		if ((hw & S_HW_BAD_TEMP) != 0) shw += ":TEMP";
		if ((hw & S_HW_ALT_MODE) != 0) shw += ":ALT_MODE";
		if ((hw & S_HW_NORMAL) != 0) shw += ":NORMAL";
		return shw;
	}
	
	/**
	 * Same scheme as getHwStat, with the hex value in parentheses and S_SW_* tags.
	 */
	public static String getSwStat(int sw) {
		String ssw = String.format("(0x%04X) ", sw); 
		if ((sw & S_SW_IEC104A) != 0) ssw += ":IEC104 A con";	
		if ((sw & S_SW_IEC104B) != 0) ssw += ":IEC104 B con";	
		if ((sw & S_SW_IEC101) != 0) ssw += ":IEC101 OK";
		if ((sw & S_SW_CFG_SET) != 0) ssw += ":CFG set";
		if ((sw & S_SW_TU_BUSY) != 0) ssw += ":TU busy";
		if ((sw & S_SW_EE_BUSY) != 0) ssw += ":EEPROM busy";
		if ((sw & S_SW_LED_BUSY) != 0) ssw += ":LED busy";
		if ((sw & S_SW_RTC_READ) != 0) ssw += ":Ext. RTC read OK";
		if ((sw & S_SW_TS_CHG) != 0) ssw += ":TS chg";
		if ((sw & S_SW_ALT_MODE) != 0) ssw += ":TU ALT mode";
		if ((sw & S_SW_SET_TIME) != 0) ssw += ":Time set";
		if ((sw & S_SW_GATEWAY) != 0) ssw += ":GWC";
		if ((sw & S_SW_TEMPER_LL) != 0) ssw += ":TLOW";
		if ((sw & S_SW_TEMPER_HH) != 0) ssw += ":THIGH";
		if ((sw & S_SW_IP_FAILED) != 0) ssw += ":IPFLD";	
		if ((sw & S_SW_IN_TEST_MODE) != 0) ssw += ":INTST";
		return ssw;
	}
		
	/**
	 * Compares the whole word, not single bits. Only exactly 0x4000 or exactly 0x8000 return
	 * false, so 0xC000 and 0 both return true.
	 */
	public static boolean isHwStatusError(int hw){
		return 	
			hw != S_HW_ALT_MODE && 
			hw	!= S_HW_NORMAL;	
 	}
	
	/**
	 * True only when the word equals exactly one of these five flags. A combination such as 0x30
	 * (TU busy plus EEPROM busy) returns false.
	 */
	public static boolean isSwStatusError(int sw) {
		return 	(sw == S_SW_TU_BUSY)  ||		 
				(sw == S_SW_EE_BUSY)  ||
				(sw == S_SW_LED_BUSY) ||
				(sw == S_SW_TEMPER_LL)||
				(sw == S_SW_TEMPER_HH); 			 
 	}
	
	/**
	 * The first match in ascending bit order wins, so 0x8020 gives the EEPROM text, not the
	 * normal-operation text. Zero, or only untested bits, gives "Резерв".
	 */
	public static String getHwStatusTooltip(int hw){
		if ((hw & S_HW_I2C_FAIL) != 0) 	 return "Сбой I2C";	
		if ((hw & S_HW_BAD_CFG) != 0) 	 return "Неверная конфигурация";	
		if ((hw & S_HW_W5100_FAIL) != 0) return "Сбой W5100";	
		if ((hw & S_HW_RTC_FAIL) != 0)	 return "Сбой RTC";	
		if ((hw & S_HW_MS_OVF) != 0)	 return "Значение миллисекунд больше 1000";	
		if ((hw & S_HW_EEPROM_FAIL) != 0)return "EEPROM занята";
		if ((hw & S_HW_101_BAD_HDR) != 0) return "Получен пакет с неверным заголовком";
		if ((hw & S_HW_101_BAD_ASDU) != 0) return "Получен пакет с неверным адресом АСДУ";
		if ((hw & S_HW_101_BAD_CHECKSUM) != 0) return "Неверная контрольная сумма пакета";
		if ((hw & S_HW_101_BRK_PACKET) != 0) return "Получен разорванный пакет";
		if ((hw & S_HW_BAD_TEMP) != 0) return "Не обнаружен датчик температуры";
		if ((hw & S_HW_ALT_MODE) != 0) return "ТУ в альтернативной моде";
		if ((hw & S_HW_NORMAL) != 0) return "Контроллер работает нормально";
		return "Резерв";
	}

	/**
	 * Same priority order as getHwStatusTooltip, returning short tags, with "SPR" when no tested
	 * bit is set.
	 */
	public static String getHwStatusString(int hw){
		if ((hw & S_HW_I2C_FAIL) != 0) 	 return "BADI2C";	
		if ((hw & S_HW_BAD_CFG) != 0) 	 return "BADCFG";
		if ((hw & S_HW_W5100_FAIL) != 0) return "W5100";	
		if ((hw & S_HW_RTC_FAIL) != 0)	 return "BADRTC";	
		if ((hw & S_HW_MS_OVF) != 0)	 return "MSECOVR";	
		if ((hw & S_HW_EEPROM_FAIL) != 0)return "EEPROM";
		if ((hw & S_HW_101_BAD_HDR) != 0) return "BADHDR";
		if ((hw & S_HW_101_BAD_ASDU) != 0) return "BADADDR";
		if ((hw & S_HW_101_BAD_CHECKSUM) != 0) return "BADCRC";
		if ((hw & S_HW_101_BRK_PACKET) != 0) return "PACKBRK";
		if ((hw & S_HW_BAD_TEMP) != 0) return "TEMP";
		if ((hw & S_HW_ALT_MODE) != 0) return "ALTMODE";
		if ((hw & S_HW_NORMAL) != 0) return "WORK";
		return "SPR";
	}
	
	/**
	 * The lowest set S_SW_* bit decides the text, so 0x0009 reports the IEC104 A connection and
	 * hides "CFG set".
	 */
	public static String getSwStatusTooltip(int sw){
		if ((sw & S_SW_IEC104A) != 0) return "Подключение по интерфейсу МЭК104 A";	
		if ((sw & S_SW_IEC104B) != 0) return "Подключение по интерфейсу МЭК104 В";	
		if ((sw & S_SW_IEC101) != 0) return "Подключение по интерфейсу МЭК101";
		if ((sw & S_SW_CFG_SET) != 0) return "Записана конфигурация";
		if ((sw & S_SW_TU_BUSY) != 0) return "ТУ занято";
		if ((sw & S_SW_EE_BUSY) != 0) return "EEPROM занята";
		if ((sw & S_SW_LED_BUSY) != 0) return "Индикация занята";
		if ((sw & S_SW_RTC_READ) != 0) return "Прочитаны внешние RTC";
		if ((sw & S_SW_TS_CHG) != 0) return "Было изменение состояния ТС";
		if ((sw & S_SW_ALT_MODE) != 0) return "ТУ в альтернативной моде";
		if ((sw & S_SW_SET_TIME) != 0) return "Установлено время";
		if ((sw & S_SW_GATEWAY) != 0) return "К шлюзу подключен клиент";
		if ((sw & S_SW_TEMPER_LL) != 0) return "Температура ниже предела";
		if ((sw & S_SW_TEMPER_HH) != 0) return "Температура выше предела";
		if ((sw & S_SW_IP_FAILED) != 0) return "Конфликт IP адреса";		
		if ((sw & S_SW_IN_TEST_MODE) != 0) return "Работает в тестовой моде";				
		return "Резерв";
	}
	
	/**
	 * Same priority order as getSwStatusTooltip, returning short tags, with "SRV" when no bit is
	 * set.
	 */
	public static String getSwStatusString(int sw){
		if ((sw & S_SW_IEC104A) != 0) return "IEC104A";	
		if ((sw & S_SW_IEC104B) != 0) return "IEC104В";	
		if ((sw & S_SW_IEC101) != 0) return "IEC101";
		if ((sw & S_SW_CFG_SET) != 0) return "WRCGF";
		if ((sw & S_SW_TU_BUSY) != 0) return "TUBUSY";
		if ((sw & S_SW_EE_BUSY) != 0) return "EEPROM";
		if ((sw & S_SW_LED_BUSY) != 0) return "LEDBUSY";
		if ((sw & S_SW_RTC_READ) != 0) return "EXRTC";
		if ((sw & S_SW_TS_CHG) != 0) return "TCCHAN";
		if ((sw & S_SW_ALT_MODE) != 0) return "TUALT";
		if ((sw & S_SW_SET_TIME) != 0) return "TIMESET";
		if ((sw & S_SW_GATEWAY) != 0) return "GWCON";
		if ((sw & S_SW_TEMPER_LL) != 0) return "TEMPLOW";
		if ((sw & S_SW_TEMPER_HH) != 0) return "TEMPHI";
		if ((sw & S_SW_IP_FAILED) != 0) return "IPFLD";		
		if ((sw & S_SW_IN_TEST_MODE) != 0) return "INTST";				
		return "SRV";
	} 
}
