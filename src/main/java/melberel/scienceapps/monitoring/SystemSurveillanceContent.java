/*
 * Holds, for one monitoring entry, the sensor, its alarm and signal blocks, a file name and a
 * subscription package record. The nested SurveillancePackage bundles the package index, time
 * frame index, billing product id, expiration time, the sensor's index within the package and a
 * device key, each set from its constructor argument. The outer constructor takes a list item but
 * assigns no fields.
 */
package melberel.scienceapps.monitoring;

import melberel.scienceapps.connection.Sensor;

public class SystemSurveillanceContent {
	
	public class SurveillancePackage{
		public Integer _package;
		public Integer _time_frame;
		public String _id_on_google;
		public long _expiration;
		public long _index_in_package;
		public String _package_id_key;
		public SurveillancePackage(Integer _package_index, Integer _time_frame_index, String _billing_package_id_on_google, long _expiration_unix_time, long _sensor_index_in_package, String _package_device_index_key){
			_package = _package_index;
			_time_frame = _time_frame_index;
			_id_on_google = _billing_package_id_on_google;
			_expiration = _expiration_unix_time;
			_index_in_package = _sensor_index_in_package;
			_package_id_key = _package_device_index_key;
		}
	}
	
	private Sensor _sensor;
	private DefinedBlock _alarm;
	private DefinedBlock _signal;
	private String _datei_name;
	private SurveillancePackage _package_id;
	
	public SystemSurveillanceContent(SystemSurveillanceListViewItem sysSurvLVitem){
		
	}
	
}
