/*
 * Callback interface that receives a Base64 string plus a picture path and a thumbnail path.
 */
package zaltenix.iasst.device.interfaces;

public interface IZaltenixCameraView {
	public void Run(String base64String,String picPath,String thumbPath);
}
