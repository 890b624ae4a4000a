/*
 * Turns each SystemRegelungListViewItem into a list row. getView inflates a new row, binds its
 * views into a holder, attaches the checkbox listener and then fills the views through setupItem.
 * The holder keeps the item, and the checkbox listener writes the checked state back into it, so
 * the item list carries the user's activation choices. A separate listener factory forwards clicks
 * to a handler that reads the clicked view's tag as a PaymentItem.
 */
package melberel.scienceapps.controlling;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;
import melberel.scienceapps.paymentsystem.PaymentItem;

import java.util.List;

public class SystemRegelungListViewItemAdapter extends ArrayAdapter<SystemRegelungListViewItem>
{
    private Context context;
    private int layoutResourceId;
    /**
     * The same list given to the superclass. getView reads it by position, so positions must stay
     * within its size.
     */
    private List<SystemRegelungListViewItem> items = null;

    public SystemRegelungListViewItemAdapter(Context context, int layoutResourceId, List<SystemRegelungListViewItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates and binds a fresh row.
        View row = null;

        // The context has to be an Activity; any other Context makes this cast throw
        // ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        row = inflater.inflate(layoutResourceId, parent, false);

        SystemRegelungListViewItemHolder holder = new SystemRegelungListViewItemHolder();
        holder.SurveillanceItem = items.get(position);

        holder._sensorGrafik = (ImageView) row.findViewById(R.id.imageViewSystemSurveillanceListViewIcon);
        holder._activated = (CheckBox) row.findViewById(R.id.checkBoxSystemSurveillanceListViewItemActivated);
            // The checkbox carries its item as tag, so code handed only the checkbox can reach the
            // row's item.
            holder._activated.setTag(holder.SurveillanceItem);
        holder._alarmRequirement = (TextView) row.findViewById(R.id.textViewSystemSurveillanceListViewItemAlarmReq);
        holder._alarmSignal = (TextView) row.findViewById(R.id.textViewSystemSurveillanceListViewItemSignal);
        holder._dateiName = (TextView) row.findViewById(R.id.textViewSystemSurveillanceListViewItemFilename);
        holder._purchasedSensorPackageId = (Spinner) row.findViewById(R.id.spinnerSystemSurveillanceListViewItemPurchasedSensorPackage);
        holder._sensorName = (TextView) row.findViewById(R.id.textViewSystemSurveillanceListViewItemSensor);

        // The listener is attached before setupItem. If the inflated box state differs,
        // setChecked there fires it and writes back the item's own activated flag.
        setActivationClickListener(holder);

        row.setTag(holder);

        setupItem(holder);
        return row;
    }

    /**
     * Fills the row from the holder's item. The checkbox gets empty text and is checked as
     * getIsActivated returns.
     */
    private void setupItem(SystemRegelungListViewItemHolder holder) {
        holder._activated.setText("");
        holder._activated.setChecked(holder.SurveillanceItem.getIsActivated());
        holder._alarmRequirement.setText(holder.SurveillanceItem.getAlarmRequirement());
        holder._alarmSignal.setText(holder.SurveillanceItem.getAlarmSignal());
        holder._dateiName.setText(holder.SurveillanceItem.getFileName());
        // The spinner receives the item's own adapter object, so a row re-created for the same
        // item shows the same entries.
        holder._purchasedSensorPackageId.setAdapter(holder.SurveillanceItem.getPurchasedSensorPackageIdAdapter());
        holder._sensorName.setText(holder.SurveillanceItem.getSensorName());
        holder._sensorGrafik.setImageDrawable(holder.SurveillanceItem.getSensorIcon());
    }

    public static class SystemRegelungListViewItemHolder
    {
        SystemRegelungListViewItem SurveillanceItem;
        private ImageView _sensorGrafik;
        private CheckBox _activated;
        private TextView _dateiName;
        private TextView _sensorName;
        private TextView _alarmRequirement;
        private TextView _alarmSignal;
        private Spinner _purchasedSensorPackageId;
    }

    /**
     * The view's tag must be a PaymentItem, or the cast throws ClassCastException.
     */
    public void removeAtomPayOnClickHandler(View v) {
        PaymentItem tag = (PaymentItem)v.getTag();
    }

    /**
     * Each call makes a new listener that passes the clicked view on to
     * removeAtomPayOnClickHandler.
     */
    public View.OnClickListener getADelButtonListener()
    {
        View.OnClickListener antw = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAtomPayOnClickHandler(v);
            }
        };
        return antw;
    }

    /**
     * The listener captures this row's holder, so toggling the box updates the item at the
     * position the row was built for.
     */
    private void setActivationClickListener(final SystemRegelungListViewItemHolder holder) {
        holder._activated.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                holder.SurveillanceItem.setIsActivated(isChecked);
            }
        });
    }
}
