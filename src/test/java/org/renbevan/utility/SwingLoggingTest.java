/*
 * Checks that log output reaches Swing text areas, through a Logback appender and through a
 * java.util.logging handler with a single-line formatter. It also exercises the Swing helpers for
 * centring, text trimming, key binding, running on the event thread and switching listeners off
 * and on. These tests need a real display because they read the screen size and build AWT
 * graphics. Buffered handler output is appended by a background worker, so the tests poll the text
 * area until the text shows up.
 */
package org.renbevan.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.Test;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.java.concurrency.ThreadUtility;
import org.renbevan.utility.logging.JTextAreaLoggingAppender;
import org.renbevan.utility.logging.JTextAreaLoggingHandler;
import org.renbevan.utility.logging.LogUtil;
import org.renbevan.utility.logging.SingleLineLoggingFormatter;
import org.renbevan.utility.swing.SwingComponentUserInteractionMode;
import org.renbevan.utility.swing.SwingUtility;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;

/**
 * Logging into text areas and the Swing helpers; these need a display.
 */
class SwingLoggingTest {

	@Test
	void logbackEventsReachTextArea() {
		JTextArea textArea = new JTextArea();
		// The appender is never added explicitly, yet events reach it and it is later detached
		// from the root logger, so the constructor must attach it to the root logger.
		JTextAreaLoggingAppender appender = new JTextAreaLoggingAppender(textArea);
		Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
		try {
			LoggerFactory.getLogger("org.renbevan.test.area").warn("shown in the area");
			// The debug event is expected to be filtered out by the configured level, so only the
			// warning reaches the area.
			LoggerFactory.getLogger("org.renbevan.test.area").debug("below the level");
		} finally {
			// Detached in finally so the shared root logger does not keep writing into this text
			// area during later tests.
			root.detachAppender(appender);
		}
		assertTrue(textArea.getText().contains(" WARN "));
		assertTrue(textArea.getText().trim().endsWith("shown in the area"));
		assertFalse(textArea.getText().contains("below the level"));
	}

	@Test
	void javaLoggingRecordsReachTextAreaOnSingleLines() {
		JTextArea textArea = new JTextArea();
		JTextAreaLoggingHandler handler = new JTextAreaLoggingHandler(textArea);
		handler.setFormatter(new SingleLineLoggingFormatter());
		LogRecord record = new LogRecord(Level.WARNING, "first message");
		record.setLoggerName("org.renbevan.Sample");
		record.setSourceMethodName("run");
		// In the default buffered mode, publish only collects the record, and flush hands the
		// buffer to the background worker.
		handler.publish(record);
		handler.flush();
		// The background worker may have taken the buffer first, so wait for its append.
		for (int i = 0; i < 60 && textArea.getText().isEmpty(); i++) {
			ThreadUtility.sleep(50);
		}
		String line = textArea.getText();
		assertTrue(line.startsWith("WARN "));
		// "Sample.run()" is 12 characters, and 28 spaces of padding bring it to a fixed
		// 40-character column before " - message". The logger name is cut to its simple class
		// name.
		assertTrue(line.contains(" Sample.run()" + " ".repeat(28) + " - first message"));

		// With buffering off, publish appends at once, so the text is read back without polling.
		handler.setBufferedLogging(false);
		record.setSourceMethodName("aMethodNameFarLongerThanTheColumnAllows");
		handler.publish(record);
		// Only the text after the first line is inspected, because the second record is appended
		// after it.
		String second = textArea.getText().substring(line.length());
		// "Sample.aMethodNameFarLongerThanTheColumnAllows()" is 48 characters. It is cut to 40 by
		// keeping the first 15 and last 22 characters around "...", so the column stays aligned.
		assertTrue(second.contains(" Sample.aMethodN...rThanTheColumnAllows() - "));

		JTextArea switched = new JTextArea();
		JTextAreaLoggingHandler switchedOff = new JTextAreaLoggingHandler(switched);
		switchedOff.setFormatter(new SingleLineLoggingFormatter());
		// The record is published while buffering is still on, and it must still appear once
		// buffering is switched off.
		switchedOff.publish(record);
		switchedOff.setBufferedLogging(false);
		for (int i = 0; i < 60 && switched.getText().isEmpty(); i++) {
			ThreadUtility.sleep(50);
		}
		assertTrue(switched.getText().contains(" - first message"));

		Throwable t = new XTProcessingException("outer", new IllegalStateException("root cause"));
		// shorten reports the innermost cause, not the wrapper: simple class name, colon and
		// message, followed by "@" and more text.
		assertTrue(LogUtil.shorten(t).startsWith("IllegalStateException:root cause@"));
		assertEquals("a-1", LogUtil.format("%s-%d", "a", 1));
	}

