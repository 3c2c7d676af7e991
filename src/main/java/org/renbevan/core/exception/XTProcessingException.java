/*
 * Checked exception, since it extends XTException; a catch of XTException therefore also catches
 * it, and both constructors delegate to that parent.
 */
package org.renbevan.core.exception;

/***************************************************************************************************
 * Exception that occurs during processing of CrossTalk.
 **************************************************************************************************/
public class XTProcessingException extends XTException {

    private static final long serialVersionUID = 1L;

    public XTProcessingException(String message) {
        super(message);
    }
    /**
     * Chains the triggering exception as the cause.
     */
    public XTProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
