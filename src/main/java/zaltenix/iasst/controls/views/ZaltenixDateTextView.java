/*
 * A tappable text view that lets the user pick a date, a time, or both through system dialogs, and
 * writes the choice back as text in the pattern held by format. ShowDialog parses dateString with
 * that pattern, or falls back to the date field, and then ShowDialog(Calendar) checks the pattern
 * to decide which dialogs to open. With both a date and a time it chains the time dialog after the
 * date dialog. The OK button of the date dialog sets the static flag before it forwards the picker
 * values, so the set listener only changes the date when OK triggered it. After the last dialog
 * the text is formatted and the optional change callback receives the editable text.
 */
package zaltenix.iasst.controls.views;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import zaltenix.iasst.controls.interfaces.IZaltenixEditTextValueChanged;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ZaltenixDateTextView extends TextView {

	
	/**
	 * Start value for the dialogs when dateString is empty. ShowDialog(Calendar) replaces it with
	 * the Calendar it is given, and the dialog listeners then change that Calendar in place.
	 */
	public Calendar date = Calendar.getInstance();// 当前日历
	/**
	 * Used both to parse dateString and to format the chosen value. It also chooses the dialogs:
	 * "yy" turns on the date dialog and "H" the time dialog, so "HH:mm" opens only the time
	 * dialog.
	 */
	public String format = "yyyy-MM-dd HH:mm:ss";
	private DatePickerDialog.OnDateSetListener dateSetListener = null;
	/**
	 * Static, so it is shared by every instance. Only the positive button of the date dialog sets
	 * it true; each ShowDateDialog call and the negative button reset it to false.
	 */
	public static boolean flag = false;
	public static boolean tflag = false;
	/**
	 * When non-empty, it is parsed with format so the dialogs open on that value instead of the
	 * date field.
	 */
	public String dateString;
	public IZaltenixEditTextValueChanged iZaltenixEditText;
	public ZaltenixDateTextView(Context context) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setEllipsize(TextUtils.TruncateAt.END);
		setSingleLine(true);
		
		// TYPE_NULL keeps the keyboard away, so a value can only come from the dialogs.
		this.setInputType(InputType.TYPE_NULL);
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowDialog();

			}
		});
	}

	public void ShowDialog() {
		// If dateString does not match format, the stack trace is printed and no dialog opens.
		if (dateString != null && dateString.length() > 0) {
			try {
				// This local Calendar shadows the field; ShowDialog(Calendar) then stores it in
				// the field.
				Calendar date = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				date.setTime(sdf.parse(dateString));
				ShowDialog(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ShowDialog(date);
		}
	}

	public void ShowDialog(Calendar date) {
		this.date = date;
		boolean showDate = format.contains("yy");
		final boolean showTimeFlag = format.contains("H");
		final ZaltenixDateTextView dateTextView = this;
		
		if (showDate) {
			// The Runnable runs once a date is confirmed. It either goes on to the time dialog or
			// formats the value right away when the pattern has no hours.
			ShowDateDialog(date, new Runnable() {

				@Override
				public void run() {
					Log.i("js", "#run.run(), showTime=" + showTimeFlag);
					if (showTimeFlag) {
						Log.i("js", "#ShowTimeDialog(date)");
						ShowTimeDialog(date);
					} else {
						SimpleDateFormat df = new SimpleDateFormat(format);
						String time = df.format(date.getTime());
						dateTextView.setText(time);
						if (iZaltenixEditText != null)
							iZaltenixEditText.AfterTextChanged(dateTextView
									.getEditableText());
					}
				}
			});
		} else {
			// A pattern with neither "yy" nor "H" opens no dialog at all.
			if (showTimeFlag) {
				ShowTimeDialog(date);
			}
		}
        
		
	}

	public void ShowDateDialog(final Calendar date, final Runnable run) {
		flag = false;
		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			
			// Each listener has its own isCall, so run executes at most once per dialog even when
			// onDateSet is called again for it.
			boolean isCall = false;
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Log.i("js", "#ShowDateDialog, onDateSet, flag=" + flag + ",isCall=" + isCall);
				if (flag) {
					date.set(Calendar.YEAR, year);
					date.set(Calendar.MONTH, monthOfYear);
					date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					if (!isCall)
						run.run();
					isCall = true;
				}
			}
		};
		
		final DatePickerDialog dpd = new DatePickerDialog(getContext(),dateSetListener,date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.get(Calendar.DAY_OF_MONTH));

		// The positive button sets flag and then calls the listener itself with the picker's
		// current year, month and day.
		dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("js", "#ShowDateDialog, onClick\u0237\ufffd\ufffd");
				flag = true;
				DatePicker datePicker = dpd.getDatePicker();
				dateSetListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			}
		});

		dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE,"取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("js", "#ShowDateDialog, onClick\u0221\ufffd\ufffd");
				// After Cancel, flag is false, so any later onDateSet for this dialog changes
				// nothing.
				flag = false;
			}
		});
		
		dpd.show();
		
	}

	public void ShowTimeDialog(Calendar date) {
		Log.i("js", "#ShowTimeDialog");
		final Calendar currentDate = date;
		final ZaltenixDateTextView dateTextView = this;
		// Opens in 24-hour mode on the calendar's hour and minute. onTimeSet writes only the hour
		// and minute into that same Calendar, so the day from the date dialog and the seconds are
		// kept.
		TimePickerDialog tpd = new TimePickerDialog(getContext(),
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						Log.i("js", "#ShowTimeDialog, onTimeSet");
						currentDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
						currentDate.set(Calendar.MINUTE, minute);

						dateTextView.date = currentDate;
						SimpleDateFormat df = new SimpleDateFormat(format);
						String time = df.format(currentDate.getTime());
						dateTextView.setText(time);
						if (iZaltenixEditText != null)
							iZaltenixEditText.AfterTextChanged(dateTextView
									.getEditableText());
					}
				}, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), true);
		tpd.show();

	}

	/**
	 * Pads each field to two digits with the "00" pattern, for example hour 9, minute 5, second 7
	 * become "09:05:07".
	 */
	public static String getFormatFullTime(Calendar c) {
		String parten = "00";
		DecimalFormat decimal = new DecimalFormat(parten);
		Calendar calendar = c;
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		return decimal.format(hour) + ":" + decimal.format(minute) + ":"
				+ decimal.format(second);
	}
	/**
	 * 获取格式化日期
	 */
	public static String getFormatDate(Calendar c) {
		// MONTH is zero-based, hence month + 1. For example MONTH 0 and day 7 give "-01-07" after
		// the year, which is not padded.
		String parten = "00";
		DecimalFormat decimal = new DecimalFormat(parten);
		Calendar calendar = c;
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return year + "-" + decimal.format(month + 1) + "-" + decimal.format(day);
	}
	
	/**
	 * The callback is called after a value is chosen from the dialogs.
	 */
	public void SetValueChanged(IZaltenixEditTextValueChanged iZaltenixEditText)
	{
		this.iZaltenixEditText = iZaltenixEditText;
	}
}
