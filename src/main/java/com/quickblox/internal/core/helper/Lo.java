/*
 * Wraps a java.util.logging Logger named after the owner's class; g logs at FINE level, which the
 * default console handler does not print.
 */
package com.quickblox.internal.core.helper;

import java.util.logging.Logger;

public class Lo {

    private final Logger logger;

    public Lo(Object owner) {
        logger = Logger.getLogger(owner.getClass().getName());
    }

    public void g(String message) {
        logger.fine(message);
    }
}
