package com.brinovex.freeway.api.services;

import com.brinovex.freeway.api.Auction;

/**
 * Interface to give access to incoming auctions on exchanges
 */
public interface IAuctionService {
    /** Respond to an auction for the given quantity at the given price
     * @param auctionId Id from an <code>Auction</code>
     * @param quantity Amount to trade at
     * @param price Price to trade at
     * @return <code>true</code> if there is an active auction with the given id, <code>false</code> otherwise
     */
    public boolean respond(long auctionId, int quantity, double price);
    /** Respond to an auction for the given quantity at the given price
     * @param auctionId Id from an <code>Auction</code>
     * @param quantity Amount to trade at
     * @param price Price to trade at
     * @param account Trading account to use (overriding the default one)
     * @param trader Trader to use (overriding the default one)
     * @return <code>true</code> if there is an active auction with the given id, <code>false</code> otherwise
     */
    public boolean respond(long auctionId, int quantity, double price, String account, String trader);

    /** Get stored information on an auction ongoing on the exchange
     * @param auctionId Id from an <code>Auction</code>
     * @return Auction information, <code>null</code> if there is no active auction with the given id
     */
    public Auction getAuction(long auctionId);
}
