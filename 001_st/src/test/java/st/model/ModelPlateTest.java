package st.model;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ModelPlateTest {

    @Test
    void st450PlateDecodesAndDescribesItself() {
        // The assertions below fix how each field of this plate is read, including a TC count of 0
        // and a TU count of 12.
        ST450Model m = new ST450Model("ST450-M2-0-12-0-EE");
        assertTrue(m.isValid());
        assertEquals("ST450", m.getModelCode());
        assertEquals("M2", m.getModelSubCode());
        assertEquals(0, m.getTcNum());
        assertEquals(12, m.getTuNum());
        assertEquals(2, m.getEthernetNum());
        assertFalse(m.hasSerial());
        String html = m.getModelDescriptionAsHtml();
        // The HTML description must carry the TU count and the text НЕТ.
        assertTrue(html.contains("12") && html.contains("НЕТ"), html);
    }

    @Test
    void st500PlateDecodes() {
        // The HV suffix on the TC field sets isTcHv, and the count 8 is still parsed.
        ST500Model m = new ST500Model("ST500-M1.02-100*1-8HV-4-3-RE");
        assertTrue(m.isValid());
        assertEquals("M1", m.getBox());
        assertEquals(8, m.getTcNum());
        assertTrue(m.isTcHv());
        assertEquals(4, m.getTuNum());
        assertEquals(3, m.getCurrentMeasurementChannelsCount());
        assertEquals(1, m.getSerialNum());
        assertEquals(1, m.getEthernetNum());
    }

    @Test
    void malformedPlateIsInvalid() {
        // Too few fields, or a letter where a count belongs, makes the plate invalid.
        assertFalse(new ST450Model("ST450-12-RE").isValid());
        assertFalse(new ST450Model("ST450-X-8-4-RE").isValid());
        // A plate with another model code still constructs; only its model code is null.
        assertNull(new ST450Model("ST451-16-8-4-RE").getModelCode());
    }
}
