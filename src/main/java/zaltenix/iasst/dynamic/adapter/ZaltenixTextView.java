/*
 * Exposes text controls of a DynamicForm to page script: setters for line count, HTML content,
 * input type and password masking, a text getter, keyboard closing and value-change callbacks.
 * Each method finds the view by template id with dynamicForm.GetView and acts only when it has the
 * expected type. View changes in SetLines, SetInnerHtml, SetInputType and SetPassword are posted
 * to Html.activity's UI thread, while GetValue, CloseInput and SetValueChanged act on the calling
 * thread. Value-change callbacks pass the new text to RunTask as a single-quoted script string
 * built with escapeJs.
 */
package zaltenix.iasst.dynamic.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;

import zaltenix.iasst.controls.interfaces.ILocalDatabase;
import zaltenix.iasst.controls.interfaces.IZaltenixEditTextValueChanged;
import zaltenix.iasst.controls.views.ZaltenixDateTextView;
import zaltenix.iasst.controls.views.ZaltenixEditText;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.Html;

public class ZaltenixTextView
{
	private DynamicForm dynamicForm; // 动态解析class
	private final ZaltenixTextView self; // 当前class本身

	public ZaltenixTextView(final DynamicForm df)
	{
		dynamicForm = df;
		self = this;
	}
	

	@JavascriptInterface
	/**
	 * 为控件设置多行时的行数，此时控件为多行
	 * @param lines 想要设置的行数，也就是控件展示的最大行数
	 * @param tempID 控件在模板中的ID
	 */
	public void SetLines(final String lines, final String tempID)
	{
		View v = dynamicForm.GetView(tempID);
		if (v != null && v instanceof zaltenix.iasst.controls.views.ZaltenixTextView)
		{
			// The control shares this class's simple name, so it is referenced by its full package
			// name.
			final zaltenix.iasst.controls.views.ZaltenixTextView textView = (zaltenix.iasst.controls.views.ZaltenixTextView) v;
			Html.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					textView.setSingleLine(false);
					// A non-numeric lines value makes parseInt throw NumberFormatException inside
					// the posted Runnable, after setSingleLine(false) has already run.
					textView.setLines(Integer.parseInt(lines));
				}

			});
		}
	}

	

	@JavascriptInterface
	/**
	 * 设置控件的html内容，内容可读写本地数据库
	 * @param html 要设置的html内容
	 * @param tempID 控件在模板中的ID
	 */
	public void SetInnerHtml(final String html, final String tempID)
	{
		final View v = dynamicForm.GetView(tempID);
		if (v != null && v instanceof zaltenix.iasst.controls.views.ZaltenixTextView)
		{
			Html.activity.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// The control receives an ILocalDatabase that forwards its reads and writes to
					// LocalDatabase's static GetItem and SetItem; a JSONException from
					// SetInnerHtml is only printed.
					try
					{
						((zaltenix.iasst.controls.views.ZaltenixTextView) v)
								.SetInnerHtml(html, new ILocalDatabase() // 将本地数据库的读写交给控件
						{
							public String GetItem(String id, String key,
									String def)
							{
								return LocalDatabase.GetItem(id, key, def);
							}

							@Override
							public void SetItem(String id, String value,
									String key, String type)
							{
								LocalDatabase.SetItem(id, value, key, type);
							}
						});
					} catch (JSONException e)
					{
						e.printStackTrace();

					}
				}
			});
		}
	}

	@JavascriptInterface
	/**
	 * 获取文本框的值
	 * @param tempID 控件在模板中的ID
	 */
	public String GetValue(String tempID)
	{
		View v = dynamicForm.GetView(tempID); // 调用DynamicForm类中的方法，获取对应的视图
		if (v == null)
		{
			return "";
		}
		else if (v instanceof ZaltenixEditText && v != null)
		{
			// Checked before the generic TextView branch; both branches return
			// getText().toString(), and any other view type yields an empty string.
			return ((ZaltenixEditText) v).getText().toString();

		}
		else if (v instanceof TextView && v != null)
		{
			return ((TextView) v).getText().toString();
		}
		else
			return "";

	}
	


	@JavascriptInterface
	/**
	 * 关闭软键盘，如果是TeculEditText则执行其runnable
	 * @param tempID控件在模板中的ID
	 */
	public void CloseInput(String tempID)
	{
		View v = dynamicForm.GetView(tempID);
		if(v!=null && v instanceof TextView)
		{
			// Hides the soft keyboard through the view's window token, on the calling thread
			// rather than the UI thread.
			InputMethodManager imm = (InputMethodManager)Html.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			// After hiding the keyboard, a ZaltenixEditText also has its runnable field run on
			// this same thread.
			if(v instanceof ZaltenixEditText)
			{
				((ZaltenixEditText) v).runnable.run();
			}
		}
	}



	@JavascriptInterface
	/**
	 * 设置控件的输入类型，类似于 InputType 进行设置
	 * @param type 设置的输入类型
	 * @param tempID 控件在模板中的ID
	 */
	public void SetInputType(String type, String tempID)
	{
		final View v = dynamicForm.GetView(tempID);
		if (v != null && v instanceof TextView)
		{
			// Parsed before posting, so a non-numeric type throws NumberFormatException to the
			// script caller and nothing is posted; the number is an InputType flag value, e.g. "1"
			// for TYPE_CLASS_TEXT.
			final int inputType = Integer.parseInt(type);
			Html.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					((TextView) v).setInputType(inputType);
				}
			});
		}
	}

	

	@JavascriptInterface
	/**
	 * 让用户输入密码不可见，类似于 PassWord 进行设置
	 * @param tempID控件在模板中的ID
	 */
	public void SetPassword(String tempID)
	{
		final View v = dynamicForm.GetView(tempID);
		if (v != null && v instanceof EditText)
		{
			Html.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					((EditText) v)
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
			});
		}
	}


	
	@JavascriptInterface
	/**
	 * 设置控件的值改变后执行的任务，任务参数为改变后的值
	 * @param taskID 值改变后执行的任务id
	 * @param tempID 控件在模板中的ID
	 */
	public void SetValueChanged(final String taskID, String tempID)
	{
		View v = dynamicForm.GetView(tempID);
		// The two type checks are independent, so a view matching both types gets both listeners.
		if (v != null && v instanceof ZaltenixEditText)
		{
			((ZaltenixEditText) v)
					.SetValueChanged(new IZaltenixEditTextValueChanged()
							{

								@Override
								public void AfterTextChanged(Editable s)
								{
									android.util.Log.i("js", "AfterTextChanged");
									// The task receives the text as a quoted literal, e.g. it's
									// becomes 'it\'s'.
									self.dynamicForm.RunTask(taskID, "'"+ escapeJs(s.toString()) + "'");
								}
							});
	
		}
		
		if (v != null && v instanceof ZaltenixDateTextView)
		{
			((ZaltenixDateTextView) v)
					.SetValueChanged(new IZaltenixEditTextValueChanged()
							{

								@Override
								public void AfterTextChanged(Editable s)
								{
									self.dynamicForm.RunTask(taskID, "'"+ escapeJs(s.toString()) + "'");
								}
							});
		}
	
	}

	// 转义文本，使其可安全放入单引号的javascript字符串中
	private static String escapeJs(String text)
	{
		// Backslashes are doubled first so the backslashes added afterwards for quotes and line
		// breaks are not doubled again, e.g. a'b\c becomes a\'b\\c.
		return text.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
}
