package org.renbevan.utility.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.renbevan.utility.java.concurrency.RunnableWithReturnValue;
import org.renbevan.utility.java.concurrency.ThreadUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwingUtility {

    private static final Logger logger = LoggerFactory.getLogger(SwingUtility.class);

    public static Point getMouseLocation() {
        return MouseInfo.getPointerInfo().getLocation();
    }

    /**
     * Example: a 1920x1080 default screen gives (960, 540).
     */
    public static Point getScreenCenterPoint() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        return new Point(screenSize.width / 2, screenSize.height / 2);
    }

    public static void centerComponentOnScreen(Component component, boolean usePreferredSize) {
        Point scrCtrPt = getScreenCenterPoint();
        Dimension cSize = usePreferredSize ? component.getPreferredSize() : component.getSize();

        // Example: a 400 wide component on that screen gets x = 960 - 200 = 760. A component
        // larger than the screen gets a negative location.
        int cpLocX = (int) (scrCtrPt.getX() - (cSize.getWidth() / 2d));
        int cpLocY = (int) (scrCtrPt.getY() - (cSize.getHeight() / 2d));

        component.setLocation(cpLocX, cpLocY);
    }

    /**
     * Trim a string of text to fit a target width, measured with the font
     * metrics of the provided graphics object. The kept portion of the text is
     * proportional to the ratio of target width to full text width, shortened
     * by three characters to make room for an ellipsis.
     * 
     * @param g2d Graphics object for measurement.
     * @param text String to trim.
     * @param targetWidth Max total width of the trimmed, painted string.
     * @return String containing a percentage of provided string + ellipsis.
     */
    public static String trimString(Graphics2D g2d, String text, int targetWidth) {
        int textWidth = g2d.getFontMetrics().stringWidth(text);

        if (textWidth <= targetWidth) {
            return text;
        }

        // Example: 40 characters measuring 500 with a target of 250 gives ratio 0.5 and keeps 20 -
        // 3 = 17 characters before the ellipsis. This assumes even character widths, and the
        // result is not measured again.
        double ratio = ((double) targetWidth / textWidth);
        // Clamped at 0, so a very small target returns just "...".
        int index = (int) Math.max((ratio * text.length()) - 3, 0);
        return text.substring(0, index) + "...";
    }

    /**
     * Add action listener to button. If keyStroke is not null, then an input
     * map and action map will be created to handle key binding activation of
     * provided actionListener.
     * 
     * @param button JButton upon which to bind action.
     * @param actionListener Implementation of actions to perform.
     * @param keyStroke Key press to which this action is bound.
     */
    public static void bindActionListenerToButton(JButton button, final ActionListener actionListener,
            KeyStroke keyStroke) {
        button.addActionListener(actionListener);

        if (keyStroke != null) {
            // Fires whenever the button's window has focus, not only when the button does. The
            // listener object is also the action map key below, which links the two maps.
            button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionListener);

            Action action;

            if (actionListener instanceof Action) {
                action = (Action) actionListener;
            } else {
                // ActionMap accepts only Action, so a plain listener is wrapped.
                action = new AbstractAction() {

                    private static final long serialVersionUID = 1L;

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionListener.actionPerformed(e);
                    }
                };
            }

            button.getActionMap().put(actionListener, action);
        }
    }

    /**
     * Method which waits on the calling thread for a method invocation to
     * complete in the event dispatch thread.
     * 
     * @param tgtObject Target object on which to invoke a method.
     * @param method Method to execute in the event thread.
     * @param params Parameters to pass to the target method.
     */
    public static <T> T executeInEventThread(Object tgtObject, Method method, Object... params) {
        // The cast is unchecked: if T doesn't match the method's return type, the
        // ClassCastException happens at the caller's assignment. Primitive results come back
        // boxed.
        RunnableWithReturnValue<T> runnable = new RunnableWithReturnValue<T>() {

            @Override
            public void run() {
                try {
                    setReturnValue((T) method.invoke(tgtObject, params));
                } catch (Exception e) {
                    logger.error("Unable to execute method in event dispatch thread. [{}][{}][{}]", tgtObject, method,
                            params, e);
                }
            }
        };

        try {
            // Blocks until the runnable ends. invokeAndWait throws an Error when called on the
            // event dispatch thread, so call this from another thread. On failure the error is
            // logged and the runnable's return value is returned as it stands.
            SwingUtilities.invokeAndWait(runnable);
        } catch (Exception e) {
            logger.error("Failed waiting for execution.", e);
            // An interrupted wait keeps the thread's interrupt status for its caller.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }

        return runnable.getReturnValue();
    }

    /**
     * Generic utility method for executing a swing component producing method in
     * a background thread.
     * 
     * @param backgroundWorker Implementation of SwingWorker
     * @return Swing component that may be added to UI.
     */
    public static <T extends Component> T accessSwingComponentInBackground(final SwingWorker<T, ?> backgroundWorker) {
        backgroundWorker.execute();

        // Polls every 50 ms and blocks the calling thread. Called on the event dispatch thread,
        // this stops painting until the worker finishes.
        while (!backgroundWorker.isDone()) {
            ThreadUtility.sleep(50);
        }

        try {
            // get() does not block once isDone is true. A failed or cancelled worker is thrown to
            // the caller.
            return backgroundWorker.get();
        } catch (Exception e) {
            throw new IllegalStateException("Background worker failed or was cancelled.", e);
        }
    }
}
