package com.brinovex.freeway.api.messages;

import com.brinovex.citylibrary.utilities.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class UserSignal extends Signal {
    private Map<String, String> params = new HashMap<String, String>();

    /**
     * The whole setup string feeds the base constructor and is then parsed a second time for
     * parameters.
     */
    public UserSignal(String setup) {
        super(StringUtils.stripFirstTrail(setup, ";"),
              StringUtils.afterDelim(setup, ";"));
        parseParams(setup);
    }

    // Reads the key=value pairs that follow the first ';'-separated part
    private void parseParams(String setup) {
        // Expects "head;k1=v1;k2=v2": "run;qty=5;px=1.5" gives qty to "5" and px to "1.5". A part
        // without a value ("k=" or "k") gives "", and a repeated key keeps its last value.
        String[] parts = setup.split(";");
        for(int i=1; i < parts.length; i++) {
            String[] param = parts[i].split("=", 2);
            params.put(param[0], param.length > 1 ? param[1] : "");
        }
    }

    /**
     * A missing key gives 0, but a present non-numeric value throws NumberFormatException.
     */
    public int getIntParam(String name) {
        if(!contains(name)) return 0;
        return Integer.parseInt(getStringParam(name));
    }

    public double getDoubleParam(String name) {
        if(!contains(name)) return 0;
        return Double.parseDouble(getStringParam(name));
    }

    public String getStringParam(String name) {
        if(!contains(name)) return "";
        return params.get(name);
    }

    public boolean contains(String name) {
        return params.containsKey(name);
    }
}
