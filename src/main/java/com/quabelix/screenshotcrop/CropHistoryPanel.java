/*
 * Dialog panel that lists the crop rectangles recorded by a ScreenshotPanel as thumbnails, with
 * buttons to copy the selected crop to the clipboard or to show it and close the dialog. Each
 * thumbnail is cut from the panel's current image through getCroppedImage each time it is
 * rendered, so the list itself holds only rectangles.
 */
package com.quabelix.screenshotcrop;

import com.quabelix.ui.UIUtils;
import com.quabelix.ui.components.ThumbnailList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

final class CropHistoryPanel extends JPanel {

	private JList historyList;
	private ScreenshotPanel cropPanel;
	
	CropHistoryPanel(ScreenshotPanel cropPanel) {
		this.cropPanel = cropPanel;
		setName("CropHistory");
		putClientProperty("Window.OKCancelButtons", false);
		historyList = new ThumbnailList(80, 70, (item, rect) -> {
			JLabel label = (JLabel) item;
			Rectangle r = (Rectangle) rect;
			BufferedImage image = cropPanel.getCroppedImage(r);
			// Fits the crop into 80 by 70 while keeping its aspect ratio, and enlarges small crops
			// too. A 400 x 140 crop gives max(5, 2) = 5 and a scale of 0.2, so an 80 x 28
			// thumbnail; a 40 x 35 crop gives a scale of 2.
			double scale = 1d / (Math.max(image.getWidth() / 80d, image.getHeight() / 70d));
			BufferedImage thumbnail = UIUtils.zoom(image, scale);
			label.setIcon(new ImageIcon(thumbnail));
			label.setToolTipText(image.getWidth() + " x " +  image.getHeight());
			label.setText("");
			return label;
		});
		historyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The list is a snapshot of the crops at construction, so crops made while the dialog is
		// open are not added.
		Rectangle[] lastCrops = cropPanel.getCrops().toArray(count -> new Rectangle[count]);
		historyList.setListData(lastCrops);
			
		JButton copyButton = new JButton("Copy");
		copyButton.addActionListener(e -> {
			Rectangle r = (Rectangle) historyList.getSelectedValue();
			if (r != null) {
				BufferedImage image = cropPanel.getCroppedImage(r);
				cropPanel.copyToClipboard(image);
			}
		});
		JButton showButton = new JButton("Show");
		showButton.addActionListener(e -> {
			Rectangle r = (Rectangle) historyList.getSelectedValue();
			if (r != null) {
				BufferedImage image = cropPanel.getCroppedImage(r);
				cropPanel.showImage(image);
				// Closes the window holding this panel once the image is shown, while Copy leaves
				// it open.
				SwingUtilities.windowForComponent(this).dispose();
			}
		});
		
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttonsPanel.add(copyButton);
		buttonsPanel.add(showButton);
		
		setLayout(new BorderLayout());
		add(new JScrollPane(historyList), BorderLayout.CENTER);
		add(buttonsPanel, BorderLayout.SOUTH);
	}
}
