package melberel.scienceapps.controlling;

import melberel.scienceapps.regelstreckeedit.EditRegelstreckeReglerDefinieren;

import java.util.ArrayList;

public class Regler
{
    public Double Outlet_Value;

    public EditRegelstreckeReglerDefinieren.RegulatorType ReglerTyp;
    public ArrayList<?> Konstanten;

    /** If an array list of double values is given,
     * I. PID: order needs to be P,I,D
     * */
    public Regler(EditRegelstreckeReglerDefinieren.RegulatorType regler_typ)
    {
        ReglerTyp = regler_typ;

        switch (ReglerTyp)
        {
            case PID:
                // Only PID gets a constants list. For other types Konstanten stays null until
                // assigned.
                Konstanten = new ArrayList<Double>();
                break;
            default:
                break;

        }
    }

    /** At every time step, computes the regulator output into Outlet_Value.
     * */
    public double BerechneWert(long time_in_milliseconds, double input_value)
    {
        switch (ReglerTyp)
        {
            case PID:
                // convert time to seconds
                Double time_in_seconds = Double.valueOf(time_in_milliseconds / 1000.0);

                // With exactly three constants they are read as P, I, D. Any other count leaves
                // Outlet_Value unchanged. At 0 ms the D term divides by zero.
                if(Konstanten.size() == 3)
                {
                    Outlet_Value = ((Double)Konstanten.get(0) + (Double)Konstanten.get(1) * time_in_seconds +
                            (Double)Konstanten.get(2) / time_in_seconds) * input_value;
                }
                break;
            default:
                break;
        }
        // The result is read from Outlet_Value. This return is always 0.0.
        return 0.0;
    }
}
