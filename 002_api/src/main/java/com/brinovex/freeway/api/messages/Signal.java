package com.brinovex.freeway.api.messages;

public class Signal extends JobMessage
{
    public final String clazz;
    public String sender;

    public String message;
    public String toJob;

    /**
     * Subclasses that rely on this constructor get clazz set to their own runtime class name, not
     * Signal's.
     */
    protected Signal()
    {
        this.clazz = this.getClass().getName();
    }

    public Signal(final String clazz)
    {
        this.clazz = clazz;
    }

    public Signal(final String clazz, final String msg)
    {
        this(clazz);
        this.message = msg;
    }

    @Override
    public String toString()
    {
        return super.toString() + " from " + sender + ", clazz=" + clazz + ", " + message;
    }

    /**
     * Defaults to false; subclasses override it to return true.
     */
    public boolean mustDeliver()
    {
        return false;
    }
}
