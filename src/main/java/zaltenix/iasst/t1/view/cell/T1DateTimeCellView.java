/*
 * Lets the user set a date, a time, or both for a field through platform picker dialogs, and shows
 * the result as formatted text. The field type picks the mode: "Date" uses yyyy-MM-dd, "Time" uses
 * HH:mm, and any other type uses both, with a date dialog followed by a time dialog. ShowDialog
 * seeds one Calendar from the current text and hands it to the dialogs, which write the chosen
 * parts into it before a callback formats it into the text view. GetValue rebuilds value and text
 * from the displayed string, so the text view is what callers read.
 */
package zaltenix.iasst.t1.view.cell;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.model.T1ValueModel;
import zaltenix.iasst.t1.view.IT1CellView;

public class T1DateTimeCellView implements IT1CellContentView {
	T1FieldModel field;
	TextView textView;
	boolean isSetting;
	/**
	 * Both flags stay false for any type other than "Date" or "Time", which selects the combined
	 * date-and-time mode.
	 */
	boolean showDateOnly = false;
	boolean showTimeOnly = false;
	/**
	 * Created up front because GetValue writes into this object rather than making a new one.
	 */
	T1ValueModel value = new T1ValueModel();

	@Override
	public View CreateView(T1FieldModel fm, final IT1CellView cellView) {
		field = fm;
		textView = (TextView) SystemInfo.inflater.inflate(R.layout.textview,
				null);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		textView.setHint("设置" + fm.title);
		if (cellView == null)
			return textView;

		if (fm.type.equals("Date"))
			showDateOnly = true;
		else if (fm.type.equals("Time"))
			showTimeOnly = true;

		View parentView = cellView.GetCellView();
		// 获取布局对象
		RelativeLayout imageLayout = (RelativeLayout) parentView
				.findViewById(R.id.createViewFirstTabViewCellImageMainView);
		imageLayout.setVisibility(View.VISIBLE);
		imageLayout.setGravity(Gravity.CENTER);
		// 获取图片导航
		ImageView imageView = (ImageView) parentView
				.findViewById(R.id.createViewFirstTabViewCellImageView);
		imageView.setImageResource(R.drawable.nxt);
		parentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShowDialog();
			}
		});
		if (fm.changeEvent && cellView.GetChangeRun() != null) {
			textView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					if (isSetting == false)
						cellView.GetChangeRun().run();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});
		}
		return textView;
	}

	@Override
	public T1ValueModel GetValue() {
		String text = textView.getText().toString();
		// The value and the text are both the displayed string; any date and time parts set by the
		// picker callback are kept as they are.
		value.value = text;
		value.text = text;
		return value;
	}

	@Override
	public void SetValue(T1ValueModel vm) {
		isSetting = true;
		// The passed object is kept, so the next GetValue writes the displayed text into that same
		// object.
		value = vm;
		textView.setText(vm.text);
		isSetting = false;
	}

	@Override
	public String CheckData() {
		if (field.required && textView.getText().length() == 0) {
			return "请选择" + field.title;
		}
		return "";
	}
	
	public void ShowDialog(){
		// Starts at the current moment, which is what the dialogs show when the text is empty or
		// does not parse.
		final Calendar date = Calendar.getInstance();
		String format = "";
		if (showDateOnly)
			format = "yyyy-MM-dd";
		else if (showTimeOnly)
			format = "HH:mm";
		else
			format = "yyyy-MM-dd HH:mm";
		final SimpleDateFormat sdf = new SimpleDateFormat(format);
		String dateString = textView.getText().toString();
		// If the text does not match the current mode's format, the parse error is printed and the
		// Calendar keeps the current moment.
		if (dateString != null && dateString.length() > 0) {
			try {
				date.setTime(sdf.parse(dateString));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Shared by the date and time dialogs' clear buttons. It swaps in a fresh value, blanks
		// the date and time parts only in DateTime mode, and empties the text.
		final Runnable clearRunnable = new Runnable()
		{
			@Override
			public void run(){
				// 赋值时解析格式，删除时直接清除text内容
				value = new T1ValueModel();
				if(field.type.equals("DateTime"))
				{
					value.date = "";
					value.time = "";
				}
				textView.setText("");
			}
		};
		// 只设置时间
		if (showTimeOnly) {
			Runnable run = new Runnable() {
				@Override
				public void run() {
					textView.setText(sdf.format(date.getTime()));
				}
			};
			ShowTimeDialog(date, run, clearRunnable);
		}
		// 设置日期或者日期+时间
		else {
			// In date-only mode, confirming the date formats the text directly. In combined mode,
			// confirming the date opens the time dialog on the same Calendar.
			Runnable run1 = new Runnable() {
				@Override
				public void run() {
					if (showDateOnly)
						textView.setText(sdf.format(date.getTime()));
					// 先设置日期，接着设置时间
					else {
						Runnable r = new Runnable() {
							@Override
							public void run() {
								// Date and time parts are stored separately here in addition to
								// the combined text.
								value.date = new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
								value.time = new SimpleDateFormat("HH:mm").format(date.getTime());
								textView.setText(sdf.format(date.getTime()));
							}
						};
						ShowTimeDialog(date, r, clearRunnable);
					}
				}
			};
			ShowDateDialog(date, run1, clearRunnable);
		}
	}
	/**
	 * No date-set listener is passed to the dialog. The positive button copies year, month and day
	 * from the picker into the Calendar itself; both use zero-based months, so no shift is needed.
	 */
	public void ShowDateDialog(final Calendar date, final Runnable run, final Runnable clearRun) 
	{
		final DatePickerDialog dpd = new DatePickerDialog(
				SystemInfo.activity, null, date.get(Calendar.YEAR), date
						.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dpd.setButton(DatePickerDialog.BUTTON_POSITIVE,
				"确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DatePicker datePicker = dpd.getDatePicker();
						date.set(Calendar.YEAR, datePicker.getYear());
						date.set(Calendar.MONTH, datePicker.getMonth());
						date.set(Calendar.DAY_OF_MONTH, datePicker
								.getDayOfMonth());
						run.run();
					}
				});
		// The dialog is its own listener for cancel, so cancelling only closes it and leaves the
		// Calendar and text unchanged.
		dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE,
				"取消", dpd);
		dpd.setButton(DatePickerDialog.BUTTON_NEUTRAL,
				"清除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearRun.run();
					}
				});
		dpd.show();
	}

	/**
	 * tflag is 0 while the dialog is open or has been confirmed, 1 after cancel, and 2 after
	 * clear. hasSetTime marks that a time set has already been handled.
	 */
	int tflag;
	boolean hasSetTime ;
	public void ShowTimeDialog(final Calendar date, final Runnable run, final Runnable clearRun)
	{
		// Reset on every dialog because the flags are fields shared across all time dialogs from
		// this cell.
		tflag = 0;
		hasSetTime = false;
		// 回调函数，设置时间
		TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// 这个函数会响应两次
				if (!hasSetTime) {
					hasSetTime = true;
					if (tflag == 0) {
						date.set(Calendar.HOUR_OF_DAY, hourOfDay);
						date.set(Calendar.MINUTE, minute);
						run.run();
					}
				}
			}
		};
		// IS24HourView指定显示模式
		TimePickerDialog tpd = new TimePickerDialog(SystemInfo.activity,
				timeSetListener, date.get(Calendar.HOUR_OF_DAY), date
						.get(Calendar.MINUTE), true);
		// Using the dialog itself as the positive listener keeps the platform's own handling,
		// which delivers the chosen time to onTimeSet.
		tpd.setButton(DatePickerDialog.BUTTON_POSITIVE,
				"确定", tpd);
		tpd.setButton(DatePickerDialog.BUTTON_NEGATIVE,
				"取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tflag = 1;
					}
				});
		tpd.setButton(DatePickerDialog.BUTTON_NEUTRAL,
				"清除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tflag = 2;
						clearRun.run();
					}
				});
		tpd.show();
	}
}
