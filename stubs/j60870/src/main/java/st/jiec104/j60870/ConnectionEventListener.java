// Stand-in for st.jiec104.j60870.ConnectionEventListener (company fork of j60870); Connection adapts
// upstream's listener to it.
package st.jiec104.j60870;

import java.io.IOException;

public interface ConnectionEventListener {

	void newASdu(ASdu aSdu);

	void connectionClosed(IOException e);
}
