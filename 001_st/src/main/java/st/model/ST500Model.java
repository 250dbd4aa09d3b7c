/*
 * Parses an ST500 meter nameplate string into a model description, then derives which self-tests
 * apply, the voltage and current codes, and an HTML summary. The constructor passes the nameplate
 * to STModel and then runs decode. Decode splits the nameplate on hyphens, fills the ratings, box
 * variant, channel counts and interface counts in this class and the base, and finally sets the
 * valid flag. The quality-analyser flag and the current and voltage codes are computed only after
 * decode, because they read the decoded ratings. The test mask, Ethernet check and HTML all read
 * that decoded state, and an unparsable nameplate leaves the model invalid.
 */
package st.model;

import st.tests.ST500TestsEnum;

/**
 * Модель счётчика ST500
 *
 */
public class ST500Model extends STModel<ST500Model> {
    /**
     * Compared with the first hyphen-separated nameplate segment, both when deciding whether to
     * parse and when setting validity.
     */
    private static final String MODEL_CODE = "ST500";
    /**
     * Вариант исполнения корпуса:
     * M1 - металлический 24В
     * M2 - пластиковый 24В
     * M3 - пластиковый 220В
     */
    private String box;
    /**
     * Номинальный ток
     */
    private int iNom;
    /**
     * Номинальное напряжение
     */
    private int vNom;
    /**
     * Количество измерительных каналов тока
     */
    private int currentMeasurementChannelsCount;
    /**
     * Контроль напряжения на кабельной линии 6-20кВ
     */
    private boolean voltageControlOnCableLine;
    /**
     * Расширенный список измеряемых параметров сети
     */
    private boolean extendedMeasurementParams;
    /**
     * Set by decode when the box segment ends in .02. Field initialisers run before the
     * constructor body calls decode, so this false default never overwrites it.
     */
    private boolean class02S = false;
    /**
     * Current code: 1 for a 1 A rating, 2 for any other rating, including 5, 0 and the -1 of an
     * unparsed rating.
     */
    private final int icode;
    /**
     * Voltage code: 1 for 100 V, 3 for 230 V, 0 for anything else.
     */
    private final int ucode;
    /**
     * Meter constant from the caller; the shorter constructors supply 16000.
     */
    private final long mc;

    /*Тип подстановки по импорту*/
    private final int importType;

    // анализатор качества: в шилдике есть "P"
    private final boolean qualityAnalize;

    /**
     * imp goes to STModel, which turns any value other than IMPORT_SUBSTITUTION_NONE or
     * IMPORT_SUBSTITUTION_ONLY into IMPORT_SUBSTITUTION_BOTH, while importType below keeps the
     * value exactly as given.
     */
    public ST500Model(String shildic, boolean useTechnologicalInput, long mc, int imp) {
        super(shildic, useTechnologicalInput, imp);
        //конструктор возвращает валидный объект для shildic, либо не валидный при невозможности распознания
        decode(this);
        // Searches the whole nameplate rather than only the option segment that decode inspects
        // for P.
        qualityAnalize = shildic.contains("P");

        this.mc = mc;
        double i = getNominalCurrent();
        switch (getNominalVoltage()) {
            case 100:
                ucode = 1; // 0b01
                break;
            case 230:
                ucode = 3; // 0b11
                break;
            default:
                ucode = 0; // 0b00
        }
        // Example: rating 230*1 gives iNom 1 and icode 1, while 100*5 gives icode 2.
        if (i == 1) {
            icode = 1; // 0b01
        } else {
            icode = 2; // 0b10
        }
        importType = imp;
    }

    public ST500Model(String shildic, boolean useTechnologicalInput) {
        // The default meter constant is 16000.
        this(shildic, useTechnologicalInput, 16000, IMPORT_SUBSTITUTION_BOTH);
    }

    public ST500Model(String shildic) {
        this(shildic, false, 16000, IMPORT_SUBSTITUTION_BOTH);
    }

