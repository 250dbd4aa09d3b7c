package st.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import st.model.ST500Model;
import st.model.STModel;

class STModelUtilsTest {

    @Test
    void catalogueKeepsImportedModelsOnceAndSorted(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("st500models.xml");
        // Four lines go in, and two must come out: the M1 plate once and the M3 plate. The M1
        // plate keeps the meter constant of its first line, and its lower-case repeat is dropped.
        // The imp='1' M2 line is filtered out under IMPORT_SUBSTITUTION_ONLY.
        Files.writeString(f, "<models>"
                + "<model shildic='ST500-M2-230*5-12-3-3-R2' imp='1'/>"
                + "<model shildic='ST500-M1-230*5-12-3-3-R2' mc='8000'/>"
                + "<model shildic='st500-m1-230*5-12-3-3-r2'/>"
                + "<model shildic='ST500-M3-230*5-12-3-3-R2' imp='2'/>"
                + "</models>");
        Vector<STModel> models = STModelUtils.loadModels(f.toString(), false, true, STModel.IMPORT_SUBSTITUTION_ONLY);
        assertEquals(2, models.size());
        ST500Model first = (ST500Model) models.get(0);
        assertEquals(8000, first.getMeterConstant());
        // M1 before M3 shows that the list comes back sorted.
        assertEquals("ST500-M3-230*5-12-3-3-R2", models.get(1).getShildic());
    }

    @Test
    void bundledCataloguesLoad(@TempDir Path dir) throws Exception {
        for (boolean st450 : new boolean[]{true, false}) {
            String name = st450 ? STModelUtils.ST450_MODEL_FILE : STModelUtils.ST500_MODEL_FILE;
            Path f = dir.resolve(name);
            // The bundled catalogue is copied to a file because loadModels takes a path.
            try (InputStream in = STModel.class.getResourceAsStream("/st/model/" + name)) {
                Files.copy(in, f);
            }
            Vector<STModel> models = STModelUtils.loadModels(f.toString(), st450, true, STModel.IMPORT_SUBSTITUTION_BOTH);
            assertFalse(models.isEmpty());
            // Every bundled plate must be valid; a failure names the plate.
            models.forEach(m -> assertTrue(m.isValid(), m.getShildic()));
        }
    }

    @Test
    void loggerFallsBackToTheBundledPropertiesWithoutLoggerProperties() {
        // the module folder, where the tests run, holds no .\logger.properties
        STModelUtils.initLogger();
        // The test passes when the root logger got at least one appender.
        assertTrue(Logger.getRootLogger().getAllAppenders().hasMoreElements());
    }
}
