package com.brinovex.freeway.api.services;

import com.brinovex.freeway.api.Dividend;
import com.brinovex.freeway.api.Greeks;
import com.brinovex.freeway.api.VolatilityCurve;

import java.util.Collection;
import java.util.Date;

/** Interface to get theoretical calculations on the market */
public interface ITheoService {
    /** Get Greeks for the given instrument
     * @param instrumentId Id of instrument to get greeks on
     * @return Theoretical price for the given instrument, <code>null</code> if no theo is available
     */
    public Greeks getGreeks(String instrumentId);

    /** Get Greeks for the given instrument bought at the bid
     * @param instrumentId Id of instrument to get greeks on
     * @return Theoretical price for the given instrument if bought at the bid, <code>null</code> if no theo is available
     */
    public Greeks getBidGreeks(String instrumentId);

    /** Get Greeks for the given instrument sold at the ask
     * @param instrumentId Id of instrument to get greeks on
     * @return Theoretical price for the given instrument if sold at the ask, <code>null</code> if no theo is available
     */
    public Greeks getAskGreeks(String instrumentId);

    /** Get Greeks for the given instrument under a future market
     * @param instrumentId Id of instrument to get greeks on
     * @param price Underlying price that the instrument might trade at
     * @return Theoretical price for the given instrument trading at the given price, <code>null</code> if no theo is available
     */
    public Greeks getGreeks(String instrumentId, double price);

    /** Get Greeks for the given instrument bought at the bid order under a future market
     * @param instrumentId Id of instrument to get greeks on
     * @param price Underlying price that the instrument might trade at
     * @return Theoretical price for the given instrument trading at the given price if bought at the bid, <code>null</code> if no theo is available
     */
    public Greeks getBidGreeks(String instrumentId, double price);

    /** Get Greeks for the given instrument sold at the ask under a future market
     * @param instrumentId Id of instrument to get greeks on
     * @param price Underlying price that the instrument might trade at
     * @return Theoretical price for the given instrument trading at the given price if sold at the ask, <code>null</code> if no theo is available
     */
    public Greeks getAskGreeks(String instrumentId, double price);

    /** Set a new theo value for the given instrument.
     * @param instrumentId Id of instrument to get greeks on
     * @param theo New theo
     * @param bid bid price of theo
     * @param ask ask price of theo
     */
    public void setTheo(String instrumentId, double theo, double bid, double ask);

    /** Drop cached theoretical values for the given underlying */
    public void flushTheoCache(String underlying);

    /** Get manually set lean for underlying
     * @param underlying Id of underlying
     * @return Current lean in price points
     */
    public double getLean(String underlying);

    /** Get underlying offset
     * @param underlying Id of underlying
     * @return Current underlying offset
     */
    public double getUnderlyingOffset(String underlying);

    /** Set lean for underlying
     * @param underlying Id of underlying
     * @param lean New lean in price points
     */
    public void setLean(String underlying, double lean);

    /** Set underlying offset
     * @param underlying Id of underlying
     * @param offset New offset to be added to all instruments using this underlying
     */
    public void setUnderlyingOffset(String underlying, double offset);

    /** Get interest rate used for options mapped with given underlying
     * @param underlying Underlying instrument or interest rate id
     * @return Current interest rate
     */
    public double getInterestRate(String underlying);

    /** Set interest rate used for options mapped with given underlying
     * @param underlying Underlying instrument or interest rate id
     * @param ir New interest rate dynamically ignoring file setting
     */
    public void setInterestRate(String underlying, double ir);

    /** Get carry cost used for options mapped with given underlying
     * @param instrumentId Instrument or product id
     * @return Current carry cost
     */
    public double getCarryCost(String instrumentId);

    /** Set carry cost used for options mapped with a given underlying
     * @param instrumentId Instrument or product id
     * @param carryCost New carry cost dynamically ignoring file setting and market implied carry
     */
    public void setCarryCost(String instrumentId, double carryCost);

    /** Update volatility curve for use in calculations
     * Given curve is assumed to be a complete curve
     * @param underlying underlying instrument
     * @param curve New volatility curve
     */
    public void setVolatilityCurve(String underlying, VolatilityCurve curve);

    /** Retrieve current setting for volatility curves
     * @param underlying Underlying instrument
     * @return Current volatility curve used for given instruments
     */
    public VolatilityCurve getVolatilityCurve(String underlying);

    /** Set slide to use with volatility curves
     * @param underlying Underlying instrument
     * @param slide New slide to use in IV calculations
     */
    public void setVolatilitySlide(String underlying, VolatilityCurve.VolatilitySlide slide);

