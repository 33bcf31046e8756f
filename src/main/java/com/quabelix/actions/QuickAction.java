/*
 * A Swing action that runs a method, registered by name in the model's ActionContext. Its text is
 * the text of the name and its accelerator the text of <name>.accelerator, when there is one.
 * Errors of the method are logged and shown.
 */
package com.quabelix.actions;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.event.ActionEvent;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class QuickAction extends AbstractAction {

	private BooleanSupplier method;

	public QuickAction(Model model, String name, BooleanSupplier method) {
		super(model.getRscString(name));
		this.method = method;
		putValue(ACTION_COMMAND_KEY, name);
		String acceleratorKey = name + ".accelerator";
		String accelerator = model.getRscString(acceleratorKey);
		if (!accelerator.equals(acceleratorKey)) {
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator));
		}
		model.getActionContext().register(name, this);
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		try {
			perform(ae);
		} catch (Exception e) {
			LogManager.showError(e);
		}
	}

	/**
	 * Returns what the method returns.
	 */
	protected boolean perform(ActionEvent ae) throws Exception {
		return method.getAsBoolean();
	}
}
