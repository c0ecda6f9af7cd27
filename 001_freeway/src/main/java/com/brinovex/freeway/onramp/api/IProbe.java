package com.brinovex.freeway.onramp.api;

/**
 * An interface that is provided by the server for one-way information
 * changes.  For instance, perhaps the server will drive a progress probe
 * for a trade amount the position as trades come in.   Probes have only 1 value,
 * but that value can be a String, a Double, or an object (via Grids)
 */
public interface IProbe
{
	/**
	 * A listener interface for probes.
	 */
    public interface Listener
    {
		/**
		 * Sets a probe status.
	     * @param probeKey the probe key
		 * @param value the value being reported.
		 */
        void probeChanged(String probeKey, Object value);
    }

	/** Close the probe when you know you're done with it. */
	void close();
	
	/** 
	 * Adds a listener to the probe. 
	 * @param listener an {@link IProbe.Listener} object.
	 */
	void addListener(Listener listener);

	/**
	 * Gets a string value from a probe. 
	 * @return a string.
	 * @throws ClassCastException if fails to cast probe to a string.
	 */
    String getString();
	/**
	 * Gets a double value from a probe. 
	 * @return a double number.
	 * @throws ClassCastException if fails to cast probe to a double.
	 */
    Double getDouble();
}
