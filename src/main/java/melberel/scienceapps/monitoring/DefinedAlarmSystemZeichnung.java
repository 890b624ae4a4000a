package melberel.scienceapps.monitoring;

import android.content.Context;

/**
 * Zeichnung des ganzen definierten Alarmsystems. Die Editoren (AlarmDefinieren,
 * AlarmDefinierenSimple) legen sie nach jeder Aenderung neu an; Bloecke und Verbindungen
 * zeichnen sie selbst auf ihrer Zeichnungsebene (DefinedBlockZeichnung, PfadZeichnung),
 * daher haelt diese Klasse nur den Kontext und zeichnet nichts zusaetzlich.
 */
public class DefinedAlarmSystemZeichnung
{
	private Context _mycontext;

	public DefinedAlarmSystemZeichnung(Context context)
	{
		_mycontext = context;
	}
}
