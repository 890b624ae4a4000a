package melberel.scienceapps.tools;

/**
 * Rechnungen mit dem goldenen Schnitt phi = (1 + sqrt(5)) / 2.
 * Wird fuer Radar-Animationen (Perioden, Abstaende) und fuer die Verteilung von
 * Elementen auf einem Kreis (goldener Winkel) verwendet.
 */
public class PhiOperations {

	public static final double PHI = (1.0 + Math.sqrt(5.0)) / 2.0;
	// Goldener Winkel in Radiant: 2*pi / phi^2 (etwa 137,5 Grad)
	public static final double GOLDEN_ANGLE = 2.0 * Math.PI / (PHI * PHI);

	// Faktor, mit dem phi-Potenzen multipliziert werden
	private int _zahl;

	public PhiOperations(int zahl) {
		_zahl = zahl;
	}

	/**
	 * @return zahl * phi^exponent, z.B. mit zahl 1: phi^1 = 1.618..., phi^-1 = 0.618...
	 */
	public double getPhiValue(int exponent) {
		return _zahl * Math.pow(PHI, exponent);
	}

	/**
	 * Winkel (Radiant, 0 bis 2*pi) des Elements mit Nummer index, wenn die Elemente ab
	 * Nummer start jeweils um den goldenen Winkel weitergedreht werden. So liegen keine zwei
	 * Elemente uebereinander, egal wie viele es sind.
	 */
	public double getPhiAngle(int start, int index) {
		double winkel = (index - start) * GOLDEN_ANGLE;
		winkel = winkel % (2.0 * Math.PI);
		if (winkel < 0) {
			winkel += 2.0 * Math.PI;
		}
		return winkel;
	}

	/**
	 * @return die index-te Primzahl ab wert (index 0 = die erste Primzahl >= wert).
	 * Verschiedene index-Werte ergeben verschiedene, teilerfremde Perioden, so dass
	 * Animationen nicht gleichzeitig laufen.
	 */
	public int getPrimeNumber(int wert, int index) {
		int kandidat = (wert < 2) ? 2 : wert;
		int gefunden = 0;
		while (true) {
			if (isPrime(kandidat)) {
				if (gefunden == index) {
					return kandidat;
				}
				gefunden++;
			}
			kandidat++;
		}
	}

	private boolean isPrime(int zahl) {
		if (zahl < 2) {
			return false;
		}
		if (zahl % 2 == 0) {
			return zahl == 2;
		}
		for (int teiler = 3; (long) teiler * teiler <= zahl; teiler += 2) {
			if (zahl % teiler == 0) {
				return false;
			}
		}
		return true;
	}
}
