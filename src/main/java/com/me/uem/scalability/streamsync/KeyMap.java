package com.me.uem.scalability.streamsync;

import java.util.Map;

/**
 * Holds the key of a json object and the map that is associated with that key.
 *
 */

class KeyMap {

    /**
     * Both fields are public and mutable. map stays null until a caller assigns it.
     */
    public String key;
    public Map<String, Object> map = null;
}
