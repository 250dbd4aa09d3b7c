/*
 * Downloads four module archives, page by page, over an IEC 104 connection in a background
 * SwingWorker and returns them keyed by archive index 0–3. doInBackground sends each page request
 * and then polls the shared done flag. The listener callback iec104AsduReceived139 sets that flag
 * after parsing a reply and updating lastSqn, currSqn and the record counters. The worker
 * registers itself as listener when it starts and detaches in done(). A reply that does not arrive
 * within two seconds, or an I/O error, makes the result null.
 */
package st450.gui;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import st.jiec104.j60870.ASdu;
import st.utils.common.NumberUtils;
import st.utils.common.STUtilities;
import st.utils.protocol.STCommandErrorException;
import st.utils.protocol.STPacketFormatException;

import st450.iec104.IEC104Client;
import st450.iec104.IEC104ClientListener;
import st450.module.ST450Module;
import st450.protocol.ST450OpCodes;
import st450.protocol.ST450Packet;
import st450.protocol.ST450Protocol;
import st450.protocol.data.ModuleArchive;

public class Archiver  extends SwingWorker<ConcurrentHashMap<Integer, Vector<ModuleArchive>>, String> implements IEC104ClientListener {

    private final IEC104Client iec104client;
    private final Waiter waiter;
    private final ST450Module module;
    private ConcurrentHashMap<Integer, Vector<ModuleArchive>> archives;

    public Archiver(JFrame frame, ST450Module module, IEC104Client iec104client) {
        this.waiter = new Waiter(frame);
        this.module = module;
        this.iec104client = iec104client;
        this.archives = new ConcurrentHashMap<>();
    }
    private static final Logger LOGGER = Logger.getLogger(Archiver.class);

    /**
     * Only the last message of each batch is shown on the waiter.
     */
    @Override
    protected void process(List chunks) {
        waiter.setText(chunks.get(chunks.size() - 1).toString());
    }

    public Waiter getWaiter() {
        return waiter;
    }

    /**
     * done() runs after the background work returns or is cancelled, so detaching here stops later
     * replies from reaching this worker.
     */
    @Override
    protected void done() {
        super.done();
        iec104client.removeIEC104ClientListener(this);
    }

    /**
     * lastSqn and currSqn are shared between the worker thread and the listener callback; paging
     * for one archive stops once they become equal.
     */
    int lastSqn = -1;
    int currSqn = 1;
    /**
     * count holds the records of the current archive and total the records across all four; both
     * appear in the progress message.
     */
    int count = 0;
    int total = 0;
    private boolean done = false;
    /**
     * Collects the pages of the archive being read; it is created on the first reply, then moved
     * into the map and reset to null when that archive finishes.
     */
    Vector<ModuleArchive> archive = null;

