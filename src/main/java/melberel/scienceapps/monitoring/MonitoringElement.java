/*
 * Holds the editable state of one monitored system in the list: an activation flag, a name, a
 * graphics index, three display strings, and the chosen payment package together with its spinner
 * position. The constructor starts every element inactive, with no package, position 0, graphics
 * index 0 and empty strings. Package and position are stored independently, so setting one does
 * not change the other.
 */
package melberel.scienceapps.monitoring;

import melberel.scienceapps.paymentsystem.PaymentPackage;

public class MonitoringElement
{

    private boolean          _is_activated;

    private String          _system_name;
    /**
     * MonitoringElementAdapter uses this as an index into the array returned by Graphics, so a
     * value outside that array throws ArrayIndexOutOfBoundsException there.
     */
    private int             _graphics_id;
    private String          _sensor_data;
    private String          _alarm_data;
    private String          _signal_data;

    private PaymentPackage  _selected_package;
    /**
     * Index into the spinner list that the adapter shows; the adapter's spinner listener writes it
     * back whenever the user makes a selection.
     */
    private int             _selected_package_pos;



    public void setIsActivated (boolean val)
    {
        _is_activated = val;
    }
    public void setName (String val)
    {
        _system_name = val;
    }
    public void setGraphics (int val)
    {
        _graphics_id = val;
    }
    public void setSensorData(String val)
    {
        _sensor_data = val;
    }
    public void setAlarmData(String val)
    {
        _alarm_data = val;
    }
    public void setSignalData(String val)
    {
        _signal_data = val;
    }

    public void setPaymentPackage(PaymentPackage val)
    {
        _selected_package = val;
    }
    public void setPaymentPackagePos(int val)
    {
        _selected_package_pos = val;
    }

    public boolean getIsActivated ()
    {
        return _is_activated;
    }
    public String getName ()
    {
        return _system_name;
    }
    public int getGraphics()
    {
        return _graphics_id;
    }
    public String getSensorData()
    {
        return _sensor_data;
    }
    public String getAlarmData()
    {
        return _alarm_data;
    }
    public String getSignalData()
    {
        return _signal_data;
    }

    public PaymentPackage getPaymentPackage()
    {
        return _selected_package;
    }
    public int getPaymentPackagePos()
    {
        return _selected_package_pos;
    }

    /**
     * Defaults go through the setters, so the getters return empty strings rather than null for
     * the text fields.
     */
    public MonitoringElement()
    {
        setIsActivated(false);
        setPaymentPackage(null);
        setPaymentPackagePos(0);
        setName("" );
        setGraphics(0);
        setSensorData("");
        setAlarmData("");
        setSignalData("");
    }

}