    /** Get currently defined volatility slide
     * @param underlying Underlying instrument
     * @return Current slide used for given instruments
     */
    public VolatilityCurve.VolatilitySlide getVolatilitySlide(String underlying);

    /**
     * If theoretical price exists, this method returns the implied volatility that matches the theo.
     * If prices and greeks given are null it'll attempt live market.
     * @param instrumentId Full options instrument identifier
     * @param optionPrice Current price at which instrument may trade at
     * @param atUnderlyingPrice Price to use for the underlying in IV calculations
     * @throws <code>IllegalArgumentException</code> if the instrument is not an option
     */
    public double calculateImpliedVolatility(String instrumentId, double optionPrice, double atUnderlyingPrice)
            throws IllegalArgumentException;

    /**
     * If theoretical price exists, this method returns the implied volatility that matches the theo.
     * If prices and greeks given are null it'll attempt live market.
     * @param instrumentId Full options instrument identifier
     * @param optionPrice Current price at which instrument may trade at
     * @param atUnderlyingPrice Price to use for the underlying in IV calculations
     * @param atDate Date to apply the implied volatility for
     * @throws <code>IllegalArgumentException</code> if the instrument is not an option
     */
    public double calculateImpliedVolatility(String instrumentId, double optionPrice, double atUnderlyingPrice, Date atDate)
            throws IllegalArgumentException;

    /** Get schedule for underlying
     * @param underlying Underlying identifier
     * @return Dividend schedule for underlying
     */
    public Collection<Dividend> getDividendSchedule(String underlying);

    /** Set dynamic dividend schedule for underlying
     * @param underlying Underlying identifier
     * @param schedule New dividend schedule to use for given underlying
     */
    public void setDividendSchedule(String underlying, Collection<Dividend> schedule);

    /** Publish current skew
     */
    public void publish();

    /**
     * Enum skew pivot
     */
    public enum SkewPivot {
        /**
         * FIXED and FLOATING are the only values, and getSkewPivot reports which one an underlying
         * uses.
         */
        FIXED,
        FLOATING
    }

    /**
     * Enum points in curve
     */
    public enum PointType {
        /**
         * getPointType reports one of these for an underlying. Inserting a constant shifts the
         * ordinal() of every later one.
         */
        STRIKE, STRIKE_OFFSET, DELTA, PERCENT, STANDARD_DEVIATION, STANDARD_MONEYNESS
    }

    /**
     * Calculation models available
     */
    public enum ModelType {
        /**
         * UNDEFINED is ordinal 0. Renaming any constant changes what valueOf accepts and what
         * name() returns, and inserting one shifts later ordinals, so new models belong at the
         * end.
         */
        UNDEFINED,
        BLACKSCHOLES,
        WHALEY,
        JUZHONG, //American Call/Put Option
        WHALEY_JUZHONG, // Whaley & Juzhong together
        NORMAL_ANALYTIC, // Bachelier's Model
        /**
         * The normal binomial-tree models come in AMER and EURO pairs, and the NO_BOUND pair is
         * separate from the first pair.
         */
        NORMAL_BINOMIALTREE_AMER,
        NORMAL_BINOMIALTREE_EURO,
        NORMAL_BINOMIALTREE_NO_BOUND_AMER,
        NORMAL_BINOMIALTREE_NO_BOUND_EURO,
        /**
         * The DISC_DIV binomial models also come in AMER and EURO forms, followed by IMPROVED
         * versions of that same pair.
         */
        BINOMIAL_DISC_DIV_AMER,
        BINOMIAL_DISC_DIV_EURO,
        IMPROVED_BINOMIAL_DISC_DIV_AMER,
        IMPROVED_BINOMIAL_DISC_DIV_EURO,
        API_PROVIDER,
        /**
         * CEV is offered in an American and a European form.
         */
        AMERICAN_CEV,
        EUROPEAN_CEV,
        EURODOLLAR_LOGNORMAL,
        /**
         * The two ASIAN constants close the list. The semicolon after the last one is optional
         * while the enum declares no other members.
         */
        ASIAN_DL,
        ASIAN_GC;
    }

    /** Get current settings for pivot type
     */
    public SkewPivot getSkewPivot(String underlying);

    /** Get current settings for point type
     */
    public PointType getPointType(String underlying);

    /** Get current settings for model type
     * @param underlying Underlying instrument
     */
    public ModelType getModelType(String underlying);

    /** Return the incremental time to the given instrument's expiration
     * @param instrumentId Instrument
     * @return time to expire for the given instrument
     */
    public double getTimeToExpiration(String instrumentId);

    /** Return the amount of time left for the given instrument until a given date
     * @param instrumentId Instrument
     * @param date Date
     */
    public double getDecayTime(String instrumentId, Date date);
}
