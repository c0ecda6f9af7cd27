package com.brinovex.freeway.api.services;

import java.util.Set;

/** Interface to get general configurations from Freeway engine
 */
public interface ISetupService {
    /**
     * @return Set of traders within the environment
     */
    public Set<String> getTraders();

    /**
     * @return Set of trading account owned by the trader under which Freeway runs
     */
    public Set<String> getTradeAccounts();

    /**
     * @return Name of this server
     */
    public String getServerName();
}
