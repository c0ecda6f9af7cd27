package com.brinovex.freeway.api.helpers;

import com.brinovex.citylibrary.constants.Side;
import com.brinovex.citylibrary.utilities.Utilities;
import com.brinovex.freeway.InstrumentService;
import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.Prices;

/**
 * Gives price rounding and edge measures: the rounding methods look the symbol up through
 * InstrumentService and hand the instrument to the citylibrary Utilities, and the edge methods
 * read a Prices snapshot.
 */
public class Pricing {
  public static double findRoundAwayPrice(String instrumentId, Order.Side side, double price) {
    // BUY maps to the BID side and any other side to ASK.
    return Utilities.findRoundAwayPrice(InstrumentService.getInstrumentBySymbol(instrumentId), side == Order.Side.BUY ? Side.BID : Side.ASK, price);
  }

  public static double findClosestPrice(String instrumentId, double price) {
    return Utilities.findClosestPrice(InstrumentService.getInstrumentBySymbol(instrumentId), price);
  }

  public static double findClosestPriceUp(String instrumentId, double price) {
    return Utilities.findClosestPriceUp(InstrumentService.getInstrumentBySymbol(instrumentId), price);
  }

  public static double findClosestPriceDown(String instrumentId, double price) {
    return Utilities.findClosestPriceDown(InstrumentService.getInstrumentBySymbol(instrumentId), price);
  }

  public static double roundNTicks(String instrumentId, double price, int ticks) {
    return Utilities.roundNTicks(InstrumentService.getInstrumentBySymbol(instrumentId), price, ticks);
  }

  /**
   * Bid edges need a nonzero underlying ask size and bid size, otherwise NaN; bid 1.10 against
   * theo_bid 1.05 gives 0.05.
   */
  public static double getMarketMakingBidEdge(Prices prices) {
    if (prices.underlying_ask_size != 0 && prices.bid_size != 0) {
      return prices.bid - prices.theo_bid;
    }
    return Double.NaN;
  }

  public static double getMarketMakingAskEdge(Prices prices) {
    if (prices.underlying_bid_size != 0 && prices.ask_size != 0) {
      return prices.theo_ask - prices.ask;
    }
    return Double.NaN;
  }

  /**
   * Taking edges measure against the opposite theoretical price: bid 1.10 with theo_ask 1.12 gives
   * -0.02, and they return NaN under the same size checks as the making edges.
   */
  public static double getMarketTakingBidEdge(Prices prices) {
    if (prices.underlying_ask_size != 0 && prices.bid_size != 0) {
      return prices.bid - prices.theo_ask;
    }
    return Double.NaN;
  }

  public static double getMarketTakingAskEdge(Prices prices) {
    if (prices.underlying_bid_size != 0 && prices.ask_size != 0) {
      return prices.theo_bid - prices.ask;
    }
    return Double.NaN;
  }

}
