/*
 * Wraps one entry row for a mobile list, where a template object drives a layout model whose
 * image, head, content and footer formats are filled from the row's data object. The two-argument
 * constructor prepares a new row holding only the create object; the three-argument one marks the
 * row as update and loads data through SetDataObject, which rebuilds the layout and reads the
 * entry id and row number. Until data is set, each display getter returns an empty string.
 */
package zaltenix.iasst.t1.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.database.T1HttpDatabase;

/*
分录明细模型
 */
public class T1EntryModel implements IT1MobileLayout{

    public T1EntryModel(JSONObject templateObject,JSONObject dataObject,JSONObject createObject)
    {
        this.templateObject=templateObject;
        this.createObject=createObject;
        templateModel=new T1TemplateModel();
        templateModel.InitForEntry(templateObject);
        status="update";
        // Must come after templateObject is assigned, since SetDataObject reads the mobile layout
        // from it.
        SetDataObject(dataObject);
    }

    public T1EntryModel(JSONObject templateObject, JSONObject createObject){
        this.templateObject=templateObject;
        this.createObject=createObject;
        templateModel=new T1TemplateModel();
        templateModel.InitForEntry(templateObject);
        try {
            mobileLayoutModel=new T1MobileLayoutModel(templateObject.getJSONObject("mobile").getJSONObject("layout"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public T1TemplateModel templateModel;

    public JSONObject createObject;

    public JSONObject dataObject;

    public JSONObject templateObject;

    public String entryID;

    //行号；没有行号的行排在最前
    public String row="0";

    public T1MobileLayoutModel mobileLayoutModel;

    public String status="add";



    //设置数据对象
    public void SetDataObject(JSONObject data)
    {
        dataObject=data;
        try {
            mobileLayoutModel=new T1MobileLayoutModel(this.templateObject.getJSONObject("mobile").getJSONObject("layout"));
            // If EntryId or RowNum is absent, the JSONException is printed and the later
            // assignments are skipped, so row keeps its previous value.
            entryID=dataObject.getJSONObject("EntryId").getString("value");
            row=dataObject.getJSONObject("RowNum").getString("value");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取明细三级中使用的数据对象
    public JSONObject GetDataObject()
    {
        if(dataObject!=null)
        {
            return dataObject;
        }
        // Falls back to createObject for a row not yet given data.
        return createObject;
    }

    @Override
    public boolean ShowChoose() {
        return false;
    }


    @Override
    //获取图片链接地址
    public String GetImageData()
    {
        if(dataObject==null)
        {
            return "";
        }
        String imgFld=mobileLayoutModel.image;
        String imgID="";
        if(imgFld.length()==0)
        {
            return "";
        }
        try {
            imgID=dataObject.getJSONObject(imgFld).getString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url="";
        if(imgFld.length()>0) {
            if (imgID.length() > 0) {
                // For an image field whose value is "abc", the result is serverUrl +
                // "/api/getThumbnail?token=" + token + "&id=abc"; an empty value leaves url empty.
                url = T1HttpDatabase.serverUrl + "/api/getThumbnail?token=" + T1HttpDatabase.token + "&id=" + imgID;
            }
        }
        return url;
    }

    @Override
    //获取头部数据
    public String GetHeadData()
    {
        if(dataObject==null)
        {
            return "";
        }
        return GetFormatValue(mobileLayoutModel.headFormatString,mobileLayoutModel.headFields);
    }

    @Override
    public String GetContentData()
    {
        if(dataObject==null)
        {
            return "";
        }
        return GetFormatValue(mobileLayoutModel.contentFormatString,mobileLayoutModel.contentFields);
    }

    @Override
    public String GetFooterData()
    {
        if(dataObject==null)
        {
            return "";
        }
        return GetFormatValue(mobileLayoutModel.footerFormatString,mobileLayoutModel.footerFields);
    }

    //根据格式化规则，获取数据对象实际属性值
    public String GetFormatValue(String formatString, List<String> fields)
    {
        // Each field at index i replaces every {i} placeholder with that field's text, so format
        // "{0} - {1}" with fields whose texts are x and y gives "x - y". A field missing from the
        // data is skipped, leaving its placeholder in place.
        String value=formatString;
        for(int i=0;i<fields.size();i++)
        {
            String field=fields.get(i);
            try {
               String fvalue= dataObject.getJSONObject(field).getString("text");
                String rpString="{"+i+"}";
                value=value.replace(rpString,fvalue);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }
}
