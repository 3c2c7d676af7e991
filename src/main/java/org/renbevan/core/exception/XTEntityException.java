/*
 * Unchecked exception under XTRuntimeException, so a catch of XTRuntimeException or
 * RuntimeException also catches it; both constructors simply delegate upward.
 */
package org.renbevan.core.exception;

/***************************************************************************************************
 * Thrown when CrossTalk encounters a problem in an entity. 
 **************************************************************************************************/
public class XTEntityException extends XTRuntimeException {

    private static final long serialVersionUID = 1L;

    public XTEntityException(String message) {
        super(message);
    }
    /**
     * Keeps the original failure as the cause for chained stack traces.
     */
    public XTEntityException(String message, Throwable cause) {
        super(message, cause);
    }
}
