package st450.gui;

/**
 * Intro shown when no settings block has been read.
 */
public class NoneCfgPanel extends ST450Intro {

	private static final long serialVersionUID = 4398513657306532941L;

	public NoneCfgPanel() {
		// This text is not shown until start() is called.
		super("<html><center>Блок настроек не открыт.<br>"
				+ "Подключитесь к контроллеру и прочитайте настройки на вкладке \"Конфигурация\".</center>");
	}
}
