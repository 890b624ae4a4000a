/*
 * Declares an Activity subclass with no members of its own.
 */
package melberel.scienceapps.webconnection;

import android.app.Activity;

public class NewProductActivity extends Activity {
}
