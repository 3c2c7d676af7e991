/*
 * Unchecked exception: it extends XTRuntimeException, so throwing methods need not declare it, and
 * both constructors hand their arguments straight to that parent.
 */
package org.renbevan.core.exception;

/***************************************************************************************************
 * Represents an Exception that failed during CrossTalk.
 **************************************************************************************************/
public class XTContextException extends XTRuntimeException {

    private static final long serialVersionUID = 1L;

    public XTContextException(String message) {
        super(message);
    }
    /**
     * Chains the cause so the underlying stack trace stays reachable through getCause().
     */
    public XTContextException(String message, Throwable cause) {
        super(message, cause);
    }
}
