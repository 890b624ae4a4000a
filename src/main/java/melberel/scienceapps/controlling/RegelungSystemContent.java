package melberel.scienceapps.controlling;

/** The individual item of SystemRegelung
 * */
public class RegelungSystemContent {

    public boolean _is_activated;
    public String _regelung_system_name;
    /**
     * Fields start at Java defaults (false, null, 0). Nothing here gives them other values.
     */
    public int _graphics_drawable_id;
    public String _reference_data;
    public String _regler_data;
    public String _actuator_data;
    public String _sensor_data;
    public int _selected_package_position; /* from the already purchased content */
}
