/*
 * Builds ColorElement entries from the resource arrays Farben and FarbenNamen, pairing colors and
 * names by index, and offers helpers that derive a readable text color or a contrasting color from
 * an ARGB int.
 */
package melberel.scienceapps.tools;

import android.content.Context;
import android.graphics.Color;
import android.widget.Spinner;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;

public class Colors extends Spinner {

	private Context _mycontext;
	
	public Colors(Context context) {
		super(context);
		_mycontext = context;
		
	}
	
	public ColorElement[] getAllColors() {
		// The loop follows the name array, so that array must not be longer than the color array.
		int[] the_farben_arr = _mycontext.getResources().getIntArray(R.array.Farben);
		String[] the_farben_name_arr = _mycontext.getResources().getStringArray(R.array.FarbenNamen);
		ColorElement[] die_farben = new ColorElement[the_farben_arr.length];
		int counter = 0;
		for (String farb_n :
				the_farben_name_arr) {
			die_farben[counter] = new ColorElement();
			// Subtracting 0x1000000 lowers the alpha byte by one, e.g. 0xFFFF0000 becomes
			// 0xFEFF0000. The list version below keeps the color unchanged, but alpha does not
			// affect the channels, so the text color comes out the same either way.
			die_farben[counter].setColor(the_farben_arr[counter] - 0x1000000);
			die_farben[counter].setName(farb_n);
			die_farben[counter].setTextColor(BWfore(the_farben_arr[counter] - 0x1000000));
			counter++;
		}
		return die_farben;
	}
	
	public ArrayList<ColorElement> getAllColorsArray() {
		ArrayList<ColorElement> die_farben = new ArrayList<ColorElement>();
		int[] the_farben_arr = _mycontext.getResources().getIntArray(R.array.Farben);
		String[] the_farben_name_arr = _mycontext.getResources().getStringArray(R.array.FarbenNamen);
		int counter = 0;
		for (String farb_n :
				the_farben_name_arr) {
			ColorElement to_add = new ColorElement();
			to_add.setColor(the_farben_arr[counter]);
			to_add.setTextColor(BWfore(the_farben_arr[counter] - 0x1000000));
			to_add.setName(farb_n);
			die_farben.add(to_add);
			counter++;
		}
		return die_farben;
	}
	
	/**
	 * Weights the squared channels by .241, .691 and .068: pure red gives 125 and is dark, pure
	 * green gives 211 and is bright. Transparent counts as bright; otherwise alpha is ignored.
	 */
	public static boolean isBrightColor(int color) {
		boolean bright = false;
		if (Color.TRANSPARENT == color) {
			return true;
		}

		int[] rgb = { Color.red(color), Color.green(color), Color.blue(color) };

		int brightness = (int) Math.sqrt(rgb[0] * rgb[0] * .241 + rgb[1]
		                                              		* rgb[1] * .691 + rgb[2] * rgb[2] * .068);

		// color is light
		if (brightness >= 128) {
			bright = true;
		}		
		return bright;
	}

	
	public int BWfore (int bgColor) {
		return (isBrightColor(bgColor)) ? Color.BLACK : Color.WHITE;
	}
	
	public int OppositeColor(int clor) {
		// XOR flips the RGB bits and keeps alpha: 0xFF102030 becomes 0xFFEFDFCF.
		int rueck = clor ^ 0xFFFFFF;
		return rueck;
	}

	public int NewContrastColor(int clor) {
		// Flips the low four bits of each channel: 0xFF102030 becomes 0xFF1F2F3F.
		int rueck = clor ^ 0x0F0F0F;
		return rueck;
	}
	
	public int BWContrastColor(int clor) {
		int rueck;
		// Compares the whole signed int, alpha included: 0xFF404040 is below 0xFF808080 and gets
		// white.
		if (clor < 0xFF808080) {
			rueck = 0xFFFFFFFF;
		}
		else {
			rueck = 0xFF000000;
		}
		return rueck;
	}
	
	public int ContrastColor(int clor) {
		int rueck;
		if (clor < 0xFF808080) {
			// 0xFF404040 becomes 0xFFC0C0C0, and the else branch maps it back.
			rueck = clor + 0x808080;
		}
		else {
			rueck = clor - 0x808080;
		}
		return rueck;
	}

	public int ComplementaryColor(int clor) { 
		// Inverts each channel and forces full alpha: 0x80102030 becomes 0xFFEFDFCF.
		int rueck = Color.argb(255, 255 - Color.red(clor), 255 - Color.green(clor), 255 - Color.blue(clor));
		return rueck; 
	}


}
