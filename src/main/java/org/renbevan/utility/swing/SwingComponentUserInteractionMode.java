/*
 * Captures a Swing component's mouse, mouse-motion, mouse-wheel and key listeners in per-type
 * lists, so they can be taken off or put back as one group. assumeComponentMode snapshots the
 * listeners registered at call time. activateMode and deactivateMode both go through toggleMode,
 * which adds or removes every stored listener on the shared component. Take the snapshot while the
 * listeners are still attached, then deactivate to strip them and activate to restore them.
 */
package org.renbevan.utility.swing;

import java.awt.Component;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CRC Card Description
 * ----------------------------------------------------------------------------
 * Responsibilities
 * 
 * - Hold current mouse and key listeners for a Swing component.
 * - Control enabling and disabling of component user interaction.
 */
public class SwingComponentUserInteractionMode {

	/**
	 * Every add and remove in toggleMode targets this field, so calling setComponent redirects
	 * later toggles to another component.
	 */
	private Component component;

	private List<MouseListener> mouseListeners;
	private List<MouseMotionListener> mouseMotionListeners;
	private List<MouseWheelListener> mouseWheelListeners;
	private List<KeyListener> keyListeners;

	public SwingComponentUserInteractionMode(Component component) {
		// The component is not null-checked here. With empty lists, toggleMode never calls
		// getComponent, so a null component only fails once a list holds a listener.
		setComponent(component);

		// Defensive initialization of lists.
		setMouseListeners(new ArrayList<MouseListener>());
		setMouseMotionListeners(new ArrayList<MouseMotionListener>());
		setMouseWheelListeners(new ArrayList<MouseWheelListener>());
		setKeyListeners(new ArrayList<KeyListener>());
	}

	public static SwingComponentUserInteractionMode assumeComponentMode(Component component) {
		SwingComponentUserInteractionMode uiMode = new SwingComponentUserInteractionMode(component);

		// getListeners returns arrays, which the array overloads wrap through Arrays.asList. The
		// resulting lists are fixed-size, and listeners added to the component later are not in
		// the snapshot.
		uiMode.setMouseListeners(component.getListeners(MouseListener.class));
		uiMode.setMouseMotionListeners(component.getListeners(MouseMotionListener.class));
		uiMode.setMouseWheelListeners(component.getListeners(MouseWheelListener.class));
		uiMode.setKeyListeners(component.getListeners(KeyListener.class));

		return uiMode;
	}

	public void activateMode() {
		toggleMode(true);
	}

	public void deactivateMode() {
		toggleMode(false);
	}

	/**
	 * No active flag is kept, so the caller must pair the calls. For example, two activateMode
	 * calls in a row pass each listener to addMouseListener twice.
	 */
	public void toggleMode(boolean activate) {
		for (MouseListener mouseListener : getMouseListeners()) {
			if (activate) {
				getComponent().addMouseListener(mouseListener);
			} else {
				getComponent().removeMouseListener(mouseListener);
			}
		}

		for (MouseMotionListener mouseMotionListener : getMouseMotionListeners()) {

			if (activate) {
				getComponent().addMouseMotionListener(mouseMotionListener);
			} else {
				getComponent().removeMouseMotionListener(mouseMotionListener);
			}
		}

		for (MouseWheelListener mouseWheelListener : getMouseWheelListeners()) {

			if (activate) {
				getComponent().addMouseWheelListener(mouseWheelListener);
			} else {
				getComponent().removeMouseWheelListener(mouseWheelListener);
			}
		}

		for (KeyListener keyListener : getKeyListeners()) {

			if (activate) {
				getComponent().addKeyListener(keyListener);
			} else {
				getComponent().removeKeyListener(keyListener);
			}
		}
	}


	public void setComponent(Component component) {
		this.component = component;
	}

	public Component getComponent() {
		return component;
	}

	/* Alternatives */
	public void setMouseListeners(MouseListener[] mouseListeners) {
		// Arrays.asList gives a fixed-size list backed by the given array. Later writes to that
		// array show through the list, and add or remove on the list throws
		// UnsupportedOperationException.
		setMouseListeners(Arrays.asList(mouseListeners));
	}
	public void setMouseListeners(List<MouseListener> mouseListeners) {
		this.mouseListeners = mouseListeners;
	}
	public List<MouseListener> getMouseListeners() {
		return mouseListeners;
	}

	/* Alternatives */
	public void setMouseMotionListeners(MouseMotionListener[] mouseMotionListeners) {
		setMouseMotionListeners(Arrays.asList(mouseMotionListeners));
	}
	public void setMouseMotionListeners(List<MouseMotionListener> mouseMotionListeners) {
		this.mouseMotionListeners = mouseMotionListeners;
	}
	public List<MouseMotionListener> getMouseMotionListeners() {
		return mouseMotionListeners;
	}

	/* Alternatives */
	public void setMouseWheelListeners(MouseWheelListener[] mouseWheelListeners) {
		setMouseWheelListeners(Arrays.asList(mouseWheelListeners));
	}
	public void setMouseWheelListeners(List<MouseWheelListener> mouseWheelListeners) {
		this.mouseWheelListeners = mouseWheelListeners;
	}
	public List<MouseWheelListener> getMouseWheelListeners() {
		return mouseWheelListeners;
	}

	/* Alternatives */
	public void setKeyListeners(KeyListener[] keyListeners) {
		setKeyListeners(Arrays.asList(keyListeners));
	}
	public void setKeyListeners(List<KeyListener> keyListeners) {
		this.keyListeners = keyListeners;
	}
	public List<KeyListener> getKeyListeners() {
		return keyListeners;
	}
}
