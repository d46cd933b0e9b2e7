/*
 * Turns the parent's text cell into a blue, underlined link. Tapping it builds a link controller
 * from the current controller's name and the field's linkID and title, then either shows it as a
 * dialog or runs its link action directly.
 */
package zaltenix.iasst.t1.view.cell;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import zaltenix.iasst.t1.controller.T1Controller;
import zaltenix.iasst.t1.controller.T1LinkDialogController;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.view.IT1CellView;

public class T1LinkTextViewCellView extends T1TextViewCellView {

	@Override
	public View CreateView(final T1FieldModel fm, final IT1CellView cellView) {

		textView = (TextView) super.CreateView(fm, cellView);
		textView.setTextColor(Color.BLUE);
		textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				T1LinkDialogController link = new T1LinkDialogController(
						T1Controller.name, fm.linkID, fm.title);
				// Copies the mobile layout model from the current controller onto the new
				// controller, so the linked view uses the same layout.
				link.model.mobileLayoutModel = T1Controller.current.model.mobileLayoutModel;
				
				// When linkDialog is set the view is shown before Init runs; otherwise no view is
				// shown and only ShowLinkAction is called.
				if(fm.linkDialog){
					link.ShowView();
					link.Init();
				}
				else
					link.ShowLinkAction();
			}
		});

		return textView;
	}
}
