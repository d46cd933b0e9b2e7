/*
 * Bridges script calls from a template page to list controls owned by a DynamicForm. Most exposed
 * methods resolve the control by its template id through GetView, do nothing when that returns
 * null, and forward the call to the ZaltenixBaseListView, usually inside a Runnable posted to
 * Html.activity's UI thread. The callback setters (item click, item view creation, pull-down
 * refresh, more button) register listeners that call back into the form's RunTask with the given
 * task id. SetGetView works with GetCreateViewJS: tagged child views of each built item are
 * registered in dynamicForm.views under generated ids and described to the script as a JS array
 * literal.
 */
package zaltenix.iasst.dynamic.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ConcurrentModificationException;
import java.util.Random;

import zaltenix.iasst.controls.interfaces.IZaltenixListViewGetView;
import zaltenix.iasst.controls.views.ZaltenixBaseListView;
import zaltenix.iasst.controls.views.ZaltenixTabView;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.Html;

public class ZaltenixListView
{
	private DynamicForm dynamicForm;
	/**
	 * Holds this instance so the anonymous listeners below can reach dynamicForm through it.
	 */
	private final ZaltenixListView self;
	public ZaltenixListView(final DynamicForm df)
	{
		dynamicForm=df;
		self=this;
	}
	
	@JavascriptInterface
	/**
	 * 注入javascript接口，向ListView添加数据
	 * @param name 数据键
	 * @param value 数据值
	 * @param addFirst 是否向内部适配器的数据头部添加，或者添加到尾部
	 * @param tempID 本控件在当前模版中的id
	 */
	public void AddData(final String[] name,final String[] value,final boolean addFirst,String tempID)
	{
		// GetView yields null both when the form has no view for tempID and when its lookup throws
		// ConcurrentModificationException, so the call is then silently dropped.
		final ZaltenixBaseListView<?> lv=GetView(tempID);
		if(lv!=null)
		{
			// Script bridge methods are called on a WebView background thread, so the adapter
			// change is posted to the UI thread and this method returns before the data is
			// actually added.
			Html.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					lv.AddData(name, value, addFirst);
				}
			});
		}
	}
	
	@JavascriptInterface
	/**
	 * 注入javascript接口，向ListView添加数据指定的位置
	 * @param name 数据键
	 * @param value 数据值
	 * @param index 索引
	 * @param tempID 本控件在当前模版中的id
	 */
	public void AddDataByIndex(final String[] name,final String[] value,final int index,String tempID)
	{
		final ZaltenixBaseListView<?> lv=GetView(tempID);
		if(lv!=null)
		{
			Html.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					lv.AddDataByIndex(name, value, index);
				}
			});
		}
	}
	
	@JavascriptInterface
	/**
	 * 注入javascript接口，修改ListView数据指定的位置的数据
	 * @param index 索引
	 * @param name 数据键
	 * @param value 数据值
	 * @param tempID 本控件在当前模版中的id
	 */
	public void UpdateData(final int index,final String[] name,final String[] value,String tempID)
	{
		final ZaltenixBaseListView<?> lv=GetView(tempID);
		if(lv!=null)
		{
			Html.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					lv.UpdateData(index, name, value);
				}
			});
		}
	}
	
	@JavascriptInterface
	/**
	 * 注入javascript接口，修改ListView数据指定的位置的数据
	 * @param index 索引
	 * @param name 数据键
	 * @param value 数据值
	 * @param tempID 本控件在当前模版中的id
	 */
	public void UpdateOneData(final int index,final String name,final String value,String tempID)
	{
		final ZaltenixBaseListView<?> lv=GetView(tempID);
		if(lv!=null)
		{
			Html.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					lv.UpdateOneData(index, name, value);
				}
			});
		}
	}

	@JavascriptInterface
	/**
	 * 注入javascript接口，绑定ListView的数据
	 * @param viewid 绑定数据的id
	 * @param taskID 任务id
	 * @param tempID 本控件在当前模版中的id
	 */
	public void Binding(final String viewid,final String taskID,String tempID)
	{
		final ZaltenixBaseListView<?> lv=GetView(tempID);
		if(lv!=null)
		{
			Html.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					lv.Binding(viewid, taskID);
				}
			});
		}
	}
	
	@JavascriptInterface
	/**
	 * 注入javascript接口，点击Item时由当前模版内部执行某个函数
	 * @param taskID 任务id
	 */
	public void SetItemClick(final String taskID,String tempID)
	{
		final ZaltenixBaseListView<?> lv=GetView(tempID);
		if(lv!=null)
		{
			Html.activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Setting a listener replaces any earlier one, so only the last registered
					// task runs on click; the adapter row id is passed as the task argument, e.g.
					// id 7 becomes "7".
					lv.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@SuppressLint("NewApi")
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id)
						{
							self.dynamicForm.RunTask(taskID,String.valueOf(id));
						}
					});
				}
			});
		}
	}

	/**
	 * A StateListDrawable holding only a pressed state, so the color is drawn only while the item
	 * is pressed and nothing is drawn in any other state.
	 */
	public Drawable getSelectorDrawable(int color)
	{
		ColorDrawable cdPressed = new ColorDrawable(color);
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, cdPressed);
		return sld;
	}
	
	@JavascriptInterface
	/**
	 * 注入javascript接口，生成Item视图时由当前模版内部执行某个函数
	 * @param taskID 任务id
	 * @param tempID 本控件在当前模版中的id
	 */
	public void SetGetView(final String taskID,String tempID)
	{
		final ZaltenixBaseListView<?> lv=GetView(tempID);
		if(lv!=null)
		{
			// Assigned on the calling thread without posting; the callback receives an item's root
			// view and its index.
			lv.getView=new IZaltenixListViewGetView()
			{
				
				@Override
				public void GetView(View view,int index)
				{
					// The item root must be a ViewGroup, since GetCreateViewJS walks its children.
					ViewGroup vg=(ViewGroup)view;
					// A fresh random suffix per built item keeps the ids registered for this
					// item's views apart from those of other items that share the same tags.
					int viewIndex= new Random().nextInt();
					String js=GetCreateViewJS(vg,viewIndex);
					if(js.length()>0)
					{
						// Strips the trailing comma and wraps the entries, e.g. children tagged
						// title and icon with suffix 5 give
						// [{name:'title',id:'title5'},{name:'icon',id:'icon5'}].
						js="["+js.substring(0,js.length()-1)+"]";
						// The task argument is the creation call followed by the item index, e.g.
						// "Element.CreateDynamicElement([...]), 3"; items without any tagged child
						// trigger no task.
						self.dynamicForm.RunTask(taskID,"Element.CreateDynamicElement("+js+"), "+index);
					}
				}
			};
		}
	}
	
	
	/**
	 * Depth-first walk over all descendants: each view with a tag adds one comma-terminated entry
	 * and is stored in dynamicForm.views under tag plus suffix, replacing any entry with that key.
	 * A tagged ViewGroup is both listed and searched further.
	 */
	public String GetCreateViewJS(ViewGroup vg,int index)
	{
		String js="";
		for (int i = 0; i < vg.getChildCount(); i++)
		{
			View v=vg.getChildAt(i);
			if(v.getTag()!=null)
			{
				String id=v.getTag().toString();
				js+="{name:'"+id+"',id:'"+id+index+"'},";
				self.dynamicForm.views.put(id+index, v);
			}
			if(v instanceof ViewGroup)
			{
				js+=GetCreateViewJS((ViewGroup)v,index);
			}
		}
		return js;
	}

	@JavascriptInterface
	/**
	 * 注入javascript接口，去除Item之间的分割线
	 * @param tempID 本控件在当前模版中的id
	 */
	public void SetItemNoLine(String tempID)
	{
		final ZaltenixBaseListView<?> lv=GetView(tempID);
		if(lv!=null)
		{
			Html.activity.runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					// Only a ListView has setDividerHeight, so any other list type is left
					// unchanged.
					if(lv.listView instanceof ListView)
					{
						((ListView)lv.listView).setDividerHeight(0);
					}
				}
			});
		}
	}
	
	/**
	 * A found view is cast to ZaltenixBaseListView; a missing one gives null through the cast, and
	 * a ConcurrentModificationException from the form's lookup is also mapped to null.
	 */
	@JavascriptInterface
	public ZaltenixBaseListView<?> GetView(String tempID)
	{
		ZaltenixBaseListView<?> view;
		try
		{
			View v=dynamicForm.GetView(tempID);
			view=(ZaltenixBaseListView<?>)v;
		}
		catch (ConcurrentModificationException e)
		{
			view=null;
		}
		return view;
	}

	@JavascriptInterface
	/**
	 * 注入javascript接口，清空ListView的所有数据
	 * @param isShowLoading 是否显示正在加载
	 * @param tempID 本控件在当前模版中的id
	 */
	public void ClearData(boolean isShowLoading,String tempID)
	{
		final ZaltenixBaseListView<?> lv=GetView(tempID);
		if(lv!=null)
		{
			lv.ClearData(isShowLoading);
		}
	}


	@JavascriptInterface
	/**
	 * 注入javascript接口，TabView控件的按钮接口，目前不执行任何操作
	 * @param name 按钮显示的文字
	 * @param taskID 点击按钮执行的任务
	 * @param tempID 本控件在当前模版中的id
	 */
	public void AddTabButton(String name,String taskID,String tempID)
	{
		View v=dynamicForm.GetView(tempID);
		if(v instanceof ZaltenixTabView)
		{
			final ZaltenixTabView tabView=(ZaltenixTabView)v;
			Html.activity.runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
				}
			});
		}
	}
	
	
	@JavascriptInterface
	/**
	 * 注入javascript接口，删除一些列数据
	 * @param index 数据索引
	 * @param tempID 本控件在当前模版中的id
	 */
	public void RemoveData(final int index,String tempID)
	{
		final ZaltenixBaseListView<?> lv=GetView(tempID);
		if(lv!=null)
		{
			Html.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					lv.RemoveData(index);
				}
			});
		}
	}

	@JavascriptInterface
	/**
	 * 注入javascript接口，设置下拉刷新
	 * @param taskID 任务id
	 * @param tempID 本控件在当前模版中的id
	 */
	public void SetDropDownRefresh(final String taskID,String tempID)
	{
		final ZaltenixBaseListView<?> lv=GetView(tempID);
		if(lv!=null)
		{
			// The registered Runnable runs the task without an argument each time a pull-down
			// refresh is triggered; DropDownRefreshComplete ends the refresh state afterwards.
			lv.SetDropDownRefresh(new Runnable()
			{
				@Override
				public void run()
				{
					self.dynamicForm.RunTask(taskID);
				}
			});
		}
	}
	
	@JavascriptInterface
	/**
	 * 注入javascript接口，设置已经完成下拉刷新的数据加载
	 * @param tempID 本控件在当前模版中的id
	 */
	public void DropDownRefreshComplete(String tempID)
	{
		final ZaltenixBaseListView<?> lv=GetView(tempID);
		if(lv!=null)
		{
			Html.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					lv.OnRefreshComplete();
				}
			});
		}
	}
	
	@JavascriptInterface
	/**
	 * 注入javascript接口，在ListView的尾部添加一个按钮，主要用于下一页加载
	 * @param taskID 点击按钮执行的任务id
	 * @param tempID 本控件在当前模版中的id
	 */
	public void AddMoreButton(final String taskID,String tempID)
	{
		final ZaltenixBaseListView<?> lv=GetView(tempID);
		if(lv!=null)
		{
			Html.activity.runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					// Each press of the appended button runs the task with no argument, e.g. to
					// load the next page; HideMoreButton removes it from view again.
					lv.AddMoreButton(new Runnable()
					{
						@Override
						public void run()
						{
							self.dynamicForm.RunTask(taskID);
						}
					});
				}
			});
		}
	}
	
	@JavascriptInterface
	/**
	 * 注入javascript接口，隐藏ListView尾部的按钮
	 * @param tempID 本控件在当前模版中的id
	 */
	public void HideMoreButton(String tempID)
	{
		final ZaltenixBaseListView<?> lv=GetView(tempID);
		if(lv!=null)
		{
			Html.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					lv.HideMoreButton();
				}
			});
		}
	}
	
	@JavascriptInterface
	/**
	 * 注入javascript接口，选择最后一项
	 * @param tempID 本控件在当前模版中的id
	 */
	public void SelectLastItem(String tempID)
	{
		final ZaltenixBaseListView<?> lv=GetView(tempID);
		if(lv!=null)
		{
			Html.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					lv.SelectLastItem();
				}
			});
		}
	}
	
	@JavascriptInterface
	/**
	 * 注入javascript接口，显示内置加载圈圈
	 * @param tempID 本控件在当前模版中的id
	 */
	public void ShowLoading(String tempID)
	{
		final ZaltenixBaseListView<?> lv=GetView(tempID);
		if(lv!=null)
		{
			Html.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					lv.ShowLoading();
				}
			});
		}
	}
	

}
