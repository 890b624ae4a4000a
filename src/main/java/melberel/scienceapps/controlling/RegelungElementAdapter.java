/*
 * Builds one list row per RegelungElement. It inflates the layout, collects the row's views in a
 * holder, fills them from the element and gives the spinner the shared package-name list.
 * Listeners on the checkbox and spinner write user changes straight back into the element, so the
 * item list stays current without a separate save step. Rows are never recycled: every getView
 * call inflates a new row. setChecked acts on the holder of the row most recently set up.
 */
package melberel.scienceapps.controlling;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.ArrayList;
import java.util.List;

public class RegelungElementAdapter extends ArrayAdapter<RegelungElement>
{
    private Context _context;
    private List<RegelungElement> _items;

    private int _layoutResourceId ;
    /**
     * Package names shown in every row's spinner. The same list serves all positions, so a stored
     * package position is an index into it.
     */
    private ArrayList<String> _liste;
    /**
     * Holder of the last row that went through setupItem. It is null until getView has run once.
     */
    private RegelungElementHalter _meh ;
    private ArrayAdapter<String> adapter;

    public RegelungElementAdapter(Context context, int layoutResourceId,
                                     ArrayList<RegelungElement> items, ArrayList<String> liste) {
        super(context, layoutResourceId, items);
        _layoutResourceId = layoutResourceId ;
        _items = items ;
        _context = context ;
        _liste = liste ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity, or this cast throws ClassCastException. convertView is
        // ignored, so each call inflates a fresh row.
        LayoutInflater inflater = ((Activity) _context).getLayoutInflater();
        View row = inflater.inflate(_layoutResourceId, parent, false);

        RegelungElementHalter holder = new RegelungElementHalter();
        holder.Eintrag = _items.get(position);
        holder.Selection_v = (CheckBox) row.findViewById(R.id.checkBoxSystemRegelungListViewItemActivated);
        // Tagging the checkbox with its element lets code that only has the checkbox find the
        // entry it belongs to.
        holder.Selection_v.setTag(holder.Eintrag);
        holder.System_name_v = (TextView)row.findViewById(R.id.textViewSystemRegelungListViewItemFilename);
        holder.Reference_cont_v = (TextView)row.findViewById(R.id.textViewSystemRegelungListViewItemReference);
        holder.Regulator_cont_v = (TextView)row.findViewById(R.id.textViewSystemRegelungListViewItemRegulator);
        holder.Actuator_cont_v = (TextView)row.findViewById(R.id.textViewSystemRegelungListViewItemActuator);
        holder.Sensor_cont_v = (TextView)row.findViewById(R.id.textViewSystemRegelungListViewItemSensor);
        holder.Selected_package_v = (Spinner) row.findViewById(R.id.spinnerSystemRegelungListViewItemPurchasedSensorPackage);

        // The list is copied into a new array and a new adapter for each row. A change to _liste
        // shows only in rows drawn afterwards.
        String[] _list_to_add = _liste.toArray(new String[0]);
        adapter = new ArrayAdapter<>(_context, android.R.layout.simple_spinner_item, _list_to_add);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        holder.Selected_package_v.setAdapter(adapter);

        // Odd positions get a dark gray background, giving stripes. For example, rows 1, 3 and 5
        // are darkened, while rows 0, 2 and 4 keep the layout's color.
        if (position % 2 == 1) {
            int col = _context.getResources().getColor(R.color.DarkGray);
            row.setBackgroundColor(col);
        }
        row.setActivated(true);
        row.setEnabled(true);
        row.setFocusable(false);
        row.setSoundEffectsEnabled(true);
        row.setFocusable(false);


        row.setTag(holder);

        setupItem(holder);

        return row;
    }

    /** This handles the data near the checkbox items
     * */
    private void setupItem(final RegelungElementHalter halter)
    {
        halter.System_name_v.setText(halter.Eintrag.getName());
        halter.Reference_cont_v.setText(halter.Eintrag.getReferenceData());
        halter.Regulator_cont_v.setText(halter.Eintrag.getRegulatorData());
        halter.Actuator_cont_v.setText(halter.Eintrag.getActuatorData());
        halter.Sensor_cont_v.setText(halter.Eintrag.getSensorData());
        // Applies the saved position to the spinner, then the listener stores each later pick back
        // into the element.
        halter.Selected_package_v.setSelection(halter.Eintrag.getPaymentPackagePos());
        halter.Selected_package_v.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                halter.Eintrag.setPaymentPackagePos(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The checked state is restored before the listener is attached, so restoring it does not
        // trigger a write-back. Only later toggles update the element's flag.
        halter.Selection_v.setChecked(halter.Eintrag.getIsActivated());
        halter.Selection_v.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                halter.Eintrag.setIsActivated(isChecked);
            }
        });

        _meh = halter ;
    }

    /**
     * Reaches only the checkbox of the row set up last, and needs getView to have run first. The
     * change then passes through that row's listener into its element.
     */
    public void setChecked(boolean checked)
    {
        _meh.Selection_v.setChecked(checked);
    }

    /**
     * Groups one row's views with its element so setupItem and the listeners can reach both. It is
     * stored as the row's tag.
     */
    public class RegelungElementHalter
    {

        TextView System_name_v;
        TextView Reference_cont_v;
        TextView Regulator_cont_v;
        TextView Actuator_cont_v;
        TextView Sensor_cont_v;
        Spinner Selected_package_v;
        CheckBox Selection_v;
        RegelungElement Eintrag ;

    }

}