    public ST500Model(String shildic, int importType) {
        this(shildic, false, 16000, importType);
    }

    public boolean isQualityAnalize() {
        return qualityAnalize;
    }

    public int getImportType() {
        return importType;
    }

    public long getMeterConstant() {
        return mc;
    }

    public int getIcode() {
        return icode;
    }

    public int getUcode() {
        return ucode;
    }

    /**
     * Номинальное напряжение*Номинальный ток
     *
     * @return строка в формате XXX*YYY
     */
    public String getModelUandI() {
        // Example: vNom 100 and iNom 5 give 100*5, and vNom 0 is zero-padded to 000.
        return String.format("%03d*%d", vNom, iNom);
    }

    public String getBox() {
        return box;
    }

    public final int getNominalCurrent() {
        return iNom;
    }

    public final int getNominalVoltage() {
        return vNom;
    }

    public double getNominalPhaseVoltage() {
        // A 100 V line rating gives 57.7 V per phase (100 divided by the square root of 3), and
        // 230 is returned as is. Any other rating, including 0 and -1, gives 0.
        switch (vNom) {
            case 100:
                return 57.7d;
            case 230:
                return 230d;
            default:
                return 0d;
        }
    }

    public int getCurrentMeasurementChannelsCount() {
        return currentMeasurementChannelsCount;
    }

    public boolean hasExtendedCurrentMeasurementChannel() {
        // True for one channel or for four or more; two or three channels give false.
        return currentMeasurementChannelsCount >= 4 || currentMeasurementChannelsCount == 1;
    }

    public boolean hasExtendedVoltageMeasurementChannel() {
        // Follows only the K option, the cable-line voltage control.
        return isVoltageControlOnCableLine();
    }

    public boolean isVoltageControlOnCableLine() {
        return voltageControlOnCableLine;
    }

    public boolean isExtendedMeasurementParams() {
        return extendedMeasurementParams;
    }

    public boolean isHasExtendedMeasurementChannel() {
        return hasExtendedVoltageMeasurementChannel();
    }

    public boolean isHasMainMeasurementChannel() {
        // Three or more current channels count as a main channel, which decides the ADE1 test.
        return currentMeasurementChannelsCount >= 3;
    }

    public boolean isClass02S() {
        return class02S;
    }

    @Override
    public int getAvailableTestsMask(boolean service) {
        // Each test adds 2 to the power of its enum ordinal, and no bit is added twice, so the sum
        // equals a bitwise OR. The compound assignment narrows the double from Math.pow back to
        // int. An invalid model returns 0.
        int mask = 0;
        if (isValid()) {
            mask += Math.pow(2, ST500TestsEnum.ST500_TEST_CLOCK.ordinal()); /* часы */
            // The power-supply test is left out for quality analysers.
            if (!qualityAnalize) {
                mask += Math.pow(2, ST500TestsEnum.ST500_TEST_PWR.ordinal()); /* блок питания */
            }
            if (getEthernetNum() > 0) {
                mask += Math.pow(2, ST500TestsEnum.ST500_TEST_ETH.ordinal()); /* интерфейс Ethernet */
            }
            if (getEthernetNum() > 1) {
                mask += Math.pow(2, ST500TestsEnum.ST500_TEST_ETH2.ordinal()); /* интерфейс Ethernet2 */
            }
            // RAM is tested with two Ethernet ports or on a quality analyser.
            if (getEthernetNum() > 1 || qualityAnalize) { // два Ethernet или анализатор качества
                mask += Math.pow(2, ST500TestsEnum.ST500_TEST_RAM.ordinal()); /* ОЗУ */
            }
            mask += Math.pow(2, ST500TestsEnum.ST500_TEST_MEMORY.ordinal()); /* память */
            mask += Math.pow(2, ST500TestsEnum.ST500_TEST_PASSPORT.ordinal()); /* паспорт */
            if (getSerialNum() >= 1) {
                mask += Math.pow(2, ST500TestsEnum.ST500_TEST_RS485.ordinal()); /* интерфейс RS485 */
            }
            mask += Math.pow(2, ST500TestsEnum.ST500_TEST_SERIAL.ordinal());
            if (isHasMainMeasurementChannel()) {
                mask += Math.pow(2, ST500TestsEnum.ST500_TEST_ADE1.ordinal()); /* измерительный контроллер основной */
            }
            // ADE2 follows the K option through hasExtendedVoltageMeasurementChannel, not the
            // current channel count.
            if (isHasExtendedMeasurementChannel()) {
                mask += Math.pow(2, ST500TestsEnum.ST500_TEST_ADE2.ordinal()); /* измерительный контроллер дополнительный */
            }
            if (getTcNum() != 0 || getTuNum() != 0) {
                mask += Math.pow(2, ST500TestsEnum.ST500_TEST_TU_TC.ordinal()); /* дискреты */
            }
        }
        return mask;
    }

