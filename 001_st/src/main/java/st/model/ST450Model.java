/*
 * Parses an ST450 nameplate string of hyphen-separated fields into signal, temperature, serial and
 * Ethernet counts, then builds an HTML description and a bitmask of applicable tests from those
 * counts. Each constructor runs decode right after the base constructor, so the getters return
 * values set once at creation. A nameplate that breaks the format rules is marked invalid, which
 * yields a warning-only description and an empty test mask.
 */
package st.model;

import org.apache.log4j.Logger;

import st.tests.MilandrTestsEnum;
import st.tests.ST450TestsEnum;

public class ST450Model extends STModel<ST450Model> {

	private static final Logger logger = Logger.getLogger(ST450Model.class);
	
	/**
	 * Temperature channel count: 0 when the temperature field ends in U, -1 when that field fails
	 * to parse.
	 */
	private int tempNum;
	
	/**
	 * Count taken from a temperature field ending in U, for example 3 from 3U; otherwise 0.
	 */
	private int uiChannelsCount;
	
	private String subCode = "";
	
	public ST450Model(String shildic, boolean useTechnologicalInput) {
		this(shildic, useTechnologicalInput, IMPORT_SUBSTITUTION_BOTH);
	}
	
	public ST450Model(String shildic) {
		this(shildic, false, IMPORT_SUBSTITUTION_BOTH);
	}
	
	public ST450Model(String shildic, boolean useTechnologicalInput, int imp) {
		super(shildic, useTechnologicalInput, imp);
		// Field initializers such as subCode have already run once super returns, so the values
		// decode sets here are not overwritten.
		decode(this);
	}

	@Override
	public String getModelDescriptionAsHtml() {
		
		StringBuilder dsp = new StringBuilder("<html><center><h2>" + getShildic() + "</h2>");
		if(!isValid()) {
			dsp.append("<font color='#880000'>Шилдик модели не соответствует правилам описания модели!");
		}
		else {
			dsp.append("<hr><table border=0 cellspacing=2 cellpadding=4>");
			dsp.append("<tr><td>Количество сигналов ТС:</td>");
			dsp.append("<td>").append(getTcNum()).append((isTcHv() ? (isTcHvA() ? " (220B перемен.)" :" (220B)") : "")).append("</td></tr>");
			dsp.append("<tr><td>" + "Количество сигналов ТУ (~/=220В):</td>");
			dsp.append("<td>").append(getTuNum()).append("</td></tr>");
			dsp.append("<tr><td>Количество каналов измерения температуры:</td>");
			dsp.append("<td>").append((getTempNum() != 0 ? getTempNum() : "НЕТ")).append("</td></tr>");
			dsp.append("<tr><td>Наличие интерфейса RS485:</td>");
			dsp.append("<td>").append(getSerialNum() == 0 ? "НЕТ" : ""+getSerialNum()).append("</td></tr>");
			dsp.append("<tr><td>Наличие интерфейса Ethernet:</td>");
			dsp.append("<td>").append(getEthernetNum() == 0 ? "НЕТ" : "" + getEthernetNum()).append("</td></tr>");
			dsp.append("</table></center>");
		}
		return dsp.toString();
	}

	@Override
	public int getAvailableTestsMask(boolean forImportSubstitution) {
		// Each applicable test sets the bit at its enum ordinal: Math.pow gives 2 to that power as
		// a double, and the compound assignment narrows it back to int. An invalid model returns
		// 0.
		int mask = 0;
		
		if(isValid()) {
			// Import-substitution models take their bits from MilandrTestsEnum and others from
			// ST450TestsEnum, so the two masks use different bit layouts.
			if(forImportSubstitution) {
				mask += Math.pow(2, MilandrTestsEnum.MIL_TEST_CLOCK.ordinal());
				if(getEthernetNum() > 0) {
					mask += Math.pow(2, MilandrTestsEnum.MIL_TEST_ETH.ordinal());
				}
				mask += Math.pow(2, MilandrTestsEnum.MIL_TEST_MEMORY.ordinal());
				mask += Math.pow(2, MilandrTestsEnum.MIL_TEST_SERIAL.ordinal());
				if(getTuNum() != 0 || getTcNum() != 0) {
					mask += Math.pow(2, MilandrTestsEnum.MIL_TEST_TU_TC.ordinal());
				}
			}
			else {
				mask += Math.pow(2, ST450TestsEnum.ST450_TEST_CLOCK.ordinal());
				if(getEthernetNum() > 0) {
					mask += Math.pow(2, ST450TestsEnum.ST450_TEST_ETH.ordinal());
				}
				// Two Ethernet ports add both the second-port test and the RAM test.
				if(getEthernetNum() > 1) {
					mask += Math.pow(2, ST450TestsEnum.ST450_TEST_ETH2.ordinal());
					mask += Math.pow(2, ST450TestsEnum.ST450_TEST_RAM.ordinal());
				}
				mask += Math.pow(2, ST450TestsEnum.ST450_TEST_MEMORY.ordinal());
				mask += Math.pow(2, ST450TestsEnum.ST450_TEST_PASSPORT.ordinal());
				mask += Math.pow(2, ST450TestsEnum.ST450_TEST_SERIAL.ordinal());
				if(tempNum != 0) {
					mask += Math.pow(2, ST450TestsEnum.ST450_TEST_TEMP.ordinal());
				}
				if(getTuNum() != 0 || getTcNum() != 0) {
					mask += Math.pow(2, ST450TestsEnum.ST450_TEST_TU_TC.ordinal());
				}
			}
		}
		return mask;
	}

