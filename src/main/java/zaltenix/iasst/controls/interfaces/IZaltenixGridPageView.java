/*
 * Click callback receiving a string task ID, same shape as IZaltenixTabView.
 */
package zaltenix.iasst.controls.interfaces;

public  interface IZaltenixGridPageView{
		 void OnClick(String taskID);
}
