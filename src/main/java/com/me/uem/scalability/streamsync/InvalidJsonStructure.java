package com.me.uem.scalability.streamsync;

/**
 * Thrown when a json structure is invalid
 *
 */

class InvalidJsonStructure extends Exception{

    /**
     * A checked exception, so callers must catch or declare it. It carries only a message.
     */
    public InvalidJsonStructure(String errorMessage) {
        super(errorMessage);
    }

}
