package melberel.scienceapps.tools;

import android.graphics.Color;

/**
* Manage Pixels, Colors or other things with Integers
*/
public final class PicManagement {
       
        /**
         * Maps a boolean state to its color via EuropeanColor
         * @param statue Current state
         * @return Color of "true" or "false"
         */
        public final static int BooleanColor(boolean statue)
        {
                if (statue)
                {
                        // Boolean.toString yields "true" or "false", so the result is always
                        // Color.GREEN or Color.RED.
                        return EuropeanColor(Boolean.toString(statue));
                } else {
                        return EuropeanColor(Boolean.toString(statue));
                }
        }
       
        /**
         * Maps a status text to a color
         * @param val Status text
         * @return Color of the status, 0 if the status is unknown
         */
        public final static int EuropeanColor(String val)
        {
                // Matches are exact and case-sensitive, so "Yes" is green but "yes" returns 0. 0
                // is a fully transparent color, not black. A null value throws
                // NullPointerException.
                return (val.equals("YES") || val.equals("Yes") || val.equals("TRUE") || val.equals("true") || val.equals("1")) ?
                                Color.GREEN :  (val.equals("NO") || val.equals("No") || val.equals("FALSE") || val.equals("false") || val.equals("0")) ?
                                                Color.RED : (val.equals("WARNING") || val.equals("Warning") || val.equals("ATTENTION") || val.equals("attention") ||  val.equals("-1")) ?
                                                                Color.YELLOW : (val.equals("NORMAL") || val.equals("Normal") || val.equals("OK") || val.equals("ok") ||  val.equals("2")) ?
                                                                                Color.WHITE : (val.equals("SUPER") || val.equals("Super") || val.equals("BEST") || val.equals("best") ||  val.equals("3")) ?
                                                                                                Color.BLUE : 0;
        }
        
}
