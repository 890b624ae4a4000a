/*
 * Holds a package, a file name, signal and alarm blocks and a sensor for one controlled-system
 * entry. Its constructor ignores its argument, so every field of a new instance stays null.
 */
package melberel.scienceapps.controlling;

import melberel.scienceapps.connection.Sensor;
import melberel.scienceapps.monitoring.DefinedBlock;

public class SystemRegelungContent {
	
	private SurveillancePackage _package_id;
	private String _datei_name;
	private DefinedBlock _signal;
	private DefinedBlock _alarm;
	private Sensor _sensor;
	
	
	public SystemRegelungContent(SystemRegelungListViewItem sysSurvLVitem) {
		
	}
	
	/**
	 * Non-static inner class, so each instance needs an enclosing SystemRegelungContent; the
	 * constructor copies its six arguments unchanged into public fields.
	 */
	public class SurveillancePackage {
		public Integer _package, _time_frame;
		public String _id_on_google;
		public long _expiration,_index_in_package;
		public String _package_id_key;
		
		public SurveillancePackage(Integer _package_index,
				Integer _time_frame_index, String _billing_package_id_on_google,
				long _expiration_unix_time, long _sensor_index_in_package,
				String _package_device_index_key) {
			
			this._package = _package_index;
			this._time_frame = _time_frame_index;
			this._id_on_google = _billing_package_id_on_google;
			this._expiration = _expiration_unix_time;
			this._index_in_package = _sensor_index_in_package;
			this._package_id_key = _package_device_index_key;
	}
	}

}
