/*
 * Plain public-field record of one monitored system's values, storing the package only as a
 * spinner position.
 */
package melberel.scienceapps.monitoring;

public class MonitoringSystemContent
{
    public boolean _is_activated;

    public String _alarm_system_name;
    public int _graphics_drawable_id;
    public String _sensor_data;
    public String _alarm_data;
    public String _signal_data;

    public int _selected_package_position;
}
