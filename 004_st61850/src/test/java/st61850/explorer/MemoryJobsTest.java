/*
 * Tests memory management on the local device. The memory state counts are read, every dataset is
 * deleted, and the flash is packed. All dump pages are then read into a MemoryDumpTotal,
 * serialized with Java object streams and read back. That dump is written back into the device
 * after the datasets are wiped, and the test checks that the restored pages match the originals
 * byte for byte.
 */
package st61850.explorer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import st61850.protocol.Arguments;
import st61850.protocol.EditResult;
import st61850.protocol.Subcodes61850;
import st61850.protocol.data.MemoryDump;
import st61850.protocol.data.MemoryDumpTotal;
import st61850.protocol.data.MemoryStateResult;
import st61850.protocol.data.STConfigIEC61850;

/** The memory state dialog, pack flash, and a memory dump to a .stmd file and back. */
class MemoryJobsTest extends StandInTest {

	/** MemoryStateDialog.remove(index, all): DELETE_CONF with "*" or "BAD". */
	private void deleteAll(int index) {
		// Sends length 4 + 1, option 1, the resource index and "*". The reply is read as an
		// EditResult and must report a change.
		assertTrue(new EditResult(ask(new Arguments(4 + 1, Subcodes61850.SUBCODE_DELETE_CONF, 1, index, "*")).getData()).isModified());
	}

	@Test
	void memoryStateDeleteAllAndPack() throws Exception {
		// The device's starting contents are three datasets and three report blocks.
		MemoryStateResult ms = memoryState();
		assertEquals(3, ms.getDataSetState().getObjectCount());
		assertEquals(3, ms.getReportsState().getObjectCount());
		assertEquals(8192, ms.getGooseSubState().getSize());

		deleteAll(MemoryStateResult.RES_DATASETS);
		ms = memoryState();
		assertEquals(0, ms.getDataSetState().getObjectCount());
		assertTrue(datasets().isEmpty());

		// The allocated flash is recorded after the delete; packing must make it smaller.
		int flash = ms.getFlashState().getAllocated();
		assertNotNull(ask(new Arguments(2, Subcodes61850.SUBCODE_MEMORY_PACK, 1))); // the flash tab's "Сжать"
		assertTrue(memoryState().getFlashState().getAllocated() < flash);
	}

	/** IEC61850Explorer.downloadMemoryDumpImpl. */
	private MemoryDump readPage(int page) {
		// The first reply creates the dump; later replies are appended to it.
		MemoryDump md = null;
		int addr = 0;
		STConfigIEC61850 n;
		do {
			// Each request carries the page and the offset reached so far, with length 5 and
			// option 0.
			n = ask(new Arguments(5, Subcodes61850.SUBCODE_MEMORY_READ, 0, page, addr));
			if (md == null)
				md = new MemoryDump(n.getData(), page);
			else
				md.add(n.getData(), 0);
			// The offset advances by each reply's length until a reply marked as the last one
			// arrives.
			addr += n.getLength();
		} while (!n.eof());
		return md;
	}

	@Test
	void memoryDumpToFileAndBackIntoTheDevice(@TempDir Path dir) throws Exception {
		device.setMaxReply(300); // pages come in several chunks
		MemoryDumpTotal total = new MemoryDumpTotal("ST450-61850", "61850-000123");
		total.setDatasetMemoryDump(readPage(0));
		total.setReportMemoryDump(readPage(1));
		total.setGoosePubMemoryDump(readPage(2));
		total.setGooseSubMemoryDump(readPage(3));
		total.setOtherMemoryDump(readPage(4));
		byte[] datasets = total.getDatasetMemoryDump().getContent();
		// The dataset page holds exactly as many bytes as the memory state reports allocated for
		// datasets.
		assertEquals(memoryState().getDataSetState().getAllocated(), datasets.length);

		Path file = dir.resolve("device.stmd"); // MemUtils.downloadMemoryDump / uploadMemoryDump
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file.toFile()))) {
			out.writeObject(total);
		}
		MemoryDumpTotal back;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file.toFile()))) {
			back = (MemoryDumpTotal) in.readObject();
		}
		// The restored dump's sizes must match the device's current memory state before it is
		// written back.
		assertTrue(back.compareSizes(memoryState()));

		// The datasets are wiped so the upload has to rewrite that page.
		deleteAll(MemoryStateResult.RES_DATASETS);
		// Each page's write requests come from the deserialized dump, not the one still in memory.
		for (int page = 0; page < MemoryDumpTotal.getMemoryDumpPagesCount(); page++) // uploadMemoryDumpImpl
			for (Arguments a : back.getMemoryDumpForPage(page).createWriteMemoryArgs())
				ask(a);
		// The dataset page comes back byte for byte, and the untouched GOOSE subscriber page is
		// unchanged.
		assertArrayEquals(datasets, readPage(0).getContent());
		assertArrayEquals(total.getGooseSubMemoryDump().getContent(), readPage(3).getContent());
	}
}
