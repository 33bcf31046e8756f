/*
 * Builds a framed copy of a screenshot. RoundedCornerMask first clips the image to rounded
 * corners. DropShadow then draws that result over a black, half-transparent shadow aimed
 * south-east. Finally the shadowed image is painted onto a larger canvas filled with a gradient.
 * The canvas is wider and taller than the image by a margin of 12% of the image's longer side.
 */
package com.quabelix.screenshotcrop.effects;

import com.quabelix.ui.ColorUtils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Renders an image with rounded corners and a drop shadow on a gradient background.
 */
public final class FrameRenderer {

	
	public final BufferedImage createFramedImage(BufferedImage image, String gradient) {
		int smallestSideLength = Math.min(image.getWidth(), image.getHeight());
		int biggestSideLength = Math.max(image.getWidth(), image.getHeight());
		
		// Apply the rounded mask to the image
		BufferedImage roundedImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		// The corner arc is a fifth of the shorter side, so an 800x600 image gets an arc of 120
		// pixels.
		RoundedCornerMask cornerMask = new RoundedCornerMask(smallestSideLength / 5); 
		cornerMask.applyRoundedMask(image, roundedImage);
		
		// Apply drop shadow to the image
		DropShadow shadow = new DropShadow(); 
		shadow.setColor("#000000"); 
		shadow.setOpacity(0.5f); 
		shadow.setPosition("SE"); 
		shadow.setRadius(2);  
		// The shadow target is sized from getShadowBounds so it has room for the image plus the
		// shadow's spread and offset.
		Rectangle2D shadowBounds = shadow.getShadowBounds(roundedImage); 
		BufferedImage shadowedImage = new BufferedImage((int)shadowBounds.getWidth(), (int)shadowBounds.getHeight(), BufferedImage.TYPE_INT_ARGB); 
		shadow.drawShadow(roundedImage, shadowedImage);
		
		// Place image in background
		int margin = biggestSideLength * 12 / 100;
		// For 800x600 the margin is 800*12/100 = 96, giving an 896x696 canvas; integer division
		// drops any fraction.
		Dimension bgSize = new Dimension(image.getWidth() + margin, image.getHeight() + margin);
		BufferedImage bgImage = new BufferedImage(bgSize.width, bgSize.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bgImage.createGraphics();
		// The gradient string goes straight to ColorUtils.stringToGradient, sized to the whole
		// canvas.
		g.setPaint(ColorUtils.stringToGradient(bgSize, gradient));
		g.fillRect(0, 0, bgSize.width, bgSize.height);
		// The offset is half the margin less one pixel, so a margin of 96 places the image at
		// 47,47.
		g.drawImage(shadowedImage, margin / 2 - 1, margin / 2  - 1, null);
		g.dispose();
		return bgImage;
	}
	
}
