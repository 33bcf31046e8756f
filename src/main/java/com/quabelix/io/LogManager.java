/*
 * Logs to standard error; showError also tells the user.
 */
package com.quabelix.io;

import javax.swing.JOptionPane;

public final class LogManager {

	private LogManager() {
	}

	public static void logError(Throwable e) {
		e.printStackTrace();
	}

	public static void logInfo(String text) {
		System.err.println(text);
	}

	public static void showError(Throwable e) {
		// Logged before the modal dialog opens, so the trace reaches standard error even while the
		// dialog waits.
		logError(e);
		// String.valueOf shows "null" for an exception without a message, and the null parent
		// gives the dialog no owner window.
		JOptionPane.showMessageDialog(null, String.valueOf(e.getMessage()), "Error", JOptionPane.ERROR_MESSAGE);
	}
}