    /**
     * Wraps the payload in a get packet for this module on the given interface number and sends
     * it; I/O failures reach doInBackground, which returns null.
     */
    private void rdialog(ST450OpCodes code, ByteBuffer data, int interfaceNumber) throws IOException {
        try {
            iec104client.sendPacket(ST450Protocol.createGetPacket(code, module, data, interfaceNumber));
        } catch (IOException e) {
            throw e;
        }
    }

    
    @Override
    public ConcurrentHashMap<Integer, Vector<ModuleArchive>> doInBackground() {

        // Registering before the first request means the first reply cannot arrive before the
        // listener is attached.
        this.iec104client.addIEC104ClientListener(this);
        try {
            this.archive = null;
            // The six-byte little-endian payload holds the archive index, a 32-bit start sequence
            // and one byte of value 10.
            ByteBuffer data = ByteBuffer.allocate(6);
            data.order(ByteOrder.LITTLE_ENDIAN);

            total = 0;
            // read the four archives page by page until the module reports no new page
            for (int i = 0; i <= 3; i++) {

                // Reset for each archive: currSqn 1 makes the first request start from sequence 0,
                // and lastSqn -1 keeps the loop from stopping before any reply.
                lastSqn = -1;
                currSqn = 1;
                count = 0;
                done = false;
                while ((lastSqn != currSqn) && !this.isCancelled()) {
                    // The same buffer is rewound and overwritten for each page; 1+4+1 bytes fill
                    // it exactly.
                    data.position(0);
                    data.put((byte) i);
                    // The requested sequence is the last one received: after a page reporting 5,
                    // currSqn is 6 and 5 is sent.
                    data.putInt(NumberUtils.uint(currSqn - 1));
                    data.put((byte) 10);
                    
                    rdialog(ST450OpCodes.CMD_GET_ARCHIVE, data, 1);

                    // Polls every 100 ms for up to 2000 ms until the callback or a connection
                    // event sets done.
                    long timeout = System.currentTimeMillis() + 2000;
                    while (!done && System.currentTimeMillis() < timeout) {
                        STUtilities.sleep(100);
                    }
                    // A missing reply aborts all remaining archives, not just this one.
                    if (!done) {
                        return null;
                    }
                    // Clears the flag so the next page waits for a fresh reply.
                    done = false;
                }
                if (!this.isCancelled()) {
                    if (archive != null) {
                        this.archives.put(i, archive);
                        archive = null;
                    }
                } else {
                    // After cancellation the archives gathered so far are dropped, and the run
                    // returns an empty map.
                    this.archives.clear();
                }
            }
        } catch (IOException e) {
            return null;
        }
        return this.archives;
    }

    @Override
    public void iec104ConnectionClosed(IEC104Client source, IOException exception) {
        // Cancelling and raising done releases the waiting loop at once; the isCancelled check
        // then ends paging.
        this.cancel(true);
        done = true;
    }

    @Override
    public void iec104ConnectionEstablished(IEC104Client source) {
    }

    @Override
    public void iec104AsduReceived139(IEC104Client source, ASdu asdu) {
        try {
            final byte[] ar = asdu.getPrivateInformation();
            // Replies that are too short or are not an archive leave done unset, so unless a valid
            // reply follows the worker gives up after two seconds and returns null.
            if (ar != null && ar.length > 3) {
                // The first three bytes of the private information are skipped, and the rest is
                // parsed as an ST450 packet in little-endian order.
                ByteBuffer data = ByteBuffer.allocate(ar.length - 3);
                data.put(ar, 3, ar.length - 3);
                data.order(ByteOrder.LITTLE_ENDIAN);
                ST450Packet packet = new ST450Packet(data, source.getRemoteHost(), module);
                if (packet.getData() instanceof ModuleArchive) {
                    ModuleArchive d = (ModuleArchive) packet.getData();
                    currSqn = d.getLastSqn();
                    if (archive == null) {
                        archive = new Vector<>();
                    }
                    // A reported sequence of zero or less, or one not beyond the last stored,
                    // means there is no new page: with lastSqn 5 a report of 5 sets both to 5,
                    // ending the loop without storing that page.
                    if ((currSqn <= 0) || (lastSqn >= currSqn)) {
                        lastSqn = currSqn;
                        done = true;
                        return;
                    }
                    // A new page is kept and currSqn moves one past it: a report of 9 makes
                    // lastSqn 9 and currSqn 10, so the next request starts at 9.
                    archive.addElement(d);
                    lastSqn = currSqn;
                    currSqn++;
                    count += d.getRecords().size();
                    total += d.getRecords().size();
                    done = true;
                    publish(new String[]{"Загружено " + count + " записей из архива, всего " + total});
                } else {
                    LOGGER.error("Получен неизвестный пакет (" + ar.length + "bt)!");
                }
            } else {
                LOGGER.error("Получен слишком короткий пакет (" + (ar != null ? ar.length : 0) + "bt)!");
            }
        } catch (STCommandErrorException | STPacketFormatException ex) {
            LOGGER.error("bad packet received: " + ex);
        }
    }

    @Override
    public void iec104ClientTerminated(IEC104Client source) {
        // Handled the same way as a closed connection.
        this.cancel(true);
        done = true;
    }
}