    @Override
    public boolean needEthernet(int mask) {
        // Checks only the first Ethernet bit, so a mask from getAvailableTestsMask needs Ethernet
        // exactly when the model is valid and has at least one port.
        return (mask & (1 << ST500TestsEnum.ST500_TEST_ETH.ordinal())) != 0;
    }

    @Override
    public String getModelDescriptionAsHtml() {
        StringBuilder dsp = new StringBuilder("<html><center><h2>" + getShildic() + "</h2>");
        // An invalid model gets only the heading and a warning; the table is built for valid ones
        // only.
        if (!isValid())
            dsp.append("<font color='#880000'>Шилдик модели не соответствует правилам описания модели!");
        else {
            dsp.append("<hr><table border=0 cellspacing=2 cellpadding=4>");
            dsp.append("<tr><td>Вариант исполнения:</td>");
            // box is non-null here, because validity needs the model code ST500, and decode sets
            // that only in the branch that also assigns box.
            switch (box) {
                case "M1":
                    dsp.append("<td>корпус металлический, питание =24В</td></tr>");
                    break;
                case "M2":
                    dsp.append("<td>корпус пластиковый, питание =24В</td></tr>");
                    break;
                case "M3":
                    dsp.append("<td>корпус пластиковый, питание ~220В</td></tr>");
                    break;
                default:
                    dsp.append("<td>? (").append(box).append(")</td></tr>");
            }


            dsp.append("<tr><td>Номинальное напряжение:</td>");
            // The -1 from a rating segment without an asterisk falls into the question-mark case.
            switch (vNom) {
                case 0:
                    dsp.append("<td>без измерительных цепей напряжения</td></tr>");
                    break;
                case 100:
                    dsp.append("<td>3x57.7 (100) B</td></tr>");
                    break;
                case 230:
                    dsp.append("<td>3x230 (400) B</td></tr>");
                    break;
                default:
                    dsp.append("<td>?</td></tr>");
            }
            dsp.append("<tr><td>Номинальный ток:</td>");
            switch (iNom) {
                case 0:
                    dsp.append("<td>без измерений тока</td></tr>");
                    break;
                case 1:
                    dsp.append("<td>1A</td></tr>");
                    break;
                case 5:
                    dsp.append("<td>5A</td></tr>");
                    break;
                default:
                    dsp.append("<td>?</td></tr>");
            }
            dsp.append("<tr><td>Количество сигналов ТС:</td>");
            dsp.append("<td>").append(getTcNum()).append(isTcHv() ? " (220B)" : "").append("</td></tr>");
            dsp.append("<tr><td>Количество сигналов ТУ (~/=220В):</td>");
            dsp.append("<td>").append(getTuNum()).append("</td></tr>");
            dsp.append("<tr><td>Количество каналов измерения тока:</td>");
            dsp.append("<td>").append(getCurrentMeasurementChannelsCount()).append("</td></tr>");
            dsp.append("<tr><td>Наличие контроля напряжения на кабельной линии 6-20кВ:</td>");
            dsp.append("<td>").append(isVoltageControlOnCableLine() ? "ДА" : "НЕТ").append("</td></tr>");
            dsp.append("<tr><td>Расширенный список измеряемых параметров сети:</td>");
            dsp.append("<td>").append(isExtendedMeasurementParams() ? "ДА" : "НЕТ").append("</td></tr>");
            dsp.append("<tr><td>Наличие интерфейса RS485:</td>");
            // Interface counts are printed as numbers, with 0 shown as НЕТ.
            dsp.append("<td>").append(getSerialNum() == 0 ? "НЕТ" : "" + getSerialNum()).append("</td></tr>");
            dsp.append("<tr><td>Наличие интерфейса Ethernet:</td>");
            dsp.append("<td>").append(getEthernetNum() == 0 ? "НЕТ" : "" + getEthernetNum()).append("</td></tr>");

            dsp.append("<td>Класс точности:</td><td>").append(class02S ? "02S" : "05S").append("</td></tr>");
            dsp.append("</table></center>");
        }
        return dsp.toString();
    }

