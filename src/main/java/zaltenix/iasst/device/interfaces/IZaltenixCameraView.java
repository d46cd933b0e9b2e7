package zaltenix.iasst.device.interfaces;

public interface IZaltenixCameraView {
	public void Run(String run,String picData,String data);
}
