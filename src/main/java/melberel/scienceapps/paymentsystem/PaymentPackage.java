/*
 * Public-field record for one payment package: title, purchase id, time frame, size, start and end
 * unix times, status values and an id.
 */
package melberel.scienceapps.paymentsystem;

public class PaymentPackage {
    public String _package_title;
    public String _purchase_id;
    public int    _package_time_frame; //Zeitrahmen
    public int    _package_size; //Paket Anzahl
    public long   _unixtime_start;
    public long   _unixtime_end;
    public int    _statue;
    public String _status;
    public String _google_id;
}
