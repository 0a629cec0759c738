// Stands in for the barcode client's BitmapDecoder: decodes a barcode from a bitmap with zxing core.
package scanner.decode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

public final class BitmapDecoder {
	private final MultiFormatReader reader = new MultiFormatReader();

	public BitmapDecoder(Context context) {
		reader.setHints(null);
	}

	BitmapDecoder(Map<DecodeHintType, ?> hints) {
		reader.setHints(hints);
	}

	/** The decoded barcode, or null when the bitmap is null or holds none. */
	public Result getRawResult(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
		} catch (NotFoundException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
