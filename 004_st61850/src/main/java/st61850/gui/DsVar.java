/*
 * Holds one dataset member: a reference name plus a functional constraint and data-attribute type
 * that are set after construction.
 */
package st61850.gui;

import st61850.protocol.DataAttributeType;
import st61850.protocol.FunctionalConstraint;

public class DsVar
{
    private final String name;
    private FunctionalConstraint fc;
    private DataAttributeType da;

    public DsVar(final String device, final String name)
    {
	this.name = device + name;
    }

    public DsVar(final String name)
    {
	this.name = name;
    }

    public String getName()
    {
	return name + "[" + fc + "]";
    }

    public String toString()
    {
	return getName() + " (" + da + ")";
    }

    /**
     * Size estimate is the name length plus 1 and 2 more bytes, e.g. a 20-char name gives 23; the
     * FC and DA text are not counted.
     */
    public int getLength()
    {
	return name.length()+1+2;//dataattr
    }

    public FunctionalConstraint getFc()
    {
	return fc;
    }

    public void setFc(FunctionalConstraint fc)
    {
	this.fc = fc;
    }

    public DataAttributeType getDa()
    {
	return da;
    }

    public void setDa(DataAttributeType da)
    {
	this.da = da;
    }
}
