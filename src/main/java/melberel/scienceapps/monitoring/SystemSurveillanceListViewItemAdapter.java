/*
 * Binds a list of SystemSurveillanceListViewItem objects to list rows. Each getView call inflates
 * a new row, ignoring convertView, and builds a holder that pairs the row's views with the item at
 * that position. It attaches a checkbox listener that writes the activation state back to the
 * item, then setupItem copies the item's values into the views. The context must be an Activity,
 * because it is cast to one to reach its layout inflater.
 */
package melberel.scienceapps.monitoring;

import android.app.Activity;
import android.content.Context;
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

public class SystemSurveillanceListViewItemAdapter extends ArrayAdapter<SystemSurveillanceListViewItem> {

    private int layoutResourceId;
    private Context context;
    private List<SystemSurveillanceListViewItem> items;

    public SystemSurveillanceListViewItemAdapter(Context context, int layoutResourceId, List<SystemSurveillanceListViewItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        SystemSurveillanceListViewItemHolder holder;
            // get the view
            view = ((Activity) context).getLayoutInflater().inflate(
                    layoutResourceId, parent, false);

            // build the view holder
            holder = new SystemSurveillanceListViewItemHolder();
            // The holder is bound to the item at this position for the lifetime of this freshly
            // inflated row.
            holder.SurveillanceItem = items.get(position);
            holder._sensorGrafik = (ImageView) view.findViewById(R.id.imageViewSystemSurveillanceListViewIcon);
            holder._activated = (CheckBox) view.findViewById(R.id.checkBoxSystemSurveillanceListViewItemActivated);
            // The checkbox carries its item as a tag, so code that receives only the view can
            // reach the item.
            holder._activated.setTag(holder.SurveillanceItem);
            holder._alarmRequirement = (TextView) view.findViewById(R.id.textViewSystemSurveillanceListViewItemAlarmReq);
            holder._alarmSignal = (TextView) view.findViewById(R.id.textViewSystemSurveillanceListViewItemSignal);
            holder._dateiName = (TextView) view.findViewById((R.id.textViewSystemSurveillanceListViewItemFilename));
            holder._purchasedSensorPackageId = (Spinner) view.findViewById(R.id.spinnerSystemSurveillanceListViewItemPurchasedSensorPackage);
            holder._sensorName = (TextView) view.findViewById(R.id.textViewSystemSurveillanceListViewItemSensor);
            // Attached before setupItem, so the setChecked call there fires this listener with the
            // item's own value and leaves it unchanged.
            setActivationClickListener(holder);
            // store the holder with the view
            view.setTag(holder);
        // return the view
        setupItem(holder);
        // Always a newly inflated row, never the recycled convertView.
        return view;
    }

    /**
     * its current Item
     * @param holder
     */
    private void setupItem(SystemSurveillanceListViewItemHolder holder) {
        // Each row starts with no label, checked as the item's activation flag says.
        holder._activated.setText("");
        // Restores the saved flag, so a row rebuilt after scrolling shows the state the user last
        // chose.
        holder._activated.setChecked(holder.SurveillanceItem.getIsActivated());
        holder._alarmRequirement.setText(holder.SurveillanceItem.getAlarmRequirement());
        holder._alarmSignal.setText(holder.SurveillanceItem.getAlarmSignal());
        holder._dateiName.setText(holder.SurveillanceItem.getFileName());
        // The spinner uses the adapter object owned by the item; its selected entry is not set
        // from the item's chosen package id.
        holder._purchasedSensorPackageId.setAdapter(holder.SurveillanceItem.getPurchasedSensorPackageIdAdapter());
        holder._sensorName.setText(holder.SurveillanceItem.getSensorName());
        holder._sensorGrafik.setImageDrawable(holder.SurveillanceItem.getSensorIcon());
    }

    /**
     * Delete button handler; reads the item attached to the clicked view.
     * @param v
     */
    public void removeAtomPayOnClickHandler(View v){
        PaymentItem tag = (PaymentItem)v.getTag();
    }
    /**
     * Creates a listener that forwards clicks to removeAtomPayOnClickHandler.
     * @return
     */
    public android.view.View.OnClickListener getADelButtonListener(){
        // Each call returns a new listener object.
        View.OnClickListener antw = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAtomPayOnClickHandler(v);
            }
        };
        return antw;
    }

    /**
     * this indicates the corresponding item is activated
     * @param holder
     */
    private void setActivationClickListener(final SystemSurveillanceListViewItemHolder holder){
        holder._activated.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the change straight into the item, so the state outlives the row view
                // that showed it.
                holder.SurveillanceItem.setIsActivated(isChecked);
            }
        });
    }

    /**
     * WrapperKlasse, die die Views im LayoutRow beinhaltet
     *
     */
    public static class SystemSurveillanceListViewItemHolder {
        /**
         * Package-private so the outer adapter and its listeners can reach the item; the outer
         * class can also reach the private view fields.
         */
        SystemSurveillanceListViewItem SurveillanceItem;
        private TextView _dateiName;
        private ImageView _sensorGrafik;
        private TextView _sensorName;
        private TextView _alarmRequirement;
        private TextView _alarmSignal;
        private Spinner _purchasedSensorPackageId;
        private CheckBox _activated;
    }

}
