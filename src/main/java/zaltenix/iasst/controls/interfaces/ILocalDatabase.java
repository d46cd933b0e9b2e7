/*
 * Contract for reading a string by table and key with a fallback default, and for storing a value
 * under a key with a type.
 */
package zaltenix.iasst.controls.interfaces;

public interface ILocalDatabase {
	String GetItem(String table,String key,String def);
	void SetItem(String table,String value,String key,String type);
}
