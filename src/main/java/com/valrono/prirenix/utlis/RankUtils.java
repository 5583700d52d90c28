package com.valrono.prirenix.utlis;

/**
 * Rank numbers of the list rows below the three leaders shown on top.
 */
public class RankUtils {

	/**
	 * Text of the rank of the row at position: row 0 holds the fourth entry, so it reads "4".
	 */
	public static String getRankNum(int position) {
		return String.valueOf(position + 4);
	}
}
