package com.cyvatro.android.misc.drawables;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.cyvatro.android.logging.SpLog;

/**
 * Decoding through ImageDecoder, which SPDrawableTools uses from Android P on. Failures are logged
 * and give null, so the caller's other decoders can still run.
 */
@TargetApi(Build.VERSION_CODES.P)
public class AndroidPDecoder
{
	public static Drawable getDrawable(Context context, int iconId)
	{
		try
		{
			return ImageDecoder.decodeDrawable(
					ImageDecoder.createSource(context.getResources(), iconId));
		} catch (Exception e)
		{
			SpLog.logException(e);
		}
		return null;
	}

	/**
	 * The bitmap is kept in software memory, so it can be drawn on a Canvas (e.g. for tinting).
	 */
	public static Bitmap getBitmap(byte[] bmIcon)
	{
		try
		{
			return ImageDecoder.decodeBitmap(ImageDecoder.createSource(bmIcon),
					(decoder, info, source) -> decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE));
		} catch (Exception e)
		{
			SpLog.logException(e);
		}
		return null;
	}
}
