/*
 * The parameters of one program, kept in a properties file named after the program's class in the
 * .quabelix folder under user.home, and written again on each change. It also holds the program's
 * command-line arguments, as a Model of their own, and its texts, read from the program's own
 * resources file first and then from the shared texts file.
 */
package com.quabelix.model;

import com.quabelix.actions.ActionContext;
import com.quabelix.io.LogManager;
import com.quabelix.ui.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class Model {

	private Application app;
	private Properties params = new Properties();
	private Properties texts = new Properties();
	/**
	 * Null for the arguments, which are not persisted.
	 */
	private File file;
	private Model arguments;
	private ActionContext actionContext;

	public Model(Application app, String[] args) {
		this.app = app;
		String name = app.getClass().getSimpleName();
		file = new File(System.getProperty("user.home"), ".quabelix/" + name + ".properties");
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				params.load(in);
			} catch (IOException e) {
				LogManager.logError(e);
			}
		}
		loadTexts("resources/texts.properties");
		loadTexts("resources/" + name + ".properties");
		arguments = new Model(app);
		String[] names = app.getParameterNames();
		for (int i = 0; i < args.length && i < names.length; i++) {
			arguments.params.setProperty(names[i], args[i]);
		}
	}

	private Model(Application app) {
		this.app = app;
		file = null;
	}

	/**
	 * Later files override the keys of earlier ones.
	 */
	private void loadTexts(String resource) {
		InputStream in = app.getClass().getResourceAsStream(resource);
		if (in != null) {
			try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				texts.load(reader);
			} catch (IOException e) {
				LogManager.logError(e);
			}
		}
	}

	public final String getParam(String name) {
		return params.getProperty(name, "");
	}

	public final String getParamOrDefault(String name, String defaultValue) {
		String value = getParam(name);
		return value.isEmpty() ? defaultValue : value;
	}

	public final boolean getBoolParam(String name) {
		return getBoolParam(name, false);
	}

	public final boolean getBoolParam(String name, boolean defaultValue) {
		String value = getParam(name);
		return value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
	}

	public final int getIntParam(String name, int defaultValue) {
		try {
			return Integer.parseInt(getParam(name));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * A null value removes the parameter.
	 */
	public final void setParam(String name, String value) {
		if (value == null) {
			params.remove(name);
		} else {
			params.setProperty(name, value);
		}
		if (file != null) {
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				params.store(out, null);
			} catch (IOException e) {
				LogManager.logError(e);
			}
		}
	}

	/**
	 * A copy of all parameters, so a dialog can put them back on cancel.
	 */
	public final Properties getParams() {
		Properties copy = new Properties();
		copy.putAll(params);
		return copy;
	}

	public final Application getApp() {
		return app;
	}

	public final ActionContext getActionContext() {
		if (actionContext == null) {
			actionContext = new ActionContext(this);
		}
		return actionContext;
	}

	public final Model getArguments() {
		return arguments;
	}

	/**
	 * The key itself when no texts file has it.
	 */
	public final String getRscString(String key) {
		return texts.getProperty(key, key);
	}
}
