/*
 * Components bound to a parameter of the model: each shows the parameter's value and writes it on
 * change. Texts come from the resources, and so does the value shown while a parameter is unset
 * (key Default.<param>), where the program's default is not the first choice or unticked.
 */
package com.quabelix.ui.components;

import com.quabelix.model.Model;
import com.quabelix.ui.EventUtils;

import java.awt.Color;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class ParamComponentFactory {

	private static final String[] directions = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

	private ParamComponentFactory() {
	}

	private static String getValue(Model model, String param) {
		String key = "Default." + param;
		String defaultValue = model.getRscString(key);
		return model.getParamOrDefault(param, defaultValue.equals(key) ? "" : defaultValue);
	}

	/**
	 * The first text is the parameter TextField.<param>.Value when that is set, else the parameter.
	 */
	public static JPanel getChooseDirectoryPanel(Model model, String param) {
		String text = model.getParamOrDefault("TextField." + param + ".Value", model.getParam(param));
		AdvancedTextField field = bind(model, new AdvancedTextField(text), param);
		JButton button = new JButton("...");
		button.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser(field.getText());
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(button) == JFileChooser.APPROVE_OPTION) {
				File dir = chooser.getSelectedFile();
				field.setText(dir.getAbsolutePath());
			}
		});
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
		panel.add(new JLabel(model.getRscString(param)));
		panel.add(field);
		panel.add(button);
		return panel;
	}

	public static AbstractButton getYesNoComponent(Model model, String param) {
		return getYesNoComponent(model, "CheckBox." + param + ".text", param, null,
				Boolean.parseBoolean(getValue(model, param)));
	}

	/**
	 * onChange, when given, gets each new state.
	 */
	public static AbstractButton getYesNoComponent(Model model, String textKey, String param, Consumer<Boolean> onChange, boolean defaultValue) {
		JCheckBox checkBox = new JCheckBox(model.getRscString(textKey), model.getBoolParam(param, defaultValue));
		EventUtils.onSelect(checkBox, selected -> {
			model.setParam(param, String.valueOf(selected));
			if (onChange != null) {
				onChange.accept(selected);
			}
		});
		return checkBox;
	}

	public static AdvancedTextField getInputComponent(Model model, String param, String defaultValue) {
		return bind(model, new AdvancedTextField(model.getParamOrDefault(param, defaultValue)), param);
	}

	private static AdvancedTextField bind(Model model, AdvancedTextField field, String param) {
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				model.setParam(param, field.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				model.setParam(param, field.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		return field;
	}

	/**
	 * One group, the buttons in the order of the values, the one of the current value selected.
	 */
	public static List<JRadioButton> getRadioButtons(Model model, String param, String... values) {
		List<JRadioButton> buttons = new ArrayList<>();
		ButtonGroup group = new ButtonGroup();
		String current = getValue(model, param);
		for (String value : values) {
			JRadioButton button = new JRadioButton(model.getRscString("RadioButton." + value + ".text"), value.equals(current));
			EventUtils.onSelect(button, selected -> {
				if (selected) {
					model.setParam(param, value);
				}
			});
			group.add(button);
			buttons.add(button);
		}
		return buttons;
	}

	/**
	 * Chooses a gradient "DIR,#c1,#c2" of ColorUtils: the direction, when withDirection, and
	 * the first colour, and the second one when withSecondColor.
	 */
	public static JPanel createChooseGradientPanel(Model model, String param, boolean withDirection, boolean withSecondColor) {
		String[] spec = getValue(model, param).split(",");
		JComboBox<String> directionCombo = new JComboBox<>(directions);
		directionCombo.setSelectedItem(spec[0]);
		JButton[] colorButtons = {new JButton("  "), new JButton("  ")};
		Runnable write = () -> model.setParam(param, directionCombo.getSelectedItem() + "," + toHex(colorButtons[0].getBackground())
				+ "," + toHex(colorButtons[1].getBackground()));
		EventUtils.onSelect(directionCombo, direction -> write.run());
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
		panel.add(new JLabel(model.getRscString(param)));
		if (withDirection) {
			panel.add(directionCombo);
		}
		for (int i = 0; i < colorButtons.length; i++) {
			JButton button = colorButtons[i];
			button.setBackground(Color.decode(spec[i + 1]));
			button.addActionListener(e -> {
				Color color = JColorChooser.showDialog(button, model.getRscString(param), button.getBackground());
				if (color != null) {
					button.setBackground(color);
					write.run();
				}
			});
			if (i == 0 || withSecondColor) {
				panel.add(button);
			}
		}
		return panel;
	}

	private static String toHex(Color color) {
		return String.format("#%06x", color.getRGB() & 0xffffff);
	}
}
