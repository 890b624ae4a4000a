package melberel.scienceapps.controlling;

import java.util.ArrayList;

/**
 * Set point, deviation sign and the three blocks of one control loop view, each with its setup
 * parameters.
 */
public class ControlSystemContent
{
    /** The reference value (set point)
    * */
    public Double reference_value = 0.0;

    /** whether the deviation is taken as minus (negative)
    * */
    public boolean is_minus_dev = true;

    /** the blocks contained in the view
    * */
    public ControlSystemBlock _regulator_block = new ControlSystemBlock();
    /**
     * Made with the no-argument constructor, so block and drawing stay null until replaced.
     */
    public ControlSystemBlock _actuator_block = new ControlSystemBlock();
    public ControlSystemBlock _measuring_block = new ControlSystemBlock();

    /** the parameters for the block setup
     * */
    public ArrayList<Object> _regulator_contents = new ArrayList<>();
    public ArrayList<Object> _actuator_contents = new ArrayList<>();
    public ArrayList<Object> _measuring_contents = new ArrayList<>();

}
