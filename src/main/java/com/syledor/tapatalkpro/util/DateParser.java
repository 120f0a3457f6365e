/*
 * Parses a string with the given format into epoch milliseconds, returning 0 when
 * StringUtils.isEmpty rejects the string or parsing throws.
 */
package com.syledor.tapatalkpro.util;

import java.text.DateFormat;

public final class DateParser
{
	public static long parseTime(String paramString, DateFormat paramDateFormat)
	{
		long l = 0L;
		if (!StringUtils.isEmpty(paramString))
		{
			try
			{
				l = paramDateFormat.parse(paramString).getTime();
			}
			catch (Exception localException)
			{
			}
		}
		return l;
	}
}
