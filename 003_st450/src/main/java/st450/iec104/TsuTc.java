/*
 * Holds one snapshot of 16 single-point signals with their state, validity and blocked flags,
 * stamped with a time and a sequence number; indexes must be 0..15.
 */
package st450.iec104;

import java.util.Date;

public class TsuTc
{
	private static int totalCounter = 1;

	private int number;
	private Date date;
	private final boolean[] state = new boolean[16];
	private final boolean[] valid = new boolean[16];
	private final boolean[] blocked = new boolean[16];

	public TsuTc(Date date)
	{
		// Numbers come from a static counter that starts at 1 and rises by one for each snapshot
		// created in this JVM.
		this.number = totalCounter++;
		this.date = date;
	}

	public void setBlockedAt( int index, boolean state )
	{
		blocked[index] = state;
	}
	
	public void setStateAt( int index, boolean state )
	{
		this.state[index] = state;
	}
	
	public void setValidAt( int index, boolean state )
	{
		valid[index] = state;
	}
	
	/**
	 * Returns the internal array itself, so writes through it change the snapshot.
	 */
	public boolean[] getState()
	{
		return state;
	}
	
	public boolean getStateAt( int index )
	{
		return state[index];
	}

	public boolean getBlockedAt( int index )
	{
		return blocked[index];
	}

	public boolean[] getValid()
	{
		return valid;
	}
	
	public boolean getValidAt( int index )
	{
		return valid[index];
	}

	public int getNumber()
	{
		return number;
	}
	
	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}
}
