package zaltenix.iasst.t1.model;

/*
布局数据接口
 */
public interface IT1MobileLayout {
    //获取图片链接地址
    String GetImageData();

    //获取头部数据
    String GetHeadData();

    //获取内容数据
    String GetContentData();

    //获取尾部数据
    String GetFooterData();

    //是否显示选择按钮
    boolean ShowChoose();
}
