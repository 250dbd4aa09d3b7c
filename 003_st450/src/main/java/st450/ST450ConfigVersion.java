/*
 * Keeps the change history of the ST450 controller configuration program as an ordered list of
 * version records. From that list it derives the program's current version, an HTML change log and
 * checks on a controller's software version. The static initializer appends records oldest to
 * newest, and every accessor that reports the current version reads the last record, so a new
 * release is added by appending at the end. Version checks take major, minor and release either
 * from a text such as "... V3.4.08-280218" or from an int array, then compare them with the last
 * record.
 */
package st450;

import java.util.Vector;

public class ST450ConfigVersion {

    /**
     * One release entry holding the version numbers, the build date text and the change notes;
     * several entries share the same numbers and differ only by date.
     */
    static class History {

        final int major, minor, release;
        final String buildDate;
        /**
         * Notes shown as list items in the change log; the array may be empty, as for 3.4.8.
         */
        private final String[] changes;

        public History(int major, int minor, int release, String buildDate, String... changes) {
            this.minor = minor;
            this.major = major;
            this.release = release;
            this.buildDate = buildDate;
            // The varargs are copied into a fresh array of the same length, so an entry built with
            // no notes holds an empty array rather than null.
            this.changes = new String[changes.length];
            int i = 0;

            for (String s : changes) {
                this.changes[i++] = s;
            }
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public int getRelease() {
            return release;
        }

        public String getBuildDate() {
            return buildDate;
        }

        /**
         * For 3, 5, 18 and "11.11.2020" this gives "V3.5.18-11.11.2020"; numbers are printed
         * without zero padding.
         */
        public String getVersion() {
            return "V" + major + "." + minor + "." + release + "-" + buildDate;
        }

        /**
         * Builds an unordered HTML list with one opening li tag per note and no closing li tags;
         * with no notes the result is "<ul></ul>".
         */
        public String getChanges() {
            StringBuilder ch = new StringBuilder("<ul>");
            for (String change : changes) {
                ch.append("<li>");
                ch.append(change);
            }
            ch.append("</ul>");
            return ch.toString();
        }

        /**
         * Returns the stored array itself, so writing into it changes this entry's notes.
         */
        public String[] getChangesAsArray() {
            return changes;
        }
    }

    public static final String PROG_NAME = "Конфигурирование контроллеров ST450";
    /**
     * Ordered oldest first; the last element is the current version read by getVersion, getBuild,
     * getDateModified and every valid check.
     */
    private static final Vector<History> history = new Vector<>();

