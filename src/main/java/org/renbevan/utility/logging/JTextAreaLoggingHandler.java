package org.renbevan.utility.logging;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import org.renbevan.utility.java.concurrency.ThreadUtility;

/**
 * java.util.logging handler that writes formatted records to a text area. Records go through a
 * buffer by default.
 */
public class JTextAreaLoggingHandler extends Handler
{
	private JTextArea	      textArea;

	private boolean	          isBufferedLogging;
	private final StringBuffer	logBuffer;
	private final SwingWorker<Object, Object> bufferedWriter;

	public JTextAreaLoggingHandler(JTextArea textArea)
	{
		setBufferedLogging(true);
		setTextArea(textArea);
		logBuffer = new StringBuffer();
		// Background loop that runs until close cancels it: it flushes whenever the buffer holds text
		// and otherwise sleeps one second, so buffered lines show up within about a second.
		bufferedWriter = new SwingWorker<Object, Object>()
		{
			@Override
			protected Object doInBackground()
			{
				while (!isCancelled())
				{
					if (logBuffer.length() > 0)
						flush();
					else
						ThreadUtility.sleep(1000);
				}
				return null;
			}
		};
		bufferedWriter.execute();

	}

	public void setBufferedLogging(boolean isBufferedLogging)
	{
		this.isBufferedLogging = isBufferedLogging;
	}

	public boolean isBufferedLogging()
	{
		return isBufferedLogging;
	}

	public void setTextArea(JTextArea textArea)
	{
		this.textArea = textArea;
	}

	public JTextArea getTextArea()
	{
		return textArea;
	}

	public StringBuffer getLogBuffer()
	{
		return logBuffer;
	}

	@Override
	public void publish(LogRecord record)
	{
		// A formatter has to be set on this handler before records arrive, because this class sets
		// none.
		if (isLoggable(record))
			if (!isBufferedLogging)
				getTextArea().append(getFormatter().format(record));
			else
				logBuffer.append(getFormatter().format(record));
	}

	@Override
	public void flush()
	{
		// When buffering is off publish writes the text directly, and only text buffered before
		// that is left to flush. The copy and the clear hold the buffer's lock, so a record
		// appended in between is not lost.
		if (isBufferedLogging() || getLogBuffer().length() > 0)
		{
			String bufferedText;
			synchronized (getLogBuffer())
			{
				bufferedText = getLogBuffer().toString();
				getLogBuffer().setLength(0);
			}
			getTextArea().append(bufferedText);
		}
	}

	@Override
	public void close() throws SecurityException
	{
		// Writes what is still buffered, then stops the background loop, which frees its thread
		// within a second.
		flush();
		bufferedWriter.cancel(false);
	}
}
