package melberel.scienceapps.tools;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Produce simple Displays for error messages on the Device
 */
public class ErrorMessage {
	
	public ErrorMessage()
	{
		// Dummy constructor
	}
	
	// Zeige eine Fehlermeldung mit Zeilennummer an
	// zwei verschiedene, um sie in Activities vom korrektern Context zu aufzurufen

	/**
	 * Ouputs an error message
	 * @param Fehler Error message
	 * @param row Position of the Java row where the error occured
	 */
	public void FehlerMeldung(String Fehler, int row, Context cnt, int ErrorPos)
	{
		// Needs a thread with a Looper. For example, row 12, ErrorPos 3 and "x" show "Error in row
		// 12 on position 3 : x".
		Toast.makeText(cnt, "Error in row " + Integer.toString(row) + " on position " + Integer.toString(ErrorPos) + " : " + Fehler, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Ouputs an error message
	 * @param Fehler Error message
	 */
	public void FehlerMeldung(String Fehler, Context cnt)
	{
		Toast.makeText(cnt, Fehler, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Debug logging
	 * @param Pos Position
	 */
	public void Log(int Pos)
	{
		// Both overloads share the "Code-Checkpoint" tag, so checkpoints can be filtered together.
		Log.i("Code-Checkpoint", Integer.toString(Pos));
	}
	
	/**
	 * Debug logging
	 * @param Pos Message
	 */
	public void Log(String Pos)
	{
		Log.i("Code-Checkpoint", Pos);
	}
}