    static {
        // Entries must stay in chronological order because only the last one is taken as current;
        // at present that is 3.5.18 of 11.11.2020, so all version reporting and checks use 3, 5
        // and 18.
        history.addElement(new History(3, 4, 7, "01.03.2018",
                "Первая версия программы"));
        history.addElement(new History(3, 4, 8, "19.03.2018"));
        history.addElement(new History(3, 5, 8, "20.03.2018"));
        history.addElement(new History(3, 5, 8, "09.04.2018",
                "исправлена ошибка записи конфигурации контроллера (TSConfig.java)",
                "исправлена обработка action на ресет к зав. параметрам (отдельно)",
                "исправлена грамматическая ошибка в названиях action ресет"
        ));
        history.addElement(new History(3, 5, 9, "30.05.2018",
                "30.05.2018 - Добавлены параметры в ModuleState",
                "30.05.2018 - Добавлены новые коды команд",
                "30.05.2018 - Добавлено управление ТУ (ТУ авто конфиг)"
        ));
        history.addElement(new History(3, 5, 11, "26.06.2018",
                "20.06.2018 - Исправлено заполнение конфигурации МЭК101,104 базовый адрес ТС есть всегда",
                "20.06.2018 - Исправлена конфигурация контроллера TuAutoConfig, наличие tsBind только при наличии в контроллере ТСов",
                "22.06.2018 - Исправлено (соответственно) отображение информации во всех панелях.",
                "22.06.2018 - Исправлена процедура установки времени (ошибка в значении миллисекунд при записи)",
                "22.06.2018 - Исправлена проверка работы watchdog по RS485",
                "22.06.2018 - Исправлена ошибка считывания коэфф. преобразования температуры (TSConfig)",
                "26.06.2018 - В выводе статуса контроллера температура отображается в градусах цельсия (c учетом коэфф. преобразования температуры)"
        ));
        history.addElement(new History(3, 5, 13, "02.08.2018",
                "02.08.2018 - Исправлена процедура анализа версии ПО контроллера (vvalue парсер)"));
        history.addElement(new History(3, 5, 13, "23.08.2018",
                "23.08.2018 - Добавлена обработка кода ошибки 8 контроллера (ту блокировано тс)",
                "23.08.2018 - Поскольку при записи некоторых кофигурационных параметров происходит перезагрузка контроллера, удалена процедура записи всех конфигурационных параметров разом."
                ));
        history.addElement(new History(3, 5, 14, "28.09.2018",
                "28.09.2018 - Внесены изменения в интерфейс и не значительные изменения в логику программы.",
                "28.09.2018 - Добавлена возможность конфигурирования контроллеров по МЭК104",
                "28.09.2018 - Добавлена возможность чтения архивов контроллеров по МЭК104",
                "28.09.2018 - Добавлены пояснения к показаниям температуры в статистике контроллера"
                ));
        history.addElement(new History(3, 5, 15, "25.10.2018",
                "08.10.2018 - Изменено отображение версии и даты сборки ПО (из-за введения новой кодировки \"М2\")",
                "08.10.2018 - Исправлены ошибки обработки версии ПО контроллера (из-за введения М2)",
                "08.10.2018 - Добавлена адекватная диагностика при отсутствии возможности конфигурирования контроллера по МЭК104",
                "08.10.2018 - Исправлен вывод сотояния ТС в статистике контроллера (маска состояния соответствует кол-ву ТС в контроллере)",
                "12.10.2018 - Добавлен вывод даты выпуска контроллера",
                "19.10.2018 - Исправлен алгоритм проверки работы WATCHDOG",
                "24.10.2018 - Выбор скорости обмена по RS делается из списка, скорость 115200 удалена",
                "25.10.2018 - Коррекция алгоритма изменения пароля пользователя",
                "25.10.2018 - Добавлена возможность сброса пароля пользователя к заводским настройкам"
                ));
        history.addElement(new History(3, 5, 17, "12.11.2018",
                "12.11.2018 - Изменено отображение данных запроса на чтание RTC. Добавлено отображение текущего времени контроллера и разницы во времени контроллера и компьютера",
                "16.11.2018 - Добавлена возможность конфигурирования времени отстройки от случайных помех"
        ));
        history.addElement(new History(3, 5, 17, "19.11.2018",
                "19.11.2018 - Исправлено выполнение команды перезагрузки контроллера"
        ));
        history.addElement(new History(3, 5, 17, "24.04.2019",
                "24.04.2019 - Небольшие исправления в протоколе обмена"
        ));
        history.addElement(new History(3, 5, 17, "04.07.2019",
                "04.07.2019 - Добавлена возможность настройки протокола МЭК-61850"
        ));
        history.addElement(new History(3, 5, 17, "27.11.2019",
                "27.11.2019 - Исправлена логика работы интерфейса для моделей без RS485",
                "27.11.2019 - Исправлена логика работы интерфейса для моделей с отсутствием ТУ"
        ));
        history.addElement(new History(3, 5, 17, "04.02.2020",
                "04.02.20 - Добавлено еще одно поле qos в конфигурацию МЭК101 в связи с полным контролем на совпадание длины данных пакетов"
        ));
        history.addElement(new History(3, 5, 17, "12.02.2020",
                "11.02.20 - Добавлено отображение новых битов программного состояния (IP conflict and In test mode)",
                "11.02.20 - Добавлен контроль моды работы контроллера (рабочая/тестовая)"
        ));
        history.addElement(new History(3, 5, 18, "09.09.2020",
                "09.09.2020 - не значительные доработки"));
        history.addElement(new History(3, 5, 18, "11.11.2020",
                "Исправлена структура данных при запросе сетевых настроек модуля (контроль опции hasCpuId)",
                "Вывод информации о несоответствии версий по и конфигуратора перенаправлен в лог файл",
                "В 'Телеуправлении' в поле 'длительность, мс' максимальное значение параметра увеличено до 3000 (как контроллере)"
        ));
    }

    /**
     * CSS placed in the head of the change log page; the background colour rule sits inside a CSS
     * comment and so is not applied.
     */
    private static String getStyle() {
        return "<style type=\"text/css\">\n"
                + "BODY {\n"
                + "color: #191970;\n"
                + "/*background-color: #fff4ea;\n"
                + "*/font-family: Verdana, Helvetica, Arial, sans-serif;\n"
                + "font-size: 11pt;\n"
                + "margin-left: 18pt;\n"
                + "margin-top: 8pt;\n"
                + "margin-right: 18pt;\n"
                + "margin-bottom: 8pt;\n"
                + "</style>\n";
    }

    /**
     * Builds the change log as an HTML page: the centred program name, a heading, then, for each
     * entry in stored order, its bold version string followed by its list of notes.
     */
    public static String getHistory() {
        StringBuilder sb = new StringBuilder("<html><head>" + getStyle() + "</head><center>");

        sb.append("<h3>");
        sb.append(PROG_NAME);
        sb.append("</h3>");
        sb.append("</center><h4>История изменений</h4>");

        for (History h : history) {
            sb.append("<b>");
            sb.append(h.getVersion());
            sb.append("</b>");
            sb.append(h.getChanges());
        }

        return sb.toString();
    }

