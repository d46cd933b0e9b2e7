package zaltenix.iasst.controls.interfaces;

public interface ILocalDatabase {
	String GetItem(String type,String key,String def);
	void SetItem(String type,String key,String data,String returntype);
}
