/*
 * Names of coordinate types and timing values; setLocationOption uses bd09ll as coordinate type,
 * ScanLocationTime as scan span and Tiemout as timeout.
 */
package zaltenix.iasst.device.location;

public class Constants {
    public final static String gcj02="gcj02";
    public final static String bd09ll="bd09ll";
    public final static String bd09="bd09";
    public final static String gps="gps";
    public final static int ScanLocationTime=3000;
    public final static int Tiemout=20000;
}
