package cn.braverex.gridgis.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A bitmap drawn turned by an angle (degrees, about its centre) and scaled by a rate (0 means
 * unscaled). Width and height are those of the bitmap itself.
 */
public class Image
{
	public String fileName;
	private Bitmap bitmap;
	private float angle;
	private float rate;

	public Image()
	{
	}

	/** Loads the picture file; the int is not used. */
	public Image(String fileName, int unused)
	{
		this.fileName = fileName;
		this.bitmap = BitmapFactory.decodeFile(fileName);
	}

	public static Image createRGBImage(int[] argb, int width, int height, boolean processAlpha)
	{
		Image image = new Image();
		int[] pixels = argb;
		if (!processAlpha)
		{
			pixels = new int[argb.length];
			for (int i = 0; i < argb.length; i++)
				pixels[i] = argb[i] | 0xFF000000;
		}
		image.bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		return image;
	}

	/** Decodes an encoded picture (PNG, JPEG, ...); false when the bytes are not one. */
	public boolean parse(byte[] bytes, int offset, int length)
	{
		bitmap = BitmapFactory.decodeByteArray(bytes, offset, length);
		return bitmap != null;
	}

	/** As parse; the alpha channel of a PNG is kept. */
	public boolean parseWithAlpha(byte[] bytes, int offset, int length)
	{
		return parse(bytes, offset, length);
	}

	public void getRGB(int[] argb, int offset, int scanLength, int x, int y, int width, int height)
	{
		bitmap.getPixels(argb, offset, scanLength, x, y, width, height);
	}

	public int getWidth()
	{
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public int getHeight()
	{
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	public float getAngle()
	{
		return angle;
	}

	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	public float getRate()
	{
		return rate;
	}

	public void setRate(float rate)
	{
		this.rate = rate;
	}

	/** Draws with the top-left corner at (x,y), turned and scaled about the picture's centre. */
	public void draw(Canvas canvas, int x, int y, Paint paint)
	{
		if (bitmap == null)
			return;
		Matrix matrix = new Matrix();
		float scale = rate == 0 ? 1 : rate;
		matrix.postScale(scale, scale, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		matrix.postRotate(angle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		matrix.postTranslate(x, y);
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	public void clear()
	{
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}
}
