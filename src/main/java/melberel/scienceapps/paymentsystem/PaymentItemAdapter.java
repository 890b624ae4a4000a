/*
 * Binds PaymentItem objects to list rows. Each getView call inflates a new row, builds a holder
 * tied to the item at that position, and adds a TextWatcher that copies any title edit back into
 * the item. setupItem then fills the texts, formats the expiration through ShowLeftTime, and wires
 * the cancel button to open CANCELATION_URL with an ACTION_VIEW intent. The context must be an
 * Activity, because it is cast to one both for inflating and for starting that intent.
 */
package melberel.scienceapps.paymentsystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import melberel.scienceapps.fftandpcaanalysis.R;

import java.util.List;

public class PaymentItemAdapter extends ArrayAdapter<PaymentItem> {

    private int layoutResourceId;
    private Context context;
    private List<PaymentItem> items;
    /**
     * Address opened when a row's cancel button is clicked.
     */
    public static final String CANCELATION_URL = "https://wallet.google.com/manage/w/1/#subscriptions:";
    protected static final String LOG_TAG = PaymentItemAdapter.class.getSimpleName();

    public PaymentItemAdapter(Context context, int layoutResourceId, List<PaymentItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        PaymentItemHolder holder;
            // get the view
            view = ((Activity) context).getLayoutInflater().inflate(
                    layoutResourceId, parent, false);

            // build the view holder
            holder = new PaymentItemHolder();
            // Each freshly inflated row is bound to the item at this position.
            holder.paymentItem = items.get(position);

            holder.cancelPaymentButton = (ImageButton)view.findViewById(R.id.imageButtonPurchasedSensorPaymentListItemStornieren);
            // The button carries its item as a tag, so a click handler can reach the item from the
            // view.
            holder.cancelPaymentButton.setTag(holder.paymentItem);

            holder.title = (TextView)view.findViewById(R.id.textViewPurchasedSensorPaymentListItemBezeichnung);
            // Added before setupItem runs, so the setText there triggers onTextChanged and writes
            // the item's own title back unchanged.
            setNameTextChangeListener(holder);
            holder.paket = (TextView)view.findViewById(R.id.textViewPurchasedSensorPaymentListItemPaket);
            holder.expiration = (TextView)view.findViewById(R.id.textViewPurchasedSensorPaymentListItemBis);
            holder.statue = (TextView)view.findViewById(R.id.textViewPurchasedSensorPaymentListItemStatus);

            // store the holder with the view
            view.setTag(holder);
        
        // return the view
        setupItem(holder);
        return view;
    }

    /**
     * its current Item
     * @param holder
     */
    private void setupItem(PaymentItemHolder holder) {
        holder.title.setText(holder.paymentItem.getTitle());
        // Converted to a String because TextView.setText(int) would treat the number as a string
        // resource id.
        holder.paket.setText(String.valueOf(holder.paymentItem.getPackage()));
        holder.expiration.setText(ShowLeftTime(holder.paymentItem.getExpiration()));
        // String.valueOf shows a null status as the text "null" rather than failing.
        holder.statue.setText(String.valueOf(holder.paymentItem.getStatue()));
        // A new listener is made on every bind; it captures the adapter's context as an Activity
        // when it is created.
        View.OnClickListener cancel_ = new View.OnClickListener() {
            final Activity activity = (Activity)context;
            @Override
            public void onClick(View view) {
                Intent intent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(CANCELATION_URL));
                activity.startActivity(intent);
            }
        };
        // The listener is stored in the item and then read back, so the button and the item hold
        // the same listener.
        holder.paymentItem.setCancelButtonListener(cancel_);
        holder.cancelPaymentButton.setOnClickListener(holder.paymentItem.getCancelButtonListener());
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
        View.OnClickListener antw = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAtomPayOnClickHandler(v);
            }
        };
        return antw;
    }

    /**
     * Formats a count of seconds, choosing the format by range: 1 to 59 gives "N sec"; 60 to 3599
     * gives zero-padded minutes and seconds, e.g. 125 gives "02:05 min"; 3600 to 86399 gives whole
     * hours, rounded down, e.g. 5400 gives "1 hr"; 86400 up to 31,644,000 gives whole days, e.g.
     * 172800 gives "2 days". Zero, negative or larger values give an empty string.
     */
    private String ShowLeftTime(long time) {
        if (time > 0 && time < 60) {
            return (Integer.toString((int)time)) + " sec";
        } else if (time >= 60 && time <  3600L) {
            String sek;
            // Pads seconds below 10 with a leading zero, e.g. 65 gives "05".
            if ((time%60) < 10) {
                sek = "0"+Integer.toString((int)(time %60));
            } else {
                sek = Integer.toString((int)(time %60));
            }
            String min;
            // Minutes stay below 60 here, so padding gives two digits, e.g. 540 gives "09".
            if ((time/60) < 10) {
                min = "0"+Integer.toString((int)(time/60));
            } else {
                min = Integer.toString((int)(time/60));
            }
            return min + ":"+sek + " min";
        } else if (time >= 3600 && time < 86400) {
            // The cast binds before the division; values in this range fit an int, so the result
            // is the same as long division.
            return (Integer.toString((int)time/3600)) + " hr";
        } else if (time >= 86400 && time <= 3.1644E07) {
            return (Integer.toString((int)time/86400)) + " days";
        }
        return "";
    }

    /**
     * Installing this replaces any listener already on the cancel button with one that does
     * nothing.
     */
    private void setProlongClickListener(final PaymentItemHolder holder){
        holder.cancelPaymentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * this changes the item title
     * @param holder
     */
    private void setNameTextChangeListener(final PaymentItemHolder holder){
        holder.title.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit is copied into the item at once, so the item always holds the text
                // shown.
                holder.paymentItem.setTitle(s.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * WrapperKlasse, die die Views im LayoutRow beinhaltet
     *
     */
    public static class PaymentItemHolder {
        /**
         * Item shown by the row, set once when the holder is built.
         */
        PaymentItem paymentItem;
        TextView title;
        ImageButton cancelPaymentButton;
        TextView paket;
        TextView expiration;
        TextView statue;
    }

}
