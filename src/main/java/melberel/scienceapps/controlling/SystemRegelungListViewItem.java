/*
 * Holds the data shown in one row of the sensor control list: icon, file name, sensor name, alarm
 * requirement and signal, the package ids and the chosen purchased package id, and the activation,
 * financing and remaining-time values. The constructor stores the context first. It also sets the
 * package ids before building the spinner adapter, because setPurchasedSensorPackageIdAdapter
 * reads both _mycontext and _package_ids. The list adapter hands this adapter to the row's
 * spinner, and the row's checkbox writes the activated flag back into the item.
 */
package melberel.scienceapps.controlling;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

public class SystemRegelungListViewItem
{
    //System -> Regelung
    private Drawable _sensorIcon;
    private String _dateiName;
    private String _sensorName;
    private String _alarmRequirement;
    private String _alarmSignal;
    /**
     * Built from _package_ids when setPurchasedSensorPackageIdAdapter runs, and it holds its own
     * copy of the ids. A later setPackageIds therefore does not change what the spinner offers
     * until that setter is called again.
     */
    private ArrayAdapter<String> _purchasedSensorPackageIdAdapter;
    private String _purchasedSensorPackageId;
    private ArrayList<String> _package_ids;
    private boolean _is_activated;
    private boolean _financed;
    private long _time_remain;

    /**
     * Needed only to create the spinner adapter, so it has to be set before
     * setPurchasedSensorPackageIdAdapter is called.
     */
    private Context _mycontext;


    public SystemRegelungListViewItem(Context context, Drawable sensorGrafik, String dateiName, String sensorName, String alarmRequirement, String alarmSignal, String PurchasedSensorPackageId,  ArrayList<String> package_ids, boolean isActivated, boolean financed, long time_remain){
        _mycontext = context;
        setFileName(dateiName);
        setSensorIcon(sensorGrafik);
        setSensorName(sensorName);
        setAlarmRequirement(alarmRequirement);
        setAlarmSignal(alarmSignal);
        setPackageIds(package_ids);
        setPurchasedSensorPackageIdAdapter(PurchasedSensorPackageId);
        setIsActivated(isActivated);
        setFinanced(financed);
        setTimeRemain(time_remain);
    }

    public ArrayList<String> getPackageIds() {
        return _package_ids;
    }

    public void setPackageIds(ArrayList<String> val) {
        this._package_ids = val;
    }

    public Drawable getSensorIcon() {
        return _sensorIcon;
    }

    public void setSensorIcon(Drawable val) {
        this._sensorIcon = val;
    }

    public String getFileName() {
        return _dateiName;
    }

    public void setFileName(String val) {
        this._dateiName = val;
    }

    public String getSensorName() {
        return _sensorName;
    }

    public void setSensorName(String val) {
        this._sensorName = val;
    }

    public String getAlarmRequirement() {
        return _alarmRequirement;
    }

    public void setAlarmRequirement(String val) {
        this._alarmRequirement = val;
    }

    public String getAlarmSignal() {
        return _alarmSignal;
    }

    public void setAlarmSignal(String val) {
        this._alarmSignal = val;
    }

    public SpinnerAdapter getPurchasedSensorPackageIdAdapter() {
        return _purchasedSensorPackageIdAdapter;
    }

    /**
     * The argument is only stored as the chosen id. The adapter's entries always come from the
     * current _package_ids, and each call replaces the adapter with a new one.
     */
    public void setPurchasedSensorPackageIdAdapter(String val) {
        this._purchasedSensorPackageIdAdapter = new ArrayAdapter<String>(_mycontext, android.R.layout.simple_spinner_item, new ArrayList<String>());
        _purchasedSensorPackageIdAdapter.addAll(_package_ids);
        _purchasedSensorPackageIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setPurchasedSensorPackageId(val);
    }

    public String getPurchasedSensorPackageId() {
        return _purchasedSensorPackageId;
    }

    public void setPurchasedSensorPackageId(String val) {
        this._purchasedSensorPackageId = val;
    }

    public boolean getIsActivated() {
        return _is_activated;
    }

    public void setIsActivated(boolean val) {
        this._is_activated = val;
    }

    public boolean getFinanced() {
        return _financed;
    }

    public void setFinanced(boolean val) {
        this._financed = val;
    }

    public long getTimeRemain() {
        return _time_remain;
    }

    public void setTimeRemain(long val) {
        this._time_remain = val;
    }
}
