package com.cyvatro.android.spc.api.helpers;

import java.math.BigInteger;
import java.nio.ByteBuffer;

public class BigIntHelper
{
	/**
	 * Returns the minimal representation left-padded with zeros to bufferSize bytes.
	 */
	public static byte[] bigInt2Bytes(BigInteger bi, int bufferSize)
	{
		// allocate zero-fills, so the bytes before offset stay zero. Example: 255 into 4 bytes
		// gives 00 00 00 FF.
		ByteBuffer buff = ByteBuffer.allocate(bufferSize);
		byte[] original = bigInt2Bytes(bi);
		// bufferSize must be at least the minimal length; a negative offset makes position() throw
		// IllegalArgumentException.
		int offset = bufferSize - original.length;
		
		buff.position(offset);
		buff.put(original);
		
		return buff.array();
	}

	/**
	 * Returns minimal size of needed bytes for given integer.
	 * 
	 * Fix for BigInteger.toByteArray in case bitlength is multiple of 8.
	 */
	public static byte[] bigInt2Bytes(BigInteger bi)
	{
		// This is the byte count rounded up to whole bits. Example: bitLength 9 gives 16, so
		// divSize is 2.
		int requiredByteLength = divAndRoundUp(bi.bitLength(), 8) * 8;
		byte[] bytes = bi.toByteArray();
		
		// Take minimal number of bytes
		{
			// Holds when bitLength is not a multiple of 8. In that case a non-negative value's
			// toByteArray already has exactly divSize bytes.
			boolean isByteBoundary = (bi.bitLength() % 8 != 0);
			int divSize = requiredByteLength / 8;
			
			// The second test is false whenever bitLength % 8 != 0, so this branch runs only for
			// multiples of 8, including 0.
			if (!isByteBoundary || bi.bitLength() / 8 + 1 != divSize)
			{
				int offset = 0;
				int length = bytes.length;
				
				if (!isByteBoundary)
				{
					// Drop the leading sign byte added by toByteArray
					--length;
					++offset;
				}
				
				byte[] newBytes = new byte[divSize];
				
				// Example: 255 has toByteArray 00 FF and becomes FF. Zero becomes an empty array
				// (divSize 0, length 0).
				System.arraycopy(bytes, offset, newBytes, divSize - length, length);
				bytes = newBytes;
			}
		}
		return bytes;
	}
	
	// Integer division a/b rounded up.
	public static int divAndRoundUp(int a, int b)
	{
		// Assumes a >= 0 and b > 0. Example: (9 + 7) / 8 = 2 and (16 + 7) / 8 = 2.
		return (a + b - 1) / b;
	}

}