    /**
     * Flattens the history into plain lines. Each entry adds a heading line of version and build
     * date, then one line per note, so an entry without notes adds only its heading. Because
     * getVersion already ends with the date, a heading reads like "V3.5.18-11.11.2020 -
     * 11.11.2020".
     */
    public static Vector<String> getHistoryAsVector() {
        Vector<String> v = new Vector<>();
        for (History h : history) {
            String[] foo = h.getChangesAsArray();
            v.addElement(h.getVersion() + " - " + h.getBuildDate());
            for (String s : foo) {
                v.addElement(s);
            }
        }
        return v;
    }

    /**
     * getDateModified and getBuild both return the build date of the last entry, currently
     * "11.11.2020".
     */
    public static String getDateModified() {
        return history.elementAt(history.size() - 1).getBuildDate();
    }

    public static String getVersion() {
        return history.elementAt(history.size() - 1).getVersion();
    }

    public static String getBuild() {
        return history.elementAt(history.size() - 1).getBuildDate();
    }

    /**
     * Returns the same text as PROG_NAME but written out separately, so changing one does not
     * change the other.
     */
    public static String getTitle() {
        return "Конфигурирование контроллеров ST450";
    }

    /**
     * Returns the number at position tag (0 major, 1 minor, 2 release) from the text between the
     * last " V" and the last '-'. When the string has no " V", or the selected part is not a
     * number, the result is -1.
     */
    private static int vvalue(String version, int tag) {
        int v = -1;

        // The leading space keeps a V inside the model name from matching, and taking the last
        // occurrence skips any earlier text.
        int index = version.lastIndexOf(" V");
        // The last '-' ends the version numbers and separates them from the build date.
        int index2 = version.lastIndexOf("-");

        if (index != -1) {
            // Dots are swapped for '#' before splitting because split takes a regex, in which "."
            // would match every character. For "ST450-16-6-0-RE V3.4.08-280218" the substring runs
            // from after the 'V' to the last '-', giving "3.4.08" and the parts "3", "4", "08", so
            // tag 1 gives 4 and tag 2 gives 8.
            String[] foo = version.substring(index + 2, index2).replace(".", "#").split("#");
            try {
                // Leading zeros are accepted, so "08" parses as 8.
                return Integer.parseInt(foo[tag]);
            } catch (NumberFormatException e) {
                // not a number: fall back to -1
            }

        }

        return v;
    }

    /**
     * The major number must match exactly; a parsed -1 never equals the stored major, so a string
     * without a version fails here.
     */
    public static boolean validMajor(String version) {
        int v = vvalue(version, 0);
        return history.elementAt(history.size() - 1).getMajor() == v;
    }

    public static boolean validMajor(int[] version) {
        // A null array counts as 0 for each component, which fails the major check but passes the
        // minor and release checks.
        int v = version != null ? version[0] : 0;
        return history.elementAt(history.size() - 1).getMajor() == v;
    }

    /**
     * Passes when the controller's minor is not above the program's; -1 from an unparseable string
     * always passes.
     */
    public static boolean validMinor(String version) {
        int v = vvalue(version, 1);
        return history.elementAt(history.size() - 1).getMinor() >= v;
    }

    public static boolean validMinor(int[] version) {
        int v = version != null ? version[1] : 0;
        return history.elementAt(history.size() - 1).getMinor() >= v;
    }

    /**
     * Applies the same rule to the release on its own: "V3.4.20" fails here (18 >= 20 is false)
     * though its minor passes, since the components are not combined.
     */
    public static boolean validRelease(String version) {
        int v = vvalue(version, 2);
        return history.elementAt(history.size() - 1).getRelease() >= v;
    }

    /**
     * With an array, version[2] is compared the same way, so {3, 5, 17} passes because 18 >= 17.
     */
    public static boolean validRelease(int[] version) {
        int v = version != null ? version[2] : 0;
        return history.elementAt(history.size() - 1).getRelease() >= v;
    }
    
    /**
     * Manual check of the parser and the three version tests against a sample controller string.
     */
    public static void main(String... args) {
        // Math.abs(Short.MIN_VALUE) is computed as an int, giving 32768, so the line prints 65535
        // without any short overflow.
        System.out.println(Math.abs(Short.MIN_VALUE) + Short.MAX_VALUE);
        String foo = "ST450-16-6-0-RE V3.4.08-280218";
        // For the sample, the parsed values 3, 4 and 8 are compared with 3, 5 and 18, so all three
        // lines print true.
        System.out.println("validMajor: " + validMajor(foo));
        System.out.println("validMinor: " + validMinor(foo));
        System.out.println("validRelease: " + validRelease(foo));
        
    }
}
