package org.renbevan.core.registry;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.renbevan.utility.java.reflection.BlackCloakUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***************************************************************************************************
 * Singleton for maintaining state of logging environment.
 **************************************************************************************************/
public class LoggingRegistry {
    
    private static LoggingRegistry registry;

    /**
     * The default level takes effect only when refreshLoggingContext runs.
     */
    private Level loggingLevel;
    /**
     * Sets, so repeated manage calls for the same logger or appender add nothing.
     */
    private Set<String> managedLoggers;
    private Set<Appender<ILoggingEvent>> managedAppenders;

    /**
     * Private Constructor for singleton.
     */
    private LoggingRegistry() {

        loggingLevel     = Level.INFO;
        managedLoggers   = new HashSet<String>();
        managedAppenders = new HashSet<Appender<ILoggingEvent>>();
    }

    /**
     * Returns Singleton instance of Logging Registry
     */
    public static LoggingRegistry getInstance() {
        if (registry == null) {
            registry = new LoggingRegistry();
        }
        return registry;
    }

    public void setLoggingLevel(Level loggingLevel) {
        this.loggingLevel = loggingLevel;
    }
    public Level getLoggingLevel() {
        return loggingLevel;
    }

    /**
     * Adds logger to be monitored by registry to supply current logging state.
     *
     * @param loggerName
     *            name of logger
     */
    public void manageLogger(String loggerName) {

        managedLoggers.add(loggerName);
        manageLoggerAppenders(loggerName);
    }

    /**
     * Monitors the Appenders associated with a specified logger.
     *
     * @param loggerName
     *            name of logger
     */
    public void manageLoggerAppenders(String loggerName) {

        for (Appender<ILoggingEvent> appender : gatherAppendersFromLogger(loggerName)) {
            manageAppender(appender);
        }
    }

    /**
     * Returns appenders associated with specified logger
     *
     * @param loggerName
     *            name of logger
     */
    @SuppressWarnings("unchecked")
    private List<Appender<ILoggingEvent>> gatherAppendersFromLogger(String loggerName) {

        Logger logger = LoggerFactory.getLogger(loggerName);
        BlackCloakUtility loggerCloak = new BlackCloakUtility(logger);
        // Internal fields of the logger are read by name. If the assumed object is null, an empty
        // list is returned.
        loggerCloak.assumeField("aai");
        if (loggerCloak.getAssumedObject() != null) {
            // The returned list is whatever the field holds; it is not copied here.
            return (List<Appender<ILoggingEvent>>) loggerCloak.getFieldValue("appenderList");
        }
        return new ArrayList<Appender<ILoggingEvent>>();
    }

    /**
     * Adds appender to be monitored by registry.
     *
     * @param appender
     *            logging appender
     */
    public void manageAppender(Appender<ILoggingEvent> appender) {
        managedAppenders.add(appender);
    }

    /**
     * Refreshes state of appenders associated with managed loggers.
     */
    public void refreshManagedAppenders() {

        // Clearing first drops appenders no longer attached to managed loggers. Appenders added
        // directly through manageAppender are dropped too.
        managedAppenders.clear();
        for (String loggerName : managedLoggers) {
            manageLoggerAppenders(loggerName);
        }
    }

    /**
     * Refreshes all logging context across the system bringing current state
     * of all monitored loggers and appenders.
     */
    public void refreshLoggingContext() {

        // Every managed appender is attached to every managed logger, and each logger's level is
        // overwritten with the registry level.
        for (String loggerName : managedLoggers) {
            ch.qos.logback.classic.Logger logger =
                (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(loggerName);
            logger.setLevel(loggingLevel);

            for (Appender<ILoggingEvent> appender : managedAppenders) {
                if (!appender.isStarted()) {
                    // Append mode makes a restarted file appender add to its existing log file
                    // instead of truncating it.
                    if (appender instanceof FileAppender) {
                        ((FileAppender<?>) appender).setAppend(true);
                    }
                    appender.start();
                }
                logger.addAppender(appender);
            }
        }
    }
}
