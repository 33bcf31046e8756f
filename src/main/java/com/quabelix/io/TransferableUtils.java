/*
 * The system clipboard's images, and dropped files.
 */
package com.quabelix.io;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.TransferHandler;

public final class TransferableUtils {

	private TransferableUtils() {
	}

	/**
	 * The clipboard's image, copied to a BufferedImage when it is another Image; null when there
	 * is none.
	 */
	public static BufferedImage getBufferedImageClipboardContent() {
		Image image = getImageClipboardContent();
		// Null and BufferedImage both pass through the cast unchanged; only other Image kinds need
		// the copy below.
		if (image == null || image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		// Other Image kinds are drawn once into a new ARGB image of the same size, so any
		// transparency is kept.
		BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		bufferedImage.getGraphics().drawImage(image, 0, 0, null);
		return bufferedImage;
	}

	public static Image getImageClipboardContent() {
		try {
			// Any failure while reading, such as a clipboard held by another program, is logged
			// below and gives null instead of an exception.
			Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			if (contents != null && contents.isDataFlavorSupported(DataFlavor.imageFlavor)) {
				return (Image) contents.getTransferData(DataFlavor.imageFlavor);
			}
		} catch (Exception e) {
			LogManager.logError(e);
		}
		return null;
	}

	/**
	 * Hands the image on in the one flavor.
	 */
	public static Transferable createTransferable(Image image, DataFlavor flavor) {
		// Each call makes a Transferable that offers exactly this one flavor; asking for any other
		// flavor throws UnsupportedFlavorException.
		return new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {flavor};
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor other) {
				return flavor.equals(other);
			}

			@Override
			public Object getTransferData(DataFlavor other) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(other)) {
					throw new UnsupportedFlavorException(other);
				}
				return image;
			}
		};
	}

	public static void copyToClipboard(Image image, ClipboardOwner owner) {
		// The clipboard keeps the image itself, offered as imageFlavor, and tells the owner when
		// other contents replace it.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(createTransferable(image, DataFlavor.imageFlavor), owner);
	}

	/**
	 * Hands each dropped file whose name ends with one of the extensions (".png"), and each
	 * directory when acceptDirectories, to the handler.
	 */
	public static TransferHandler createFileTransferHandler(Consumer<Object> handler, boolean acceptDirectories, String[] extensions) {
		return new TransferHandler() {
			@Override
			public boolean canImport(TransferSupport support) {
				return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
			}

			@Override
			public boolean importData(TransferSupport support) {
				boolean imported = false;
				try {
					for (Object file : (List<?>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)) {
						String name = ((File) file).getName().toLowerCase();
						// The name is lowercased but the extensions are not, so ".png" matches
						// "A.PNG" while ".PNG" matches nothing; directories skip the extension
						// test.
						boolean matches = ((File) file).isDirectory() ? acceptDirectories
								: Arrays.stream(extensions).anyMatch(name::endsWith);
						if (matches) {
							handler.accept(file);
							imported = true;
						}
					}
				} catch (Exception e) {
					// A failed read is only logged, and files handed on before the failure stay
					// handed on.
					LogManager.logError(e);
				}
				// True when at least one file reached the handler, false for an empty or wholly
				// unmatched drop.
				return imported;
			}
		};
	}
}
