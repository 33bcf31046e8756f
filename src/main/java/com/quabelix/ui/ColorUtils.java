/*
 * Paints from texts: "#rrggbb" is a colour, and "DIR,#c1,#c2" a gradient from colour 1 at the
 * side or corner DIR (N, NE, E, SE, S, SW, W or NW) to colour 2 at the opposite one.
 */
package com.quabelix.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Paint;

public final class ColorUtils {

	private ColorUtils() {
	}

	public static Paint stringToPaint(Dimension size, String spec) {
		if (spec.contains(",")) {
			return stringToGradient(size, spec);
		}
		return Color.decode(spec.trim());
	}

	/**
	 * The gradient spans the area of the given size; NW of 100 x 50 runs from (0, 0) to (100, 50).
	 */
	public static GradientPaint stringToGradient(Dimension size, String spec) {
		String[] parts = spec.split(",");
		String direction = parts[0].trim();
		float x = direction.contains("W") ? 0 : direction.contains("E") ? size.width : size.width / 2f;
		float y = direction.contains("N") ? 0 : direction.contains("S") ? size.height : size.height / 2f;
		return new GradientPaint(x, y, Color.decode(parts[1].trim()), size.width - x, size.height - y, Color.decode(parts[2].trim()));
	}
}
