/*
 * Holds an entry list, identified by its own name and its parent's name, and fetches the entry
 * creation object over HTTP through its own T1HttpDatabase. The fetch is asynchronous:
 * createObject stays null until the success callback stores the result. Failure or timeout only
 * logs a message and leaves createObject unchanged.
 */
package zaltenix.iasst.t1.model;

import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.app.T1Log;
import zaltenix.iasst.t1.database.T1HttpDatabase;
import zaltenix.iasst.t1.database.T1HttpDatabaseResult;

/*
分录列表模型
 */
public class T1EntryListModel {
    public JSONObject createObject;
    String name;
    String parentName;
    T1HttpDatabase httpDB;

    public  T1EntryListModel(String name,String parentName)
    {
        this.name=name;
        this.parentName=parentName;
        httpDB=new T1HttpDatabase();
    }



    public void GetCreateObject()
    {
        httpDB.GetEntryCreateObject(parentName, name, new BaseRunnable() {
            @Override
            public void run() {
                T1HttpDatabaseResult result = (T1HttpDatabaseResult) data;
                T1EntryListModel.this.createObject = result.result;
            }
        }, new BaseRunnable() {
            @Override
            public void run() {
                T1Log.Show("获取分录创建数据失败");
            }
        }, new BaseRunnable() {
            @Override
            public void run() {
                T1Log.Show("获取分录创建数据超时");
            }
        });
    }
}
