/*
 * Declares an empty class with no fields or methods yet.
 */
package melberel.scienceapps.monitoring;

public class XmlReaderAlarmCreate {
}
