// Stand-in for the product framework's SyMLogger, which is not served anywhere: logs errors through the given java.util.logging Logger.
package com.me.devicemanagement.framework.server.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SyMLogger {

    public static void error(Logger logger, String sourceClass, String methodName, String message, Throwable thrown) {
        logger.logp(Level.SEVERE, sourceClass, methodName, message, thrown);
    }
}
