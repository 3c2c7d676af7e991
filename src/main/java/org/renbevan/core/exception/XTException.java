/*
 * Checked exception extending Exception directly, so any method throwing it must declare it;
 * XTProcessingException inherits this requirement.
 */
package org.renbevan.core.exception;

/***************************************************************************************************
 * Represents an Exception caught within CrossTalk.
 **************************************************************************************************/
public class XTException extends Exception {

    private static final long serialVersionUID = 1L;

    public XTException(String message) {
        super(message);
    }
    /**
     * Wraps a lower-level failure as the cause while adding a message.
     */
    public XTException(String message, Throwable cause) {
        super(message, cause);
    }
}
