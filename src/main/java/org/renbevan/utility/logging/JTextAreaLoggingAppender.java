/*
 * Sends Logback events into a Swing text area. The constructor joins the Logback context that
 * SLF4J returns, starts a pattern encoder and then this appender, and attaches itself to the root
 * logger. For each event, append encodes it into an in-memory byte stream, copies that text into
 * the area, and empties the stream for the next event. The cast to LoggerContext throws
 * ClassCastException when SLF4J is bound to another backend.
 */
package org.renbevan.utility.logging;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import java.io.ByteArrayOutputStream;

import javax.swing.JTextArea;

import org.slf4j.LoggerFactory;

public class JTextAreaLoggingAppender extends AppenderBase<ILoggingEvent>
{
	// The format for the logging pattern
	private static final String		PATTERN	= "%-70(%d{HH:mm:ss.SSS dd-MM-yyyy} [%.5thread] %5level %logger{20} ) %message%n%nopex";

	private final JTextArea	        textArea;
	private final PatternLayoutEncoder	encoder;
	private final ByteArrayOutputStream	out	= new ByteArrayOutputStream();

	public JTextAreaLoggingAppender(JTextArea textArea)
	{
		// Create a new appender with an associated text area
		this.textArea = textArea;

		// Use the existing logger context
		LoggerContext lc = (LoggerContext)LoggerFactory.getILoggerFactory();
		// Add appender to the context
		setContext(lc);

		// The encoder must exist and be started here, before start() below, because start()
		// initializes it with the byte stream it writes into.
		encoder = new PatternLayoutEncoder();
		encoder.setContext(lc);
		encoder.setPattern(PATTERN);
		encoder.start();

		start();
		// Attaching to ROOT lets events from every logger that reach the root logger show up in
		// the text area.
		addToLogger("ROOT");
	}

	public void addToLogger(String loggerName)
	{
		getLoggerContext().getLogger(loggerName).addAppender(this);
	}

	private LoggerContext getLoggerContext()
	{
		return (LoggerContext)LoggerFactory.getILoggerFactory();
	}

	@Override
	public void start()
	{
		try
		{
			encoder.init(out);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.start();
	}

	@Override
	protected void append(ILoggingEvent event)
	{
		try
		{
			encoder.doEncode(event);
			out.flush();
			textArea.append(out.toString());
			// Emptying the stream here keeps each event's text from being appended again with the
			// next event.
			out.reset();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
