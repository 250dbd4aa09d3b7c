/*
 * Carries the module that raised the event, one of three type codes and an opcode; the
 * two-argument constructor fills the opcode with NO_OP.
 */
package st450.module;

import st450.protocol.ST450OpCodes;

/**
 * Класс инкапсулирует события модуля
 */
@SuppressWarnings("JavaDoc")
public class ST450ModuleEvent {
    /**
     * Connect and disconnect events are delivered through moduleStateChanged, and data changes
     * through moduleDataChanged.
     */
    public final static int MODULE_CONNECTED = 100;
    public final static int MODULE_DISCONNECTED = 101;
    public final static int MODULE_DATA_CHANGED = 102;

    private ST450Module source;
    private int eventType;
    private ST450OpCodes code;

    public ST450ModuleEvent(ST450Module source, int eventType, ST450OpCodes code) {
        this.source = source;
        this.eventType = eventType;
        this.code = code;
    }

    public ST450ModuleEvent(ST450Module source, int eventType) {
        this(source, eventType, ST450OpCodes.NO_OP);
    }

    public ST450Module getSource() {
        return source;
    }

    public int getEventType() {
        return eventType;
    }

    public ST450OpCodes getCode() {
        return code;
    }
}
