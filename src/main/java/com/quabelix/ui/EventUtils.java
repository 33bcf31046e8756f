/*
 * Key bindings and selection listeners. addShortcut binds a key to a listener; registerKeyStrokes
 * makes the keys bound on one component, and the accelerators of the buttons inside it, work
 * while the focus is inside another; removeKeyStrokes stops a component from taking keys, so they
 * reach the bindings of the window.
 */
package com.quabelix.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class EventUtils {

	private static final int[] conditions = {JComponent.WHEN_FOCUSED,
			JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, JComponent.WHEN_IN_FOCUSED_WINDOW};

	private EventUtils() {
	}

	public static void addShortcut(JComponent component, int condition, int keyCode, int modifiers, String name, ActionListener listener) {
		component.getInputMap(condition).put(KeyStroke.getKeyStroke(keyCode, modifiers), name);
		component.getActionMap().put(name, new AbstractAction(name) {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.actionPerformed(e);
			}
		});
	}

	public static void registerKeyStrokes(JComponent from, JComponent to) {
		InputMap target = to.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		for (int condition : conditions) {
			InputMap source = from.getInputMap(condition);
			KeyStroke[] keys = source.keys();
			if (keys != null) {
				for (KeyStroke key : keys) {
					Object name = source.get(key);
					target.put(key, name);
					to.getActionMap().put(name, from.getActionMap().get(name));
				}
			}
		}
		for (Component component : from.getComponents()) {
			if (component instanceof AbstractButton) {
				Action action = ((AbstractButton) component).getAction();
				if (action != null && action.getValue(Action.ACCELERATOR_KEY) != null) {
					Object name = action.getValue(Action.ACTION_COMMAND_KEY);
					target.put((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), name);
					to.getActionMap().put(name, action);
				}
			}
		}
	}

	/**
	 * The keys are KeyStroke names, as "UP".
	 */
	public static void removeKeyStrokes(JComponent component, String... keys) {
		for (String key : keys) {
			component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(key), "none");
		}
	}

	public static void onSelect(AbstractButton button, Consumer<Boolean> listener) {
		button.addItemListener(e -> listener.accept(button.isSelected()));
	}

	@SuppressWarnings("unchecked")
	public static <T> void onSelect(JComboBox<T> comboBox, Consumer<T> listener) {
		comboBox.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				listener.accept((T) e.getItem());
			}
		});
	}
}
