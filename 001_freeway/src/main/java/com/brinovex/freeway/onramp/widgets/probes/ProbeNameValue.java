/*
 * Parses one probe key into server, qualifier and name, and gives keys an order: by server, then
 * "Global" before any other qualifier, then by qualifier, then by name. Equality and hashing use
 * the same three fields, so equal keys hash alike.
 */
package com.brinovex.freeway.onramp.widgets.probes;

import com.brinovex.citylibrary.utilities.StringUtils;

public class ProbeNameValue implements Comparable<ProbeNameValue>{
    public final String qualifier;
    public final String name;
    public final Object value;
    public final String server;

    public ProbeNameValue(String name, Object value) {
        this.server = StringUtils.stripTrail(name, "!");
        // Needs at least one ':' after the stripped prefix, or parts[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = StringUtils.stripStart(name, "!").split(":");
        this.qualifier = parts[0];
        this.name = parts[1];
        this.value = value;
    }

    @Override
    public int hashCode() {
        return server.hashCode() ^ name.hashCode() ^ qualifier.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        ProbeNameValue other = (ProbeNameValue) obj;
        return  server.equals(other.server) && qualifier.equals(other.qualifier) && name.equals(other.name);
    }

    public int compareTo(ProbeNameValue other) {
        if (!server.equals(other.server)) {
            return server.compareTo(other.server);
        } else if (qualifier.equals(other.qualifier)) {
            return name.compareTo(other.name);
        } else if ("Global".equals(qualifier)) {
            return -1;
        } else if ("Global".equals(other.qualifier)) {
            return 1;
        } else {
            return qualifier.compareTo(other.qualifier);
        }
    }

}
