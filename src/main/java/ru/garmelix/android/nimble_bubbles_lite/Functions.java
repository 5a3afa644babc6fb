/*
 * Static helpers for bitmaps and screen layout. They load an asset bitmap with a blank fallback,
 * scale images while recycling the source, and place an image by alignment codes or literal
 * coordinates. They also hit-test a rectangle and shrink a size by a percentage.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class Functions {
	/**
	 * The codes are large so they stand apart from ordinary pixel values, which imagePos passes
	 * through as literal coordinates.
	 */
	public static final int IMAGE_CENTER = 10000;
	public static final int IMAGE_LEFT = 10001;
	public static final int IMAGE_RIGHT = 10002;
	public static final int IMAGE_MIDDLE = 10003;
	public static final int IMAGE_TOP = 10004;
	public static final int IMAGE_BOTTOM = 10005;
	
	public static Bitmap createBitmapFromAssets(Context c, String b){
		Bitmap img;
		try {
			InputStream is = c.getAssets().open(b);
			img = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			// On an IOException a blank 100x100 bitmap is returned instead, so callers still get
			// something to draw.
			img = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			Log.e("Load bitmap", "Can't load bitmap " + b + " from assets: " + e);
		}
		return img;
	}
	
	public static Bitmap resizeImage(Bitmap img, int prc) {
		// Integer division comes first, so a width of 150 at 20 percent gives 150/100*20 = 20 and
		// a new width of 170, not 180.
		int w = img.getWidth() + (img.getWidth() / 100 * prc);
		int h = img.getHeight() + (img.getHeight() / 100 * prc);
		Bitmap b = Bitmap.createScaledBitmap(img, w, h, true);
		// The input bitmap is recycled, so callers must use only the returned one.
		img.recycle();
		return b;
	}
	public static Bitmap resizeImage(Bitmap img, int w, int h) {
		Bitmap b = Bitmap.createScaledBitmap(img, w, h, true);
		img.recycle();
		return b;
	}
	
	/**
	 * Each axis takes either an alignment code or a literal coordinate. Any value that is not a
	 * code for that axis is used as is. The result is {x, y}.
	 */
	public static int[] imagePos(Bitmap img, int layoutW, int layoutH, int xPos, int yPos) {
		int x, y;
		switch (xPos) {
			case IMAGE_CENTER:
				x = (layoutW - img.getWidth()) / 2;
				break;
			case IMAGE_LEFT:
				x = 0;
				break;
			case IMAGE_RIGHT:
				x = layoutW - img.getWidth();
				break;
			default:
				x = xPos;
				break;
		}
		switch (yPos) {
			case IMAGE_MIDDLE:
				y = (layoutH - img.getHeight()) / 2;
				break;
			case IMAGE_TOP:
				y = 0;
				break;
			case IMAGE_BOTTOM:
				y = layoutH - img.getHeight();
				break;
			default:
				y = yPos;
				break;
		}
		return new int[]{ x, y };
	}
	
	public static boolean checkClickMenu(int[][] menu, int x, int y) {
		// menu[0] is the top-left corner and menu[1] the bottom-right corner. Both edges are
		// inclusive.
		return (x >= menu[0][0] && y >= menu[0][1] && x <= menu[1][0] && y <= menu[1][1]);
	}
	
	public static int diffPercent(int size, int prc) {
		// For example, size 250 at 10 percent gives 250 - 25 = 225, and size 33 gives 33 -
		// ceil(3.3) = 29. A zero or negative percentage returns size unchanged.
		return (prc > 0) ? size - (int) Math.ceil((size / 100.0) * prc) : size;
	}

}