	@Override
	public boolean needEthernet(int mask) {
		// Checks only the ST450_TEST_ETH ordinal bit, the layout built by the
		// non-import-substitution branch of getAvailableTestsMask.
		return (mask & (1 << ST450TestsEnum.ST450_TEST_ETH.ordinal())) != 0;
	}
	
	/**
	 * Check is second Ethernet exits in selected tests mask.
	 * @param mask tests mask to check for
	 * @return true if need ethernet2
	 */
	public boolean needEthernet2(int mask) {
		return (mask & (1 << ST450TestsEnum.ST450_TEST_ETH2.ordinal())) != 0;
	}
	
	/**
	 * Example: ST450-8HV-4-2-RE splits into five parts, giving 8 TC inputs flagged HV, 4 TU
	 * outputs, 2 temperature channels, one serial port and one Ethernet port, and is valid. A
	 * sixth part makes the second part a subcode and shifts the rest right by one; parts beyond
	 * that are ignored.
	 */
	public static void decode(ST450Model m) {
		
		String s = m.getShildic();
		String[] foo = s.split("-");
		if(foo.length >= 5 && foo[0].equals("ST450")) {
			
			int i = 0;
			m.setModelCode(foo[i]);
			++i;
			
			if(foo.length > 5) {
				m.setModelSubCode(foo[i]);
				++i;
			}
	
			try {
				// HVA is tested before HV because every HVA suffix also contains HV; the suffix
				// length, 3 or 2, is cut off before the count is parsed.
				if(foo[i].contains("HVA")) {
					m.setTcNum(Integer.parseInt(foo[i].substring(0, foo[i].length() - 3)));
					m.setTcHv(true);
					m.setTcHvA(true);
				}
				else {
					if(foo[i].contains("HV")) {
						m.setTcNum(Integer.parseInt(foo[i].substring(0, foo[i].length() - 2)));
						m.setTcHv(true);
						m.setTcHvA(false);
					}
					else {
						m.setTcNum(Integer.parseInt(foo[i]));
						m.setTcHv(false);
						m.setTcHvA(false);
					}
				}
			}
			catch(NumberFormatException e) {
				logger.warn("wrong TC number param (" + foo[i] + ") in model shildic, " + e);
				// -1 marks a failed field, and the validity check at the end relies on it.
				m.setTcNum(-1);
			}
			
			++i;
			
			try {
				m.setTuNum(Integer.parseInt(foo[i]));
			}
			catch(NumberFormatException e) {
				logger.warn("wrong TU number param (" + foo[i] + ") in model shildic, " + e);
				m.setTuNum(-1);
			}
			
			++i;
			
			try {
				if(foo[i].endsWith("U")) {
					m.tempNum = 0;
					m.uiChannelsCount = Integer.parseInt(foo[i].substring(0, foo[i].length() - 1));
				}
				else {
					m.tempNum = Integer.parseInt(foo[i]);
					m.uiChannelsCount = 0;
				}
			}
			catch(NumberFormatException e) {
				logger.warn("wrong temp channels number param (" + foo[i] + ") in model shildic, " + e);
				m.tempNum = -1;
			}
			
			++i;
			
			// R2 is tested before R, and EE or E2 before E, because the longer markers contain the
			// shorter ones; both checks read the same last field, so RE gives one serial and one
			// Ethernet port.
			if(foo[i].contains("R2")) {
				m.setSerialNum(2);
			}
			else {
				if(foo[i].contains("R")) {
					m.setSerialNum(1);
				}
				else {
					m.setSerialNum(0);
				}
			}
			
			if(foo[i].contains("EE") || foo[i].contains("E2")) {
				m.setEthernetNum(2);
			}
			else {
				if(foo[i].contains("E")) {
					m.setEthernetNum(1);
				}
				else {
					m.setEthernetNum(0);
				}
			}
			
			// A valid model needs every count parsed and at least one serial or Ethernet
			// interface, so a model with neither is invalid even when all its numbers parse.
			m.setValid((m.getTuNum() != -1 && m.getTcNum() != -1 && m.tempNum != -1) && (m.getSerialNum() > 0 || m.getEthernetNum() > 0));
		}
		else {
			m.setValid(false);
		}
	}
	
	public int getUiChannelsCount() {
		return uiChannelsCount;
	}
	
	public void setModelSubCode(String subCode) {
		this.subCode = subCode;
	}
	
	public String getModelSubCode() {
		return subCode;
	}
	
	public int getTempNum() {
		return tempNum;
	}
	
	@Override
	public int compareTo(ST450Model o) {

		int r = getShildic().compareTo(o.getShildic());
		if(r != 0) {
			r = getModelSubCode().compareTo(o.getModelSubCode());
			if(r == 0) {
				r = getTcNum() - o.getTcNum();
				if(r == 0) {
					r = getTuNum() - o.getTuNum();
					if(r == 0) {
						r = getTempNum() - o.getTempNum();
						if(r == 0) {
							r = getShildic().compareTo(o.getShildic());
						}
					}
				}
			}
		}
		return r;
	}
}
