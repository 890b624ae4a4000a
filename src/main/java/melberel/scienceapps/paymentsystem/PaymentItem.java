/*
 * Serializable data holder for one purchased payment row: title, count, package number,
 * expiration, status text, a cancel-button listener and a View. The constructor overwrites all the
 * defaults and gives each item its own new empty View built from the given context.
 * PaymentItemAdapter reads the fields to fill a row and stores the cancel listener here before
 * wiring it to the button.
 */
package melberel.scienceapps.paymentsystem;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import java.io.Serializable;

public class PaymentItem implements Serializable {
    /**
     * Fixed version id, so serialized items stay compatible as long as this value is unchanged.
     */
    private static final long serialVersionUID = -5435670920302756945L;
    private String _title = "";
    /**
     * Count and package start at 1, but the constructor always overwrites both.
     */
    private int _anzahl = 1;
    private int _paket = 1;
    /**
     * PaymentItemAdapter reads this as a number of seconds left when formatting it.
     */
    private long _expiration;
    private String _statue;
    private View.OnClickListener _canceling;
    private View _my_views;
    private ImageButton _verlaengernTaste;

    public PaymentItem(String title, int number, int pack, long expires, String stat, Context context)
    {

        setTitle(title);
        setExpiration(expires);
        setNumber(number);
        setPackage(pack);
        setStatue(stat);
        // A new empty View per item; setMyView can later replace it with the real row.
        setMyView(new View(context));
    }

    public String getTitle()
    {
        return this._title;
    }

    public void setTitle(String title)
    {
        this._title = title;
    }

    public int getNumber()
    {
        return this._anzahl;
    }

    public void setNumber(int number)
    {
        this._anzahl = number;
    }

    public int getPackage()
    {
        return this._paket;
    }

    public void setPackage(int the_package)
    {
        this._paket = the_package;
    }

    public long getExpiration()
    {
        return this._expiration;
    }

    public void setExpiration(long expiration)
    {
        this._expiration = expiration;
    }

    public String getStatue()
    {
        return this._statue;
    }

    public void setStatue(String statue)
    {
        this._statue = statue;
    }

    public void setCancelButtonListener(View.OnClickListener listener)
    {
        this._canceling = listener;
    }

    public View.OnClickListener getCancelButtonListener() {
        return this._canceling;
    }

    public void setMyView(View the_whole_row) {
        this._my_views = the_whole_row;
    }

    public View getMyView() {
        return _my_views;
    }
}
