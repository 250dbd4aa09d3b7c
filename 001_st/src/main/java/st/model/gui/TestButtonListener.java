/*
 * Callback that a TestButton invokes with itself when it is clicked.
 */
package st.model.gui;

public interface TestButtonListener {

    public void activated(final TestButton test);
}
