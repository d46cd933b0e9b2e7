package zaltenix.iasst.device;

public final class R {
    public static final class color {
        public static final int contents_text=0x7f070001;
        public static final int encode_view=0x7f070002;
        public static final int help_button_view=0x7f070003;
        public static final int help_view=0x7f070004;
        public static final int possible_result_points=0x7f070005;
        public static final int result_image_border=0x7f070006;
        public static final int result_minor_text=0x7f070007;
        public static final int result_points=0x7f070008;
        public static final int result_text=0x7f070009;
        public static final int result_view=0x7f07000a;
        public static final int sbc_header_text=0x7f07000b;
        public static final int sbc_header_view=0x7f07000c;
        public static final int sbc_layout_view=0x7f07000e;
        public static final int sbc_list_item=0x7f07000d;
        public static final int sbc_page_number_text=0x7f07000f;
        public static final int sbc_snippet_text=0x7f070010;
        public static final int share_text=0x7f070011;
        public static final int share_view=0x7f070012;
        public static final int status_text=0x7f070014;
        public static final int status_view=0x7f070013;
        public static final int transparent=0x7f070000;
        public static final int viewfinder_frame=0x7f070015;
        public static final int viewfinder_laser=0x7f070016;
        public static final int viewfinder_mask=0x7f070017;
    }
    public static final class drawable {
        public static final int bg_head=0x7f02005f;
        public static final int bg_head_repeat=0x7f020060;
        public static final int btn_headbox_return=0x7f020069;
        public static final int btn_headbox_return_normal=0x7f02006a;
        public static final int btn_headbox_return_pressed=0x7f02006b;
        public static final int btn_headbox_right=0x7f02006c;
        public static final int btn_headbox_right_normal=0x7f02006d;
        public static final int btn_headbox_right_pressed=0x7f02006e;
        public static final int ic_launcher=0x7f0200a9;
        public static final int icon_return_01=0x7f02011c;
        public static final int ios_icon=0x7f020121;
        public static final int ios_icon2=0x7f020122;
        public static final int popup=0x7f02013b;
        public static final int popup_down=0x7f02013d;
        public static final int popup_middle=0x7f02013e;
        public static final int popup_side=0x7f02013f;
    }
    public static final class id {
        public static final int HeadBoxContainer=0x7f08013d;
        public static final int TwoDimensionCodeReturnButton=0x7f08013f;
        public static final int TwoDimensionCodeTitle=0x7f08013e;
        public static final int auto_focus=0x7f080000;
        public static final int decode=0x7f080001;
        public static final int decode_failed=0x7f080002;
        public static final int decode_succeeded=0x7f080003;
        public static final int encode_failed=0x7f080004;
        public static final int encode_succeeded=0x7f080005;
        public static final int launch_product_query=0x7f080006;
        public static final int mapView=0x7f08015b;
        public static final int popdown=0x7f080160;
        public static final int popinfo=0x7f08015e;
        public static final int popleft=0x7f08015d;
        public static final int popright=0x7f080161;
        public static final int preview_view=0x7f080140;
        public static final int quit=0x7f080007;
        public static final int restart_preview=0x7f080008;
        public static final int return_scan_result=0x7f080009;
        public static final int search_book_contents_failed=0x7f08000a;
        public static final int search_book_contents_succeeded=0x7f08000b;
        public static final int textcache=0x7f08015f;
        public static final int viewfinder_view=0x7f080141;
    }
    public static final class layout {
        public static final int teculbarcode=0x7f030059;
        public static final int tecullocationoverlay=0x7f030064;
        public static final int teculmappopupview=0x7f030066;
    }
    public static final class raw {
        public static final int beep=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
        public static final int dimension_content=0x7f090001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
        public static final int NHeadLeftBtn=0x7f0a0004;
        public static final int NHeadRightBtn=0x7f0a0005;
        public static final int NHeadTitle=0x7f0a0003;
        public static final int headBox=0x7f0a0002;
    }
}
