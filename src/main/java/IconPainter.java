/*
 * Item icons are drawn by cutting one 12-pixel tile out of an image. The default sheet is loaded
 * on first use and then kept. Tile 17, for example, is column 1 of row 1, taken from pixel 12,12.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws item icons from the icon sheet, /icons.png: 16 tiles of SIZE pixels a row, 16 rows.
 */
public final class IconPainter {
	public static final int SIZE = 12;
	public static Image sheet;

	/** Draws tile index of image, or of the icon sheet when image is null, at x, y. */
	public static void drawIcon(Graphics graphics, int index, int x, int y, Image image) {
		if (image == null) {
			try {
				// If loading fails, sheet stays null, so the next call tries again; this call
				// draws nothing.
				if (sheet == null)
					sheet = Image.createImage("/icons.png");
			} catch (IOException e) {
				ClientCore.logDebug(-1, 1, e.toString(), -1);
				return;
			}
			image = sheet;
		}
		// index % 16 gives the column and index / 16 the row, each scaled by SIZE.
		graphics.drawRegion(image, index % 16 * SIZE, index / 16 * SIZE, SIZE, SIZE, Sprite.TRANS_NONE, x, y,
				Graphics.TOP | Graphics.LEFT);
	}
}
