// Stands in for the barcode client's BitmapUtils: loads an image file, scaled down for decoding.
package scanner.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtils {
	private static final int MAX_SIDE = 1024;

	public static Bitmap getCompressedBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
