package st.utils.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class CommonParserTest {

    static class Handler extends ContentHandlerAdapter {
        int port;
        String address;
        boolean tcp;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            // Elements are matched by local name, ignoring case.
            if (localName.equalsIgnoreCase("eth")) {
                // The defaults apply only when an attribute is missing; this file gives all of
                // them.
                port = getInteger(atts, "port", 4000);
                address = getString(atts, "address", "none");
            } else if (localName.equalsIgnoreCase("settings")) {
                tcp = getBoolean(atts, "tcp", true);
            }
        }
    }

    @Test
    void settingsFileIsReadThroughTheHandler(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("settings.xml");
        // tcp='0' must read as false even though the default is true.
        Files.writeString(f, "<?xml version=\"1.0\"?>\n<settings tcp='0'><eth port='5002' address='127.0.0.1'/></settings>");
        Handler h = new Handler();
        new CommonParser().xmlParse(f.toString(), h);
        assertEquals(5002, h.port);
        assertEquals("127.0.0.1", h.address);
        assertFalse(h.tcp);
    }

    @Test
    void malformedFileStopsTheParse(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("bad.xml");
        // The eth element is never closed, which is a fatal error that ErrorAdapter rethrows.
        Files.writeString(f, "<settings><eth port='1'></settings>");
        // The URL overload is tested here and the path overload in the test above.
        assertThrows(SAXException.class, () -> new CommonParser().xmlParse(f.toUri().toURL(), new Handler()));
    }
}
