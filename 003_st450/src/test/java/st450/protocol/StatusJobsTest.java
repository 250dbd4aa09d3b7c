package st450.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static st450.protocol.ST450OpCodes.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import st.utils.common.NumberUtils;
import st.utils.common.TimeUtils;
import st450.module.ST450Module;
import st450.protocol.data.ChannelStatistics100;
import st450.protocol.data.ChannelStatistics101;
import st450.protocol.data.ChannelStatistics104;
import st450.protocol.data.ModuleArchive;
import st450.protocol.data.ModuleState;
import st450.protocol.data.ModuleStatistics;
import st450.protocol.data.Rtc;
import st450.protocol.data.SetTimeData;
import st450device.ST450Device;

/**
 * "Статус контроллера", "Контроллер" (statistics), "Каналы" / "МЭК-101" / "МЭК-104", "События",
 * "Опрос RTC", "Установить время".
 */
class StatusJobsTest extends StandInTestBase {

	@Test
	void moduleStatus() throws Exception {
		ModuleState s = (ModuleState) get(udp(), CMD_GET_MODULE_STATUS, 1).getData();
		assertEquals(ModuleState.S_HW_NORMAL, s.getHw());
		assertEquals(ST450Device.TM, s.getTempCount());
		assertEquals(ST450Device.ARCHIVE_SIZES[0], s.getStartSqn());
	}

	@Test
	void moduleStatistics() throws Exception {
		ModuleStatistics s = (ModuleStatistics) get(udp(), CMD_GET_MODULE_STATISTICS, 1).getData();
		assertEquals(5, s.getTuSuccessCount());
		assertEquals(3, s.getHwRebootCount());
	}

	@ParameterizedTest(name = "channel statistics {0}")
	@ValueSource(ints = { 100, 101, 104 })
	void channelStatistics(int iface) throws Exception {
		Object d = get(udp(), CMD_GET_CHANNEL_STATISTICS, iface).getData();
		// The reply class follows the interface number. Any interface other than 100 or 101 is
		// cast to ChannelStatistics104, and only its getInputTraffic1 is checked.
		int in = d instanceof ChannelStatistics100 ? ((ChannelStatistics100) d).getInputTraffic()
				: d instanceof ChannelStatistics101 ? ((ChannelStatistics101) d).getInputTraffic()
						: ((ChannelStatistics104) d).getInputTraffic1();
		// Expected input traffic: 12000 for interface 100, 3000 for 101 and 5000 for 104.
		assertEquals(iface == 100 ? 12000 : iface == 101 ? 3000 : 5000, in);
	}

	/** readModuleArchive: every type page by page, ten records a request, until the sqn stops growing. */
	static int[] readArchives(ST450Module m) throws Exception {
		// One total per archive type, indexed 0 to 3 like the loop below.
		int[] counts = new int[4];
		// Request body of 6 bytes: the type byte, a 4-byte little-endian start sequence number,
		// then a count byte of 10.
		ByteBuffer data = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i <= 3; i++) {
			int lastSqn = -1;
			int currSqn = 1;
			while (lastSqn != currSqn) {
				// Rewinding lets each request overwrite the same six bytes in place.
				data.position(0);
				// The start is currSqn - 1, so the first request of each type starts at 0.
				data.put((byte) i).putInt(NumberUtils.uint(currSqn - 1)).put((byte) 10);
				ModuleArchive d = (ModuleArchive) get(m, CMD_GET_ARCHIVE, data, 1).getData();
				currSqn = d.getLastSqn();
				// Paging stops when the reply has no last sequence number (zero or less) or the
				// number did not grow past the previous page.
				if (currSqn <= 0 || lastSqn >= currSqn) {
					break;
				}
				assertEquals(i, d.getArchiveType());
				// Example: a reply with last sqn 10 sets lastSqn to 10 and currSqn to 11, so the
				// next request starts at 10.
				lastSqn = currSqn++;
				counts[i] += d.getRecords().size();
			}
		}
		return counts;
	}

	@Test
	void archiveOfEvents() throws Exception {
		assertArrayEquals(ST450Device.ARCHIVE_SIZES, readArchives(udp()));
	}

	@Test
	void readRtc() throws Exception {
		ST450Packet p = get(udp(), CMD_READ_RTC, 104);
		assertEquals(TimeUtils.getCurrentTimeInSecondsSince2000(), p.getHeader().getTime(), 2);
		// Calendar works in the default time zone and numbers months from 0, hence the + 1 below.
		Calendar c = Calendar.getInstance();
		c.setTime(((Rtc) p.getData()).getDate());
		LocalDateTime rtc = LocalDateTime.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		// Converts the header's seconds since 2000 to Unix seconds. The RTC's wall-clock fields,
		// read as UTC, must match within 1 s.
		long device = p.getHeader().getTime() + TimeUtils.SEC_BETWEEN_1970_AND_2000;
		assertEquals(device, rtc.toEpochSecond(ZoneOffset.UTC), 1);
	}

	@Test
	void setTime() throws Exception {
		ST450Module m = udp();
		// One hour ahead of now, in milliseconds since 2000.
		long hourAhead = TimeUtils.getCurrentTimeInMsecSince2000() + 3600000L;
		// A successful set reply carries no data object.
		assertTrue(set(m, CMD_SET_TIME, new SetTimeData(hourAhead), 1).getData() == null);
		ST450Packet p = get(m, CMD_READ_RTC, 104);
		// The header counts whole seconds, so the milliseconds sent are divided by 1000 before
		// comparing.
		assertEquals(hourAhead / 1000, p.getHeader().getTime(), 2);
	}
}
