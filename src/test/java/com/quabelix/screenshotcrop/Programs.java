package com.quabelix.screenshotcrop;

import static org.junit.Assert.assertTrue;

import com.quabelix.ui.Application;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Starts the programs as their main does, in a scratch home folder, and works their windows.
 */
final class Programs {

	/**
	 * The first failure of a dialog consumer, thrown on the test thread by the next onEdt call.
	 */
	private static volatile Throwable failure;

	private Programs() {
	}

	static <T extends Application> T start(Class<T> type, File home, String... args) {
		System.setProperty("user.home", home.getAbsolutePath());
		return type.cast(Application.startUpApplication(type, args));
	}

	static ScreenshotPanel panel(Application app) {
		return (ScreenshotPanel) app.getUserInterface();
	}

	static void onEdt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
		Throwable thrown = failure;
		failure = null;
		if (thrown instanceof Error) {
			throw (Error) thrown;
		} else if (thrown != null) {
			throw (RuntimeException) thrown;
		}
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	static void drag(Component canvas, int x1, int y1, int x2, int y2, int modifiers) throws Exception {
		onEdt(() -> {
			long when = System.currentTimeMillis();
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, when, modifiers, x1, y1, 1, false, MouseEvent.BUTTON1));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, when, modifiers, x2, y2, 0, false, MouseEvent.BUTTON1));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, when, modifiers, x2, y2, 1, false, MouseEvent.BUTTON1));
		});
	}

	static void wheel(Component canvas, int rotation) throws Exception {
		onEdt(() -> canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(),
				0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation)));
	}

	/**
	 * Presses the key while a tool bar button stands as its source, as when that button has the
	 * focus.
	 */
	static void press(Application app, int keyCode, int modifiers) throws Exception {
		Component button = app.getToolBar().getComponent(0);
		onEdt(() -> SwingUtilities.processKeyBindings(
				new KeyEvent(button, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	static void clickToolBar(Application app, String name) throws Exception {
		clickAction(app.getToolBar(), name);
	}

	/**
	 * Clicks the buttons or menu items of the container that run the named action.
	 */
	static void clickAction(Container container, String name) throws Exception {
		for (AbstractButton button : find(container, AbstractButton.class)) {
			if (button.getAction() != null && name.equals(button.getAction().getValue(Action.ACTION_COMMAND_KEY))) {
				onEdt(button::doClick);
			}
		}
	}

	/**
	 * Writes the parameters that the program finds at its start in the home folder.
	 */
	static File saveParams(File home, Class<? extends Application> type, String params) throws Exception {
		File file = new File(home, ".quabelix/" + type.getSimpleName() + ".properties");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), params.getBytes());
		return file;
	}

	/**
	 * Hands each modal dialog that opens to the consumer on the event thread, then disposes it, so
	 * a call that shows it returns, until the timer is stopped. What the consumer throws fails that
	 * call.
	 */
	static Timer whenDialogsShow(Consumer<JDialog> consumer) {
		Timer timer = new Timer(100, e -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					try {
						consumer.accept((JDialog) window);
					} catch (RuntimeException | Error thrown) {
						failure = failure == null ? thrown : failure;
					} finally {
						window.dispose();
					}
				}
			}
		});
		timer.start();
		return timer;
	}

	/**
	 * Hands the next modal dialog that opens to the consumer, as whenDialogsShow, and no later one.
	 */
	static void whenDialogShows(Consumer<JDialog> consumer) {
		Timer[] timer = new Timer[1];
		timer[0] = whenDialogsShow(dialog -> {
			timer[0].stop();
			consumer.accept(dialog);
		});
	}

	static <T extends Component> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}

	static void click(Container container, String text) {
		for (AbstractButton button : find(container, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				button.doClick();
				return;
			}
		}
		throw new AssertionError("No button " + text);
	}

	/**
	 * A picture of one colour with a black square at its top left corner.
	 */
	static BufferedImage picture(int width, int height, Color color) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, 10, 10);
		g.dispose();
		return image;
	}
}
