/*
 * Two callbacks through which ST450Module reports connection changes and data updates.
 */
package st450.module;

@SuppressWarnings("JavaDoc")
public interface ST450ModuleListener {
    void moduleStateChanged(ST450ModuleEvent event);

    void moduleDataChanged(ST450ModuleEvent event);
}
