package com.brinovex.freeway.api.messages;

/** indicates that an iceberg order has been detected in the market */
public class IcebergDetected extends Signal {
	/** if true, iceberg is in progress. Otherwise, it has completed. */
	public final boolean active;
	/** instrument id */
	public final String instrumentId;
	/** Contains size of the iceberg order. Size is dependent upon whether the iceberg is active or complete. */
	public final int size;
	/** current price of the iceberg */
	public final double price;
	/** Holds whether the icebreg is a BUY or SELL. */
	public final BuyOrSell type;

	/** Defines an iceberg signal
	 *
	 *@param active if true, iceberg is in progress. Otherwise, it has completed 
	 *@param instrumentId the option id
	 *@param size the quantity of contracts to be traded 
	 *@param price the price of the iceberg 
	 *@param type holds whether the iceberg is a BUY or SELL 
	 */
	public IcebergDetected(boolean active, String instrumentId, int size, double price, BuyOrSell type) {
		super("iceberg");
		this.active = active;
		this.instrumentId = instrumentId;
		this.size = size;
		this.price = price;
		this.type = type;
	}

	@Override public String toString() {
		return "iceberg " + type + ", active=" + active + " on " + instrumentId + (active ? ", estimated size = " : ", actual size = ") + size + ", price=" + price;
	}

	public enum BuyOrSell {
		BUY, SELL
	}
}
