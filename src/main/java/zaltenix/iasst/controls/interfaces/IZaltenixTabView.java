/*
 * Click callback receiving a string task ID, same shape as IZaltenixGridPageView.
 */
package zaltenix.iasst.controls.interfaces;

public  interface IZaltenixTabView{
		 void OnClick(String taskID);
}