    /* раскодировщик шилдика сам себя проверяет на валидность */
    private void decode(ST500Model m) {
        // Called on this from the constructor, so m and this are the same object, and the
        // unqualified setters below act on it too.
        String s = m.getShildic();
        // Underscores become hyphens and XXX-X becomes 230*5 before splitting. So
        // ST500_M1.02_XXX-X_8HV_4_3_KRE splits into ST500, M1.02, 230*5, 8HV, 4, 3, KRE.
        String[] foo = s.replace("_", "-").replace("XXX-X", "230*5").split("-");
        // Six segments cover the fixed fields up to the channel count, and a seventh option
        // segment is optional. A shorter nameplate or another model code skips all parsing.
        if (foo[0].equals(ST500Model.MODEL_CODE) && foo.length >= 6) {
            int i = 0;
            setModelCode(foo[i++]);
            // A .02 suffix marks class 0.2S and is cut by keeping the first two characters, so
            // M1.02 becomes M1.
            if (foo[i].endsWith(".02")) {
                class02S = true;
                foo[i] = foo[i].substring(0, 2);
            }
            switch (foo[i]) {
                case "M1":
                case "M2":
                case "M3":
                    box = foo[i];
                    break;
                default:
                    // An unknown variant is stored as XX; validity does not depend on it.
                    box = "XX";
                    break;
            }
            i++;
            int index = foo[i].indexOf("*");
            // Each side of the asterisk falls back to 0 on a parse error, while a segment with no
            // asterisk sets both to -1.
            if (index != -1) {
                try {
                    vNom = Integer.parseInt(foo[i].substring(0, index));
                } catch (NumberFormatException e) {
                    vNom = 0;
                }
                try {
                    iNom = Integer.parseInt(foo[i].substring(index + 1));
                } catch (NumberFormatException e) {
                    iNom = 0;
                }
            } else {
                vNom = -1;
                iNom = -1;
            }
            i++;
            try {
                // A segment such as 8HV drops its last two characters to give 8 TC signals and
                // marks them as 220 V. On a parse failure the TC count becomes 0 and tcHv is not
                // set.
                if (foo[i].contains("HV")) {
                    /* количество сигналов ТС */
                    m.setTcNum(Integer.parseInt(foo[i].substring(0, foo[i].length() - 2)));
                    m.setTcHv(true);
                } else {
                    setTcNum(Integer.parseInt(foo[i]));
                    m.setTcHv(false);
                }
            } catch (NumberFormatException e) {
                setTcNum(0);
            }
            i++;
            try {
                /* количество сигналов ТУ */
                setTuNum(Integer.parseInt(foo[i]));
            } catch (NumberFormatException e) {
                setTuNum(0);
            }
            i++;
            try {
                /* количество каналов измерений */
                currentMeasurementChannelsCount = Integer.parseInt(foo[i]);
            } catch (NumberFormatException e) {
                currentMeasurementChannelsCount = 0;
            }
            // Example: rating 230*0 with 0 channels ends with iNom 5; a -1 from a missing asterisk
            // is not replaced.
            if (currentMeasurementChannelsCount == 0 && iNom == 0) {
                iNom = 5; // без каналов и без тока считаем номинальный ток 5А
            }
            i++;
            // Without the option segment, RS485 and Ethernet stay 0, so the model ends up invalid.
            if (i < foo.length) {
                if (foo[i].contains("K")) {
                    voltageControlOnCableLine = true;
                    // Only a 0 voltage, from an explicit 0 or a parse failure, is raised to 230;
                    // -1 stays.
                    if (vNom == 0) { // если не указано напряжение, а сказано, что есть К, то считаем 230В
                        vNom = 230;
                    }
                }
                if (foo[i].contains("P")) {
                    extendedMeasurementParams = true;
                }
                // R2 is checked before R because R2 also contains R.
                if (foo[i].contains("R2")) {
                    /* интерфейс RS485*2 */
                    setSerialNum(2);
                } else if (foo[i].contains("R")) {
                    /* интерфейс RS485*1 */
                    setSerialNum(1);
                } else {
                    /* нет интерфейса RS485 */
                    setSerialNum(0);
                }
                // EE or E2 gives two ports and a lone E gives one. Example: KRE gives cable-line
                // control, one RS485 and one Ethernet.
                if (foo[i].contains("EE") || foo[i].contains("E2")) {
                    /* интерфейс Ethernet*2 */
                    setEthernetNum(2);
                } else if (foo[i].contains("E")) {
                    /* интерфейс Ethernet*1 */
                    setEthernetNum(1);
                } else {
                    /* нет интерфейса Ethernet */
                    setEthernetNum(0);
                }
            }
        }
        // The port test comes first, so when the nameplate was not parsed, both counts are 0 and
        // the null model code is never dereferenced.
        setValid((getSerialNum() > 0 || getEthernetNum() > 0) && getModelCode().equals(ST500Model.MODEL_CODE));
    }

