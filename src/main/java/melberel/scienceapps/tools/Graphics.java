package melberel.scienceapps.tools;

import android.content.Context;

import melberel.scienceapps.fftandpcaanalysis.R;

/**
 * Fester, geordneter Katalog der Symbole, die fuer Sensoren und Aktuatoren waehlbar sind.
 * Die Id jedes GraphicsElement ist die Drawable-Ressource des Symbols
 * (Sensor.setGraphicss / Actuator.setGraphicss laden sie mit getDrawable).
 * Beide Methoden liefern dieselbe Reihenfolge, weil eine Spinner-Position aus
 * getGraphicsArrayAdapter() spaeter als Index in getAllGraphics() dient.
 */
public class Graphics {

	// Reihenfolge = Spinner-Position = gespeicherter Index. Index 0 ist das Standard-Sensorbild.
	private static final int[] BILDER = {
		R.drawable.connections_sensor,
		R.drawable.connections_actuator,
		R.drawable.measuring_element,
		R.drawable.feedback_sensor,
		R.drawable.actuator,
		R.drawable.regulator,
		R.drawable.wifi,
		R.drawable.bluetooth,
		R.drawable.network,
		R.drawable.radioantenna,
		R.drawable.usb,
		R.drawable.hdmi,
		R.drawable.camera,
		R.drawable.headset,
		R.drawable.sound_on,
		R.drawable.mobile_phone,
		R.drawable.otherdeviceinput,
		R.drawable.ipportstream,
		R.drawable.strom,
		R.drawable.strom_an,
		R.drawable.uhr,
		R.drawable.steigend,
		R.drawable.sinkend,
		R.drawable.warning,
		R.drawable.calculator,
		R.drawable.database,
		R.drawable.client
	};

	private static final String[] NAMEN = {
		"Sensor",
		"Actuator",
		"Measuring element",
		"Feedback sensor",
		"Actuator device",
		"Regulator",
		"WiFi",
		"Bluetooth",
		"Network",
		"Radio antenna",
		"USB",
		"HDMI",
		"Camera",
		"Headset",
		"Sound",
		"Mobile phone",
		"Other device input",
		"IP port stream",
		"Power",
		"Power on",
		"Clock",
		"Rising",
		"Falling",
		"Warning",
		"Calculator",
		"Database",
		"Client"
	};

	private Context _mycontext;

	public Graphics(Context context) {
		_mycontext = context;
	}

	/**
	 * Alle Symbole; die Id jedes Elements ist seine Drawable-Ressource.
	 * Jeder Aufruf baut ein neues Array, denn GraphicsAdapter ueberschreibt die Ids
	 * der Elemente, die er anzeigt, mit ihrer Position.
	 */
	public GraphicsElement[] getAllGraphics() {
		int anzahl = BILDER.length;
		GraphicsElement[] die_bilder = new GraphicsElement[anzahl];
		for (int i = 0; i < anzahl; i++) {
			die_bilder[i] = new GraphicsElement(_mycontext.getResources().getDrawable(BILDER[i]), NAMEN[i], BILDER[i]);
		}
		return die_bilder;
	}

	/**
	 * Dieselben Symbole in derselben Reihenfolge, als eigenes Array fuer den GraphicsAdapter
	 * eines Spinners.
	 */
	public GraphicsElement[] getGraphicsArrayAdapter() {
		return getAllGraphics();
	}
}
