/*
 * Formats java.util.logging records as single lines: the first four letters of the level, the
 * time, the logger's last name segment and the method fitted to exactly 40 characters, then the
 * message and the platform line separator.
 */
package org.renbevan.utility.logging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class SingleLineLoggingFormatter extends Formatter
{
	/**
	 * SimpleDateFormat keeps mutable state, so the shared instance is used only inside a
	 * synchronized block.
	 */
	private static final DateFormat      dateFormat            = new SimpleDateFormat("HH:mm:ss");
	private static final String          sysLineSeparator      = System.getProperty("line.separator");

	private static final int             LOGGER_METHOD_LENGTH  = 40;

	// handle string overflows by replacing the middle with ellipsis
	private static final int             LOGGER_METHOD_SPLIT_START_INDEX = 15;
	private static final int             LOGGER_METHOD_SPLIT_END_INDEX = 22;

	/**
	 * Holds strings of 1 to 40 spaces keyed by their length, so padding is a single lookup.
	 */
	private static Map<Integer, String>	 blankMap              = new HashMap<Integer, String>();

	static
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= LOGGER_METHOD_LENGTH; i++)
		{
			sb.append(' ');
			blankMap.put(i, sb.toString());
		}
	}

	@Override
	public String format(LogRecord record)
	{
		StringBuffer sb = new StringBuffer();
		// Four characters give e.g. "INFO", "WARN", "SEVE" or "FINE".
		sb.append(record.getLevel().toString().substring(0, 4)).append(' ');
		synchronized (dateFormat)
		{
			sb.append(dateFormat.format(new Date(record.getMillis()))).append(' ');
		}

		// Names under 40 characters are padded with spaces; longer ones keep the first 15 and last
		// 22 characters around "...", e.g. 50 characters lose indices 15 to 27, leaving 15 + 3 +
		// 22 = 40. Exactly 40 takes the else branch and swaps indices 15 to 17 for "...", still
		// 40.
		StringBuffer sb2 = new StringBuffer();
		// lastIndexOf returns -1 when there is no dot, so the whole name is kept; "org.x.Foo"
		// becomes "Foo".
		String loggerName = record.getLoggerName().substring(record.getLoggerName().lastIndexOf('.') + 1);
		sb2.append(loggerName).append('.').append(record.getSourceMethodName()).append("()");

		//fill in blanks
		if (sb2.length() < LOGGER_METHOD_LENGTH)
			sb2.append(blankMap.get(LOGGER_METHOD_LENGTH - sb2.length()));
		else
			//replace start to end with ellipsis
			sb2.replace(
					LOGGER_METHOD_SPLIT_START_INDEX,
					sb2.length() - LOGGER_METHOD_SPLIT_END_INDEX,
					"...");

		sb.append(sb2);

		sb.append(" - ");
		sb.append(record.getMessage()).append(' ').append(sysLineSeparator);
		return sb.toString();
	}

}
