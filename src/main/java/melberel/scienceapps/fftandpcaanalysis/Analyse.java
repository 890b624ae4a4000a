/*
 * Declares an empty public class Analyse with no fields or methods.
 */
package melberel.scienceapps.fftandpcaanalysis;

public class Analyse {
}
