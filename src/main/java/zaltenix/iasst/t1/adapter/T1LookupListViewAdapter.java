package zaltenix.iasst.t1.adapter;

//查找弹出列表的适配器：每行为一条查找数据（图片、标题、内容、底部文字，及该行的显示数据），多选时带勾选框
public class T1LookupListViewAdapter extends T1SimpleListViewAdapter {
}