    @Override
    public String toString() {
        return getShildic();
    }

    @Override
    public int compareTo(ST500Model o) {
        // Equal nameplates compare as 0. Otherwise the order is by box text, then higher nominal
        // current first, then voltage, TU, TC and channel counts ascending, then class 0.2S after
        // 0.5S, and finally the nameplate text.
        int r = getShildic().compareTo(o.getShildic());
        if (r != 0) {
            r = getBox().compareTo(o.getBox());
            if (r == 0) {
                if (getNominalCurrent() == o.getNominalCurrent()) {
                    if (getNominalVoltage() == o.getNominalVoltage()) {
                        if (getTuNum() == o.getTuNum()) {
                            if (getTcNum() == o.getTcNum()) {
                                if (getCurrentMeasurementChannelsCount() == o.getCurrentMeasurementChannelsCount()) {
                                    if (o.isClass02S() == isClass02S()) {
                                        r = getShildic().compareTo(o.getShildic());
                                    } else {
                                        r = isClass02S() ? 1 : -1;
                                    }
                                } else {
                                    r = getCurrentMeasurementChannelsCount() > o.getCurrentMeasurementChannelsCount() ? 1 : -1;
                                }
                            } else {
                                r = getTcNum() > o.getTcNum() ? 1 : -1;
                            }
                        } else {
                            r = getTuNum() > o.getTuNum() ? 1 : -1;
                        }
                    } else {
                        r = getNominalVoltage() > o.getNominalVoltage() ? 1 : -1;
                    }
                } else {
                    r = getNominalCurrent() < o.getNominalCurrent() ? 1 : -1;
                }
            }
        }
        return r;
    }
}
