/*
 * Base of a desktop program. startUpApplication, called from the subclass's main, makes an
 * instance of that class and its Model, then the MainFrame titled with the program's full name,
 * and puts in it the menu bar, the tool bar (north) and the user interface (centre). The frame
 * exists before the user interface is built, since the interface may use it while it is built.
 */
package com.quabelix.ui;

import com.quabelix.model.Model;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public abstract class Application {

	protected boolean isPro;
	protected JMenuBar menuBar;
	protected JToolBar toolBar;
	private Model model;
	private MainFrame mainFrame;
	private JPanel userInterface;

	protected abstract JPanel createUserInterface();

	/**
	 * Built on the first call and kept.
	 */
	public JPanel getUserInterface() {
		if (userInterface == null) {
			userInterface = createUserInterface();
		}
		return userInterface;
	}

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	/**
	 * The names of the command-line arguments, in their order.
	 */
	public String[] getParameterNames() {
		return new String[0];
	}

	public final Model getModel() {
		return model;
	}

	public final boolean isPro() {
		return isPro;
	}

	public final boolean isApplet() {
		return false;
	}

	public final MainFrame getMainFrame() {
		return mainFrame;
	}

	/**
	 * Starts the class whose main calls this.
	 */
	public static Application startUpApplication(String[] args) {
		Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
		return startUpApplication(caller.asSubclass(Application.class), args);
	}

	/**
	 * Builds the program on the event dispatch thread; closing its window ends the program.
	 */
	public static Application startUpApplication(Class<? extends Application> type, String[] args) {
		Application[] started = new Application[1];
		Runnable start = () -> {
			try {
				Application app = type.getDeclaredConstructor().newInstance();
				app.model = new Model(app, args);
				app.mainFrame = new MainFrame(app.model.getRscString("Application.FullName"));
				app.mainFrame.setJMenuBar(app.getMenuBar());
				app.mainFrame.add(app.getToolBar(), BorderLayout.NORTH);
				app.mainFrame.add(app.getUserInterface(), BorderLayout.CENTER);
				app.mainFrame.pack();
				app.mainFrame.setLocationRelativeTo(null);
				app.mainFrame.setVisible(true);
				started[0] = app;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			start.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(start);
			} catch (InterruptedException | InvocationTargetException e) {
				throw new IllegalStateException(e);
			}
		}
		return started[0];
	}
}
