/*
 * Holds the data that one row of the system surveillance list shows: file name, sensor icon and
 * name, alarm requirement and signal, the package id list, the chosen package id, activation and
 * financed flags, and remaining time. Most accessors just store or return a field. The
 * constructor's order matters, because setPurchasedSensorPackageIdAdapter builds a spinner adapter
 * from _mycontext and _package_ids, so both must be set before it runs.
 */
package melberel.scienceapps.monitoring;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

public class SystemSurveillanceListViewItem {
    private String _dateiName;
    private Drawable _sensorIcon;
    private String _sensorName;
    private String _alarmRequirement;
    private String _alarmSignal;
    private ArrayList<String> _package_ids;
    /**
     * Spinner adapter listing the package ids; it keeps its own list, so it is rebuilt only
     * through setPurchasedSensorPackageIdAdapter.
     */
    private ArrayAdapter<String> _purchasedSensorPackageIdAdapter;
    private String _purchasedSensorPackageId;
    private boolean _is_activated;
    private boolean _financed;
    /**
     * Holds the remaining-time value as given; no unit is applied here.
     */
    private long _time_remain;
    private Context _mycontext;

    public SystemSurveillanceListViewItem(Context context, Drawable sensorGrafik, String dateiName, String sensorName,
                                          String alarmRequirement, String alarmSignal, String PurchasedSensorPackageId,
                                          ArrayList<String> package_ids, boolean isActivated, boolean financed, long time_remain)
    {
        // Set first because the spinner adapter built a few steps later needs this context.
        _mycontext = context;
        setFileName(dateiName);
        setSensorIcon(sensorGrafik);
        setSensorName(sensorName);
        setAlarmRequirement(alarmRequirement);
        setAlarmSignal(alarmSignal);
        // Must come before the adapter is built, since the adapter is filled from this list.
        setPackageIds(package_ids);
        setPurchasedSensorPackageIdAdapter(PurchasedSensorPackageId);
        setIsActivated(isActivated);
        setFinanced(financed);
        setTimeRemain(time_remain);
    }

    public ArrayList<String> getPackageIds()
    {
        return _package_ids;
    }

    /**
     * Replacing the list does not refresh the existing spinner adapter; call
     * setPurchasedSensorPackageIdAdapter again to show new ids.
     */
    public void setPackageIds(ArrayList<String> val)
    {
        this._package_ids = val;
    }

    public Drawable getSensorIcon()
    {
        return _sensorIcon;
    }

    public void setSensorIcon(Drawable val)
    {
        this._sensorIcon = val;
    }

    public String getFileName()
    {
        return _dateiName;
    }

    public void setFileName(String val)
    {
        this._dateiName = val;
    }

    public String getSensorName()
    {
        return _sensorName;
    }

    public void setSensorName(String val)
    {
        this._sensorName = val;
    }

    public String getAlarmRequirement()
    {
        return _alarmRequirement;
    }

    public void setAlarmRequirement(String val)
    {
        this._alarmRequirement = val;
    }

    public String getAlarmSignal()
    {
        return _alarmSignal;
    }

    public void setAlarmSignal(String val)
    {
        this._alarmSignal = val;
    }

    public SpinnerAdapter getPurchasedSensorPackageIdAdapter()
    {
        return _purchasedSensorPackageIdAdapter;
    }

    /**
     * Each call discards the old adapter and builds a fresh one: a new empty list, filled with the
     * current _package_ids, using the platform's simple spinner row and dropdown layouts. The
     * passed value is only stored as the chosen id; it does not select a spinner position.
     */
    public void setPurchasedSensorPackageIdAdapter(String val)
    {
        this._purchasedSensorPackageIdAdapter = new ArrayAdapter<String>(_mycontext, android.R.layout.simple_spinner_item, new ArrayList<String>());
        // Copies the current ids into the adapter's own list, so later edits to _package_ids do
        // not show in this adapter.
        this._purchasedSensorPackageIdAdapter.addAll(_package_ids);
        this._purchasedSensorPackageIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setPurchasedSensorPackageId(val);
    }

    public String getPurchasedSensorPackageId()
    {
        return _purchasedSensorPackageId;
    }

    public void setPurchasedSensorPackageId(String val)
    {
        this._purchasedSensorPackageId = val;
    }

    public boolean getIsActivated()
    {
        return _is_activated;
    }

    public void setIsActivated(boolean val)
    {
        this._is_activated = val;
    }

    public boolean getFinanced()
    {
        return _financed;
    }

    public void setFinanced(boolean val)
    {
        this._financed = val;
    }

    public long getTimeRemain()
    {
        return _time_remain;
    }

    public void setTimeRemain(long val)
    {
        this._time_remain = val;
    }
}
