package com.brinovex.freeway.api.services;

import com.brinovex.freeway.api.Position;
import com.brinovex.freeway.api.PositionRisk;

import java.util.Collection;
import java.util.Date;

/** Interface for analyse aggregated holding of one or more instruments */
public interface IPositionService {
    /** Get full risk for all instruments
     * @return Risks for all instruments and greeks
     */
    public PositionRisk getPositionRisk();

    /** Get full risk for all instruments within an account
     * @param account Account to filter by
     * @return Full risk and greeks
     */
    public PositionRisk getPositionRisk(String account);

    /** Get full risk for all instruments within a portfolio
     * @param portfolio Portfolio to filter by
     * @return Full risk and greeks
     */
    public PositionRisk getPositionRiskByPortfolio(String portfolio);

    /** Get position risk
     * @param account Account to restrict by, <code>null</code> for all accounts owned by a trader
     * @param portfolio Portfolio to restrict by, <code>null</code> for all portfolios owned by a trader
     * @return Risk for given portfolios and accounts
     */
    public PositionRisk getPositionRisk(String account, String portfolio);

    /** Get risk on an instrument at current market including underlyings
     * This will not combine this instrument risk with other instruments
     *
     * @return Risk on the instrument given market conditions and settings for this instrument
     */
    public PositionRisk getInstrumentRisk(String instrumentId);

    /** Get risk on an instrument with given market
     * This will not combine this instrument risk with other instruments
     *
     * @param instrumentId Instrument to check
     * @param marketPrice New market data on underlying
     * @param volatility New volatility to apply to underlying
     * @param interestRate New interest rate to use
     */
    public PositionRisk getInstrumentRisk(String instrumentId, double marketPrice, double volatility, Double interestRate);

    /** Get all matching positions
     * @return Positions for all instruments
     */
    public Collection<Position> getPositions();

    /** Get all matching positions
     * @param account Account restriction
     * @return Positions for the account
     */
    public Collection<Position> getPositions(String account);

    /** Commit all positions closed as of now
     * @param date Date to commit closing of positions
     */
    public void commitPositions(Date date);

}
