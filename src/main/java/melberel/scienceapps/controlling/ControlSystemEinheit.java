/*
 * Stores the parts of one control system: sensor and actuator data, a reference value, the
 * deviation sign and the regulator settings. Each setter takes an ArrayList and keeps it whole or
 * reads its first element.
 */
package melberel.scienceapps.controlling;

import melberel.scienceapps.regelstreckeedit.EditRegelstreckeReglerDefinieren;

import java.util.ArrayList;

public class ControlSystemEinheit
{
    public ArrayList<?> _the_sensor;
    public void setSensor(ArrayList<?> sensor_data)
    {
        _the_sensor = sensor_data;
    }

    public ArrayList<?> _the_actuator;
    public void setActuator(ArrayList<?> actuator_data)
    {
        _the_actuator = actuator_data;
    }

    public double _reference_value;
    public void setReference(ArrayList<?> reference_data)
    {
        // The first element must be a Double. Another type throws ClassCastException, and an empty
        // list throws IndexOutOfBoundsException.
        _reference_value = (Double)reference_data.get(0);
    }

    public boolean _minus_deviation;
    public void setDeviation(ArrayList<?> deviation_data)
    {
        // Only a Boolean true in the first slot sets a minus deviation. The string "true" or any
        // other value clears it.
        if(deviation_data.get(0).equals(true))
        {
            _minus_deviation = true;
        } else
        {
            _minus_deviation = false;
        }

    }

    public EditRegelstreckeReglerDefinieren.RegulatorType _regulator_type;
    public Regler _regulator;
    public void setRegulator(ArrayList<?> regulator_data)
    {
        // The first element must match a RegulatorType constant name exactly. The whole list, name
        // included, then becomes Konstanten, so Konstanten holds the type name at index 0.
        _regulator.ReglerTyp = EditRegelstreckeReglerDefinieren.RegulatorType.valueOf((String)regulator_data.get(0));
        _regulator.Konstanten = regulator_data;
    }

}
