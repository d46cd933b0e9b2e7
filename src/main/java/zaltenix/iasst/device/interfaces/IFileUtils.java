package zaltenix.iasst.device.interfaces;

public interface IFileUtils {
	public void GetPath(String run,String folder,int amr);
}
