// Stand-in for iFlytek's speech SDK: the parameters both engines keep.
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;

public abstract class SpeechEngine {
    private final Map<String, String> parameters = new HashMap<>();

    /** PARAMS with null clears every parameter; any other key with null removes that one. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }
}