	@Test
	void swingHelpersCentreTrimBindAndRunOnEventThread() throws Exception {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The centre uses integer halves of the screen width and height.
		assertEquals(new Point(screen.width / 2, screen.height / 2), SwingUtility.getScreenCenterPoint());
		JPanel panel = new JPanel();
		panel.setSize(200, 100);
		SwingUtility.centerComponentOnScreen(panel, false);
		// Centring puts the top-left corner at the centre minus half the component size. For
		// 200×100, the corner lies 100 left of the centre and 50 above it.
		assertEquals(new Point(screen.width / 2 - 100, screen.height / 2 - 50), panel.getLocation());

		// An off-screen image supplies font metrics without showing anything.
		Graphics2D g2d = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
		String text = "a rather long line of text for a narrow column";
		// Text that fits within the width comes back unchanged.
		assertEquals(text, SwingUtility.trimString(g2d, text, 10_000));
		String trimmed = SwingUtility.trimString(g2d, text, g2d.getFontMetrics().stringWidth(text) / 2);
		assertTrue(trimmed.endsWith("...") && trimmed.length() < text.length());
		// When not even one character fits, only the ellipsis is returned, even though it is wider
		// than 1 pixel.
		assertEquals("...", SwingUtility.trimString(g2d, text, 1));

		List<ActionEvent> events = new ArrayList<>();
		JButton button = new JButton();
		KeyStroke enter = KeyStroke.getKeyStroke("ENTER");
		SwingUtility.bindActionListenerToButton(button, events::add, enter);
		// The key stroke is registered in the window-wide input map, and the action it names is
		// found in the button's action map.
		Object key = button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(enter);
		button.getActionMap().get(key).actionPerformed(new ActionEvent(button, 0, "key"));
		button.doClick();
		// The key action and the click each reach the same listener once, which gives 2 events.
		assertEquals(2, events.size());

		// Invokes the static method (hence the null target) on the event dispatch thread and
		// returns its result, so isEventDispatchThread must report true.
		Boolean onEventThread = SwingUtility.executeInEventThread(null, SwingUtilities.class.getMethod("isEventDispatchThread"));
		assertTrue(onEventThread);
		// Runs the worker and blocks until its doInBackground result is available, which is
		// returned directly.
		JLabel label = SwingUtility.accessSwingComponentInBackground(new SwingWorker<JLabel, Object>() {
			protected JLabel doInBackground() {
				return new JLabel("built");
			}
		});
		assertEquals("built", label.getText());
	}

	@Test
	void interactionModeSwitchesListenersOffAndOn() {
		JPanel panel = new JPanel();
		panel.addMouseListener(new MouseAdapter() { });
		panel.addKeyListener(new KeyAdapter() { });
		SwingComponentUserInteractionMode mode = SwingComponentUserInteractionMode.assumeComponentMode(panel);
		mode.deactivateMode();
		// Deactivating removes every mouse and key listener from the component, and activating
		// puts back exactly the ones it removed.
		assertEquals(0, panel.getMouseListeners().length);
		assertEquals(0, panel.getKeyListeners().length);
		mode.activateMode();
		assertEquals(1, panel.getMouseListeners().length);
		assertEquals(1, panel.getKeyListeners().length);
	}
}
