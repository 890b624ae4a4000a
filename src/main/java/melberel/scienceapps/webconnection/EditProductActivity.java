/*
 * Declares an empty class with no fields or methods.
 */
package melberel.scienceapps.webconnection;

public class EditProductActivity {
}
