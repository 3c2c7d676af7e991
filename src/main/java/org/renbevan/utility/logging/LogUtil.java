/*
 * Static helpers for one-line throwable summaries, printf-style formatting, and logging an error
 * while handing back a wrapping exception for the caller to throw.
 */
package org.renbevan.utility.logging;

import org.renbevan.core.exception.XTProcessingException;
import org.slf4j.Logger;

public class LogUtil
{
	public static String shorten(Throwable t)
	{
		Throwable current = t;
		while (current.getCause() != null)
			current = current.getCause();
		String stackTraceStr = "No Stack Trace";
		if (current.getStackTrace().length > 0)
			stackTraceStr = String.valueOf(current.getStackTrace()[0]);
		return new StringBuilder(current.getClass().getSimpleName()).append(":").append(current.getLocalizedMessage()).append("@").append(stackTraceStr).toString();
	}

	public static String format(String format, Object... params)
	{
		return String.format(format, params);
	}

	public static XTProcessingException logAndCreateError(Logger logger, String message, Throwable t)
	{
		logger.error(message, t);
		return new XTProcessingException(message, t);
	}
}
