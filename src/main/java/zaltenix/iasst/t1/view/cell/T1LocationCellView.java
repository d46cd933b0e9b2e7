/*
 * Implements a location cell: it creates a TextView as the cell content, shows a map icon on the
 * parent cell, and on a tap of the cell asks SystemInfo.GetLocation for an address, which it
 * writes into the text. When the field wants change events and the cell has a change runnable,
 * text edits run that runnable. SetValue raises isSetting around its own setText so that loading a
 * value is not reported as a change. The located address counts as a change because it is not
 * written inside SetValue.
 */
package zaltenix.iasst.t1.view.cell;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.model.T1ValueModel;
import zaltenix.iasst.t1.view.IT1CellView;

public class T1LocationCellView implements IT1CellContentView {

	TextView textView;
	T1FieldModel field;
	/**
	 * Set only while SetValue writes the text; the watcher checks it to skip the change callback
	 * for loaded values.
	 */
	boolean isSetting;

	@Override
	public View CreateView(final T1FieldModel fm, final IT1CellView cellView) {
		field = fm;

		textView = (TextView) SystemInfo.inflater.inflate(R.layout.textview,
				null);

		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		View parentView = cellView.GetCellView();

		parentView.findViewById(R.id.createViewFirstTabViewCellImageMainView)
				.setVisibility(View.VISIBLE);
		((ImageView) parentView
				.findViewById(R.id.createViewFirstTabViewCellImageView))
				.setImageResource(R.drawable.map);

		parentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				SystemInfo.GetLocation(new BaseRunnable() {

					@Override
					public void run() {
						// The location result arrives in the runnable's data field; this setText
						// also fires the watcher below.
						String address = data.toString();
						textView.setText(address);
					}
				});
			}
		});

		// The watcher is added only when both conditions hold at creation; otherwise text changes
		// notify nothing.
		if (fm.changeEvent && cellView.GetChangeRun() != null)
			textView.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (isSetting == false)
						cellView.GetChangeRun().run();
				}
			});

		return textView;
	}

	@Override
	public T1ValueModel GetValue() {

		String text = textView.getText().toString();
		// The displayed text is passed as both constructor arguments of the value.
		return new T1ValueModel(text, text);
	}

	@Override
	public void SetValue(T1ValueModel vm) {
		isSetting = true;
		textView.setText(vm.text);
		isSetting = false;
	}

	@Override
	public String CheckData() {
		// An empty string means valid; only a required field with no located address gets a
		// message.
		return field.required && textView.getText().length() == 0 ? "请定位" : "";
	}

}
