/*
 * List dialog screen with no behaviour beyond T1ListDialogView.
 */
package zaltenix.iasst.t1.view;

public class T1BillDialogView extends T1ListDialogView{
	public T1BillDialogView(String title) {
		super(title);
	}
}
