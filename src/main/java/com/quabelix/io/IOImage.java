/*
 * Writes images by the file's extension, and adds the program's name to PNG metadata.
 */
package com.quabelix.io;

import com.quabelix.model.Model;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

public final class IOImage {

	private static final String pngFormat = "javax_imageio_png_1.0";

	private IOImage() {
	}

	/**
	 * PNG, or JPEG for .jpg and .jpeg, which gets an RGB copy of an image with alpha. Says whether
	 * a writer took it.
	 */
	public static boolean saveImage(Model model, BufferedImage image, File file) throws IOException {
		String extension = StringUtils.stringAfterLast(file.getName().toLowerCase(), ".");
		if (StringUtils.equalsAny(extension, "jpg", "jpeg")) {
			if (image.getColorModel().hasAlpha()) {
				BufferedImage rgbImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = rgbImage.createGraphics();
				g.drawImage(image, 0, 0, Color.WHITE, null);
				g.dispose();
				image = rgbImage;
			}
			return ImageIO.write(image, "jpg", file);
		}
		return ImageIO.write(image, "png", file);
	}

	/**
	 * Adds a Software text entry with the program's full name to PNG metadata.
	 */
	public static IIOMetadata addApplicationMetadata(Model model, IIOMetadata metadata) throws IOException {
		IIOMetadataNode entry = new IIOMetadataNode("tEXtEntry");
		entry.setAttribute("keyword", "Software");
		entry.setAttribute("value", model.getRscString("Application.FullName"));
		IIOMetadataNode text = new IIOMetadataNode("tEXt");
		text.appendChild(entry);
		IIOMetadataNode root = new IIOMetadataNode(pngFormat);
		root.appendChild(text);
		metadata.mergeTree(pngFormat, root);
		return metadata;
	}
}
