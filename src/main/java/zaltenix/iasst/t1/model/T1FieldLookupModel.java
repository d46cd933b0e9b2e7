/*
 * Plain pair holding a lookup's name and sname, filled from a field's lookup array.
 */
package zaltenix.iasst.t1.model;

/*
字段查找数据模型
 */
public class T1FieldLookupModel {
    public String name;
    public String sname;
    public  T1FieldLookupModel(String name,String sname)
    {
        this.name=name;
        this.sname=sname;
    }
}
