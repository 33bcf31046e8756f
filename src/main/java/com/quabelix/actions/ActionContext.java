/*
 * The actions of one program by name, and the menu bar and tool bar made of them.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;
import com.quabelix.ui.WindowUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

public final class ActionContext {

	private Model model;
	private Map<String, Action> actions = new LinkedHashMap<>();

	public ActionContext(Model model) {
		this.model = model;
	}

	final void register(String name, Action action) {
		actions.put(name, action);
	}

	/**
	 * Registers an action that shows a new panel of the supplier in a dialog.
	 */
	public final Action getShowDialogAction(String name, Supplier<? extends JComponent> panelSupplier) {
		return new QuickAction(model, name, () -> WindowUtils.showDialog(model, panelSupplier.get()));
	}

	/**
	 * One menu that holds the registered actions.
	 */
	public final JMenuBar createMinimalMenuBar() {
		JMenu menu = new JMenu(model.getRscString("Menu"));
		for (Action action : actions.values()) {
			menu.add(action);
		}
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menu);
		return menuBar;
	}

	public final JToolBar createToolBar(String... names) {
		JToolBar toolBar = new JToolBar();
		for (String name : names) {
			toolBar.add(actions.get(name));
		}
		return toolBar;
	}
}
