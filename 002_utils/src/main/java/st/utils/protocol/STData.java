package st.utils.protocol;

import java.nio.ByteBuffer;

/**
 * Base of the decoded packet payloads; the buffer constructor leaves the buffer's position to
 * the subclass.
 */
public abstract class STData
{
    protected STData()
    {
    }

    /**
     * The constructor declares STPacketFormatException so that subclass constructors can throw it
     * while reading the buffer.
     */
    protected STData(ByteBuffer buffer) throws STPacketFormatException
    {
    }
}
