/*
 * Binds a list of MonitoringElement objects to list rows, inflating a new row on every getView
 * call. Each row gets a holder with its views and its element; setupItem copies the element's
 * values into the views, then attaches listeners that write checkbox and spinner changes back to
 * the element. Every row's spinner offers the same strings from the list passed in. setChecked
 * acts only on the row that setupItem handled most recently.
 */
package melberel.scienceapps.monitoring;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.tools.Graphics;

import java.util.ArrayList;
import java.util.List;

public class MonitoringElementAdapter extends ArrayAdapter<MonitoringElement>
{
    private Context _context = null;

    private int _layoutResourceId;
    private List<MonitoringElement> _items;
    /**
     * Spinner entries shared by every row; the element's package position indexes into this list.
     */
    private ArrayList<String> _liste;

    private ArrayAdapter<String> adapter;

    public MonitoringElementAdapter(Context context, int layoutResourceId,
    ArrayList<MonitoringElement> items, ArrayList<String> liste)
    {
        super(context, layoutResourceId, items);

        this._items  = items;

        this._layoutResourceId = layoutResourceId;
        this._items = items;
        this._context = context;

        this._liste = liste;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent)
    {
        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity)_context).getLayoutInflater();
        // convertView is ignored, so every call inflates a fresh row and no listeners from earlier
        // elements remain attached.
        View row = inflater.inflate(_layoutResourceId, parent, false);
        final MonitoringElementHalter holder = new MonitoringElementHalter();
        holder.Eintrag = _items.get(position);
        holder.Selection_v = (CheckBox)row.findViewById(R.id.checkBoxSystemSurveillanceListViewItemActivated);
        holder.Selection_v.setTag(holder.Eintrag);
        holder.Sensor_image_v = (ImageView)row.findViewById(R.id.imageViewSystemSurveillanceListViewIcon);
        holder.System_name_v = (TextView)row.findViewById(R.id.textViewSystemSurveillanceListViewItemFilename);
        holder.Sensor_cont_v = (TextView)row.findViewById(R.id.textViewSystemSurveillanceListViewItemSensor);
        holder.Alarm_cont_v = (TextView)row.findViewById(R.id.textViewSystemSurveillanceListViewItemAlarmReq);
        holder.Signal_cont_v = (TextView)row.findViewById(R.id.textViewSystemSurveillanceListViewItemSignal);
        holder.Selected_package_v = (Spinner)row.findViewById(R.id.spinnerSystemSurveillanceListViewItemPurchasedSensorPackage);

        // A new spinner adapter is built from the current list on each call, so later changes to
        // the list show up in rows built afterwards.
        String[] _list_to_add = _liste.toArray(new String[0]);
        adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, _list_to_add);

        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        holder.Selected_package_v.setAdapter(adapter);

        // Rows 1, 3, 5 and so on get a dark gray background; even rows keep the layout's default.
        if (position %2 ==1)
        {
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

    private MonitoringElementHalter _meh;

    /**
     * Values are set before their listeners are attached, so the initial setChecked does not call
     * back into the element.
     */
    private void setupItem(final MonitoringElementHalter halter)
    {
        halter.System_name_v.setText(halter.Eintrag.getName());
        // Looks up the element's graphics index in the array returned by Graphics; an index
        // outside it throws.
        halter.Sensor_image_v.setImageDrawable(new Graphics(_context).getAllGraphics()[halter.Eintrag.getGraphics()].getDrawable());
        halter.Sensor_cont_v.setText(halter.Eintrag.getSensorData());
        halter.Alarm_cont_v.setText(halter.Eintrag.getAlarmData());
        halter.Signal_cont_v.setText(halter.Eintrag.getSignalData());

        // The stored position must lie within the spinner list built in getView.
        halter.Selected_package_v.setSelection(halter.Eintrag.getPaymentPackagePos());
        halter.Selected_package_v.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                halter.Eintrag.setPaymentPackagePos(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        halter.Selection_v.setChecked(halter.Eintrag.getIsActivated());
        halter.Selection_v.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                halter.Eintrag.setIsActivated(isChecked);
            }
        });

        // Only the latest row is remembered, and until the first getView it is null, so setChecked
        // would throw NullPointerException.
        _meh = halter;
    }

    public void setChecked(boolean checked)
    {
        _meh.Selection_v.setChecked(checked);
    }

    /**
     * Inner holder keeping one row's views and the element that row shows, so the listeners can
     * reach that element.
     */
    public class MonitoringElementHalter
    {

        CheckBox                Selection_v;

        TextView                System_name_v;
        ImageView               Sensor_image_v;
        TextView                Sensor_cont_v;
        TextView                Alarm_cont_v;
        TextView                Signal_cont_v;

        Spinner                 Selected_package_v;



        MonitoringElement Eintrag;
    }

}
