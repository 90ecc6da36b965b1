package com.zenrirel.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 
 * this class is used fro getting the height and width of the different devices
 * 
 */
@SuppressLint("NewApi")
public class DeviceInfo {

	private Context _context;

	public DeviceInfo(Context context) {
		this._context = context;
	}

	@SuppressLint("NewApi")
	public int getScreenWidth() {
		int outWidth = 0; 

		WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}		
		outWidth = point.x;
		DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
		int widthPixels = metrics.widthPixels;

		// Returns dp, not pixels. For example, 1080 px at densityDpi 480 gives 1080 / 3 = 360 dp.
		return (int) convertPixelsToDp(widthPixels);
	}

	@SuppressLint("NewApi")
	public int getScreenHeight() {

		int outHeight = 0;

		WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}		
		outHeight = point.y;

		DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
		int heightPixels = metrics.heightPixels;

		return (int) convertPixelsToDp(heightPixels);
	}


	/**
	 * This method converts device specific pixels to density independent pixels.
	 * 
	 * @param px A value in px (pixels) unit. Which we need to convert into dp
	 * @return A float value to represent dp equivalent to px value
	 */
	public float convertPixelsToDp(float px){
		DisplayMetrics metrics = _context.getResources().getDisplayMetrics();

		// 160 dpi is the baseline where 1 dp equals 1 px. For example, 96 px at 320 dpi gives 96 /
		// 2 = 48 dp.
		return px / (metrics.densityDpi / 160f);

	}

	/**
	 * This method convets dp unit to equivalent pixels, depending on device density. 
	 * 
	 * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @param context unused; the metrics come from the context given to the constructor
	 * @return A float value to represent Pixels equivalent to dp depending on device density
	 */
	public float convertDpToPixel(float dp, Context context){
		DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
		// The inverse of the above. For example, 16 dp at 480 dpi gives 16 × 3 = 48 px.
		return dp * (metrics.densityDpi / 160f);
	}
}
