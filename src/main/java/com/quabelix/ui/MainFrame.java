/*
 * The main window of a program; closing it ends the program.
 */
package com.quabelix.ui;

import javax.swing.JFrame;

public final class MainFrame extends JFrame {

	public MainFrame(String title) {
		super(title);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
