/*
 * Unchecked base type extending RuntimeException; XTContextException and XTEntityException extend
 * it, so one catch of this type covers both.
 */
package org.renbevan.core.exception;

/***************************************************************************************************
 * Base Exception for CrossTalk.
 **************************************************************************************************/
public class XTRuntimeException extends RuntimeException {

    /**
     * Fixed serialization version id that Java serialization checks when reading a stored
     * instance.
     */
    private static final long serialVersionUID = 1L;

    public XTRuntimeException(String message) {
        super(message);
    }
    public XTRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
