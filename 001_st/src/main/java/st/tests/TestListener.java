/*
 * Callback that Test.setStatus calls with the test whenever that test's status changes.
 */
package st.tests;

public interface TestListener {
	public void testStatusChanged(Test test);
}
