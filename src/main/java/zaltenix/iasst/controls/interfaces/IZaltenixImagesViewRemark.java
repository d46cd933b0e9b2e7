/*
 * Callback handed a remark string; GetRemarks returns nothing to its caller.
 */
package zaltenix.iasst.controls.interfaces;

public interface IZaltenixImagesViewRemark{
	void  GetRemarks(String remark);
}
