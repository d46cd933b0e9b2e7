/*
 * Callback interface whose one method receives a path, an MD5 string and an integer size.
 */
package zaltenix.iasst.device.interfaces;

public interface IFileUtils {
	public void GetPath(String path,String md5,int size);
}
