/*
 * The text field of the parameter components.
 */
package com.quabelix.ui.components;

import javax.swing.JTextField;

public class AdvancedTextField extends JTextField {

	public AdvancedTextField(String text) {
		super(text, 20);
	}
}
