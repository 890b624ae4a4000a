/*
 * Declares an empty ListActivity subclass with no behaviour of its own.
 */
package melberel.scienceapps.webconnection;

import android.app.ListActivity;

public class AllProductsActivity extends ListActivity {
}
