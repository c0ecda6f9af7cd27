/*
 * Plain mutable holder of one position's risk figures: profit and loss and position sizes, each
 * split into day-trade and committed parts, plus delta, gamma, vega and theta. toString prints
 * them field by field.
 */
package com.brinovex.freeway.api;

public final class PositionRisk
{
	public double dayTradeProfitAndLoss;
	public double committedProfitAndLoss;
	public double delta;
	public double gamma;
	public double vega;
	public double theta;
	public long dayTradePosition;
	public long committedPosition;

	@Override
	public String toString()
	{
		return "PositionRisk{" + "dayTradeProfitAndLoss=" + dayTradeProfitAndLoss + ", committedProfitAndLoss=" +
		       committedProfitAndLoss + ", delta=" + delta + ", gamma=" + gamma + ", vega=" + vega + ", theta=" + theta +
		       ", dayTradePosition=" + dayTradePosition + ", committedPosition=" + committedPosition + '}';
	}
}
