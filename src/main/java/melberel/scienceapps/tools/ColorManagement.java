/*
 * Maps status values to colors in two forms: BooleanColor and EuropeanColor return ARGB color
 * ints, while the Uebersicht methods return R.color resource ids that must be resolved through
 * resources before they are used as colors.
 */
package melberel.scienceapps.tools;

import android.graphics.Color;

import melberel.scienceapps.fftandpcaanalysis.R;

public final class ColorManagement {

	public int YES = Color.GREEN;
	public int NO = Color.RED;
	
	/**
	 * Boolean.toString gives "true" or "false", so true maps to green and false to red.
	 */
	public static final int BooleanColor(boolean statue) {
		return EuropeanColor(Boolean.toString(statue));
	}
	
	public static final int UebersichtBooleanColor(boolean statue) {
		return (statue)?R.color.LawnGreen:R.color.DarkSlateGray;
	}
	
	public static final int UebersichtSpecialBooleanColor(boolean statue) {
		return (statue)?R.color.Goldenrod:R.color.Maroon;
	}
	
	/**
	 * Matching is exact and case-sensitive, e.g. "Yes" gives green but "yes" gives 0, which is
	 * transparent; a null value throws a NullPointerException.
	 */
	public static final int EuropeanColor(String val) {
		int result = 0;
		if (val.equals("YES") || val.equals("Yes") || val.equals("TRUE") || val.equals("true") || val.equals("1")) {
			result = Color.GREEN;
		}
		else if (val.equals("NO") || val.equals("No") || val.equals("FALSE") || val.equals("false") || val.equals("0")) {
			result = Color.RED;
		}
		else if (val.equals("WARNING") || val.equals("Warning") || val.equals("ATTENTION") || val.equals("attention") || val.equals("-1")) {
			result = Color.YELLOW;
		}
		else if (val.equals("NORMAL") || val.equals("Normal") || val.equals("OK") || val.equals("ok") || val.equals("2")) {
			result = Color.WHITE;
		}
		else if (val.equals("SUPER") || val.equals("Super") || val.equals("BEST") || val.equals("best") || val.equals("3")) {
			result = Color.rgb(100, 180, 255);
		}
		else if (val.equals("VIP") || val.equals("Vip") || val.equals("EXTRA") || val.equals("extra") || val.equals("4")) {
			result = Color.rgb(255, 128, 0);
		}
		return result;
	}
	
	public static int UebersichtSocialBooleanColor(boolean statue) {
		return (statue)?R.color.SteelBlue:R.color.DarkBlue;
	}
}
