/*
 * Static helpers that load, tint, convert, resize and decode icons. getDrawable tries a chain of
 * resource loaders, and each later stage runs only while the result is still null. createBitmap
 * turns raw icon bytes into a Bitmap by trying a platform decoder, then SVG (plain or gzipped),
 * then ICO, and it can tint the result at the end. Every bitmap created here uses the shared
 * format config. Load failures are logged through SpLog and become null rather than propagating.
 */
package com.cyvatro.android.misc.drawables;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.eset.passwordmanager.R;
import com.pixplicity.sharp.Sharp;
import com.cyvatro.android.logging.SpLog;

import elmevik.ico4a.codec.ico.ICODecoder;
import elmevik.ico4a.io.CountingInputStream;
import elmevik.ico4a.io.LittleEndianInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class SPDrawableTools
{
	/**
	 * ARGB_8888 on Oreo and later, ARGB_4444 below; every decode and createBitmap call here uses
	 * it.
	 */
	public static Bitmap.Config format = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
	Bitmap.Config.ARGB_8888 : Bitmap.Config.ARGB_4444;

	/**
	 * Tints the view's current drawable gray when visible is true and accent otherwise; a view
	 * without a drawable ends up with null.
	 */
	public static void switchEyeState(ImageView view, boolean visible)
	{
		final Drawable icon = view.getDrawable();
		final Resources resources = view.getResources();
		final int color = resources.getColor(visible ? R.color.gray : R.color.accent);
		view.setImageDrawable(createTintedDrawable(icon, color));
	}

	public static Drawable createTintedDrawable(Drawable icon, int color)
	{
		if (icon == null) {
			return null;
		}
		// newDrawable().mutate() gives an independent copy, so the filter does not recolor other
		// drawables sharing this constant state; SRC_IN keeps the icon's alpha shape and replaces
		// its colors.
		Drawable coloredIcon = icon.getConstantState().newDrawable().mutate();
		DrawableCompat.clearColorFilter(coloredIcon);
		coloredIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return coloredIcon;
	}

	public static Drawable getTintedDrawable(Context context, int iconId, int tintColorId)
	{
		Drawable result;

		result = createTintedDrawable(getDrawable(context, iconId),
				ContextCompat.getColor(context, tintColorId));
		return result;
	}

	/**
	 * Fallback order: AppCompat loader, ContextCompat, a VectorDrawableCompat built against a
	 * themed context, then AndroidPDecoder on P and later or BitmapFactory on older versions;
	 * returns null if all fail.
	 */
	public static Drawable getDrawable(Context context, int iconId)
	{
		Drawable result = null;

		try
		{
			result = AppCompatResources.getDrawable(context, iconId);
		} catch (Exception e)
		{
			SpLog.logException(e);
		}

		if (result == null)
		{
			try
			{
				result = ContextCompat.getDrawable(context, iconId);
			} catch (Exception e)
			{
				SpLog.logException(e);
			}
		}

		if (result == null)
		{
			try
			{
				int themeResId = 0;
				try
				{
					// Reads the context's theme resource by reflection; if that throws or yields
					// 0, the app's default theme below is used so theme attributes in the vector
					// can still resolve.
					Method m = Context.class.getMethod("getThemeResId");
					m.setAccessible(true);
					themeResId = (int) m.invoke(context);
				} catch (Exception e)
				{
					SpLog.logException(e);
				}
				if (themeResId == 0)
				{
					// Default theme
					themeResId = R.style.Theme_StyledActionBar;
				}

				Context contextWrapper = new ContextThemeWrapper(context, themeResId);
				result = (Drawable) VectorDrawableCompat.create(
						context.getResources(), iconId, contextWrapper.getTheme());
			} catch (Exception e)
			{
				SpLog.logException(e);
			}
		}

		// On P and later a still-null result goes only to AndroidPDecoder; the BitmapFactory
		// branch runs only on earlier versions.
		if (result == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			result = AndroidPDecoder.getDrawable(context, iconId);
		} else
		{
			if (result == null)
			{
				try
				{
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = format;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					{
						opt.outConfig = format;
					}

					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconId, opt);
					if (bitmap != null)
					{
						result = new BitmapDrawable(bitmap);
					}
				} catch (Exception e)
				{
					SpLog.logException(e);
				}
			}
		}

		return result;
	}

	/**
	 * Returns a BitmapDrawable's own bitmap as is; anything else is drawn at its intrinsic size,
	 * or into 1x1 when it reports no positive size. The drawable's bounds are changed as a side
	 * effect.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		if (drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null)
			{
				return bitmapDrawable.getBitmap();
			}
		}

		Bitmap bitmap;
		if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
		{
			bitmap = Bitmap.createBitmap(1, 1, format);
		} else
		{
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), format);
		}

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Resize bitmap.
	 * @param bitmap given bitmap for resize
	 * @param newHeight new height of bitmap
	 * @param newWidth new width of bitmap
	 * @return resized bitmap, or null if a size is not positive
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		// Null in gives null out, and any non-positive target size also gives null. Note height
		// comes before width: resizing 100x50 with (200, 200) scales width by 2.0 and height by
		// 4.0.
		if (bitmap == null) return bitmap;
		if (newWidth <= 0 || newHeight <= 0) return null;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(
				bitmap, 0, 0, width, height, matrix, true);
		return resizedBitmap;
	}

	public static Bitmap createBitmap(byte [] bmIcon)
	{
		return createBitmap(bmIcon, 0);
	}

	/**
	 * Empty or null input returns null. Stages run in order until one yields a bitmap; a tint of 0
	 * leaves the result untinted.
	 */
	public static Bitmap createBitmap(byte [] bmIcon, int tint)
	{
		Bitmap bm = null;
		if (bmIcon != null && bmIcon.length != 0)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{
				bm = AndroidPDecoder.getBitmap(bmIcon);
			} else
			{
				// Checks the bounds first so a full decode is attempted only on data BitmapFactory
				// recognizes.
				if(isValidBitmap(bmIcon))
				{
					try
					{
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPreferredConfig = format;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						{
							opt.outConfig = format;
						}
						bm = BitmapFactory.decodeStream(new ByteArrayInputStream(bmIcon), null, opt);
						if (bm != null)
						{
							// A zero-sized decode is treated as failure: the exception is caught
							// just below and bm is reset to null for the next stage.
							if (bm.getHeight() <= 0 || bm.getWidth() <= 0)
								throw new RuntimeException("Wrong icons sizes ");
						}
					} catch (Throwable t)
					{
						SpLog.logException(t);
						bm = null;
					}
				}
			}

			if (bm == null)
			{
				InputStream istr = null;
				try
				{
					// Checks the two-byte gzip signature; gzipped data is always handed to the SVG
					// parser. Plain data counts as SVG when its UTF-8 text contains "<svg" in any
					// case. A one-byte array throws here, which the outer catch logs before moving
					// on to the ICO stage.
					boolean isGZIP = bmIcon[0] == (byte) 0x1f && bmIcon[1] == (byte) 0x8b;
					boolean isSVG = !isGZIP && new String(bmIcon, "UTF-8").
							toLowerCase().contains("<svg");
					if (isSVG || isGZIP)
					{
						try
						{
							try
							{
								istr = isGZIP ?
										new GZIPInputStream(new ByteArrayInputStream(bmIcon)) :
										new ByteArrayInputStream(bmIcon);
								Sharp svg = Sharp.loadInputStream(istr);
								Picture p = svg.getSharpPicture().getPicture();
								// Only the rounded-up width is checked; a picture of zero width
								// leaves bm null, so the ICO stage still runs.
								if ((int)Math.ceil(p.getWidth()) > 0)
								{
									bm = Bitmap.createBitmap((int) Math.ceil(p.getWidth()),
											(int) Math.ceil(p.getHeight()), format);
									Canvas cnv = new Canvas(bm);
									cnv.drawARGB(0, 0xff, 0xff, 0xff);
									p.draw(cnv);
									if (bm != null)
									{
										if (bm.getHeight() <= 0 || bm.getWidth() <= 0)
											throw new RuntimeException("Wrong icons sizes ");
									}
								}
							} catch (Throwable e)
							{
								SpLog.logException(e);
								bm = null;
							}
						} finally
						{
							if (istr != null)
							{
								istr.close();
							}
						}
					}
				} catch (Throwable e)
				{
					SpLog.logException(e);
					bm = null;
				}
			}

			if (bm == null)
			{
				LittleEndianInputStream is = null;
				try
				{
					is = new LittleEndianInputStream(new CountingInputStream(
							new ByteArrayInputStream(bmIcon)));
					// ICO header: reserved, image type, number of images
					short reserved = is.readShortLE();
					short type = is.readShortLE();
					short count = is.readShortLE();

					// The six header bytes were consumed by this stream, so ICODecoder gets a
					// fresh stream over the whole array.
					if (reserved == 0 && type == 1 && count > 0)
					{
						List<Bitmap> icons = ICODecoder.read(new ByteArrayInputStream(bmIcon));
						int selectedIcon = 0;

						// Chooses the frame with the largest side, keeping the earlier one on
						// ties: frames 16x16, 32x32, 32x32 select index 1.
						Bitmap frame = icons.get(selectedIcon);

						int largestSize = Math.abs(Math.max(frame.getWidth(), frame.getHeight()));

						if (icons.size() > 1)
						{
							for (int i = 1; i < icons.size(); i++)
							{
								frame = icons.get(i);
								if (frame != null)
								{
									final int sizeMax = Math.abs(Math.max(frame.getWidth(), frame.getHeight()));
									if (sizeMax > largestSize)
									{
										largestSize = sizeMax;
										selectedIcon = i;
									}
								}
							}
						}

						frame = icons.get(selectedIcon);

						if (frame != null)
						{
							if (frame.getHeight() <= 0 || frame.getWidth() <= 0)
								throw new RuntimeException("Wrong icons sizes ");
						}

						bm = frame;
					}
				} catch (Throwable e)
				{
					SpLog.logException(e);
				} finally
				{
					if (is != null)
					{
						try
						{
							is.close();
						} catch (IOException e)
						{
							// ignore
						}
					}
				}
			}

			// A tint of 0 means none. Any other ARGB color is applied.
			if (bm != null && tint != 0) {
				// Tints a copy of the decoded bitmap and renders it into a new bitmap of the same
				// size; the untinted bm is not returned.
				Drawable tintedIcon = createTintedDrawable(new BitmapDrawable(bm), tint);
				Bitmap tinted = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), format);
				tintedIcon.setBounds(0, 0, tinted.getWidth(), tinted.getHeight());
				tintedIcon.draw(new Canvas(tinted));
				return tinted;
			}
		}
		return bm;
	}

	/**
	 * Decodes only the bounds, so no pixels are allocated; returns false for non-positive
	 * dimensions or any exception, including a null array.
	 */
	public static boolean isValidBitmap(byte [] bmIcon)
	{
		try
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = format;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				options.outConfig = format;
			}
			BitmapFactory.decodeByteArray(bmIcon, 0, bmIcon.length, options);
			if(options.outHeight <= 0 || options.outWidth <= 0)
				throw new RuntimeException("Wrong icons sizes ");
		} catch (Throwable e)
		{
			return false;
		}
		return true;
	}
}
