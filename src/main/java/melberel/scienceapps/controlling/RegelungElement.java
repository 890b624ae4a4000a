/*
 * Holds the state of one control-system list row: an activation flag, a name, a graphics id, four
 * text descriptions, and the chosen payment package with its spinner position.
 * RegelungElementAdapter reads the texts to fill a row. It writes the checkbox state and the
 * spinner pick back through setIsActivated and setPaymentPackagePos.
 */
package melberel.scienceapps.controlling;

import melberel.scienceapps.paymentsystem.PaymentPackage;

public class RegelungElement {

    private boolean _is_activated;
    private String _system_name;
    private int _graphics_id;
    private String _reference_data;
    private String _regulator_data;
    private String _actuator_data;
    private String _sensor_data;
    private PaymentPackage _selected_package;
    /**
     * Index into the spinner's package-name list. The adapter restores it when a row is drawn and
     * overwrites it whenever the user picks an entry.
     */
    private int _selected_package_pos;

    public void setIsActivated(boolean val)
    {
        _is_activated = val;
    }
    public void setName(String val)
    {
        _system_name = val;
    }
    public void setGraphics(int val)
    {
        _graphics_id = val;
    }
    public void setReferenceData(String val)
    {
        _reference_data = val;
    }
    public void setRegulatorData(String val)
    {
        _regulator_data = val;
    }
    public void setActuatorData(String val)
    {
        _actuator_data = val;
    }
    public void setSensorData(String val)
    {
        _sensor_data = val;
    }
    public void setPaymentPackage(PaymentPackage val)
    {
        _selected_package = val;
    }
    public void setPaymentPackagePos(int val)
    {
        _selected_package_pos = val;
    }

    public boolean getIsActivated()
    {
        return _is_activated;
    }
    public String getName()
    {
        return _system_name;
    }
    public int getGraphics()
    {
        return _graphics_id;
    }
    public String getReferenceData()
    {
        return _reference_data;
    }
    public String getRegulatorData()
    {
        return _regulator_data;
    }
    public String getActuatorData()
    {
        return _actuator_data;
    }
    public String getSensorData()
    {
        return _sensor_data;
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
     * Starts each element inactive, with no package, position 0 and empty strings. A fresh element
     * therefore shows blank texts and opens its spinner on the first entry.
     */
    public RegelungElement()
    {
        setIsActivated(false);
        setPaymentPackage(null);
        setPaymentPackagePos(0);
        setName("");
        setGraphics(0);
        setReferenceData("");
        setRegulatorData("");
        setActuatorData("");
        setSensorData("");
    }
}
