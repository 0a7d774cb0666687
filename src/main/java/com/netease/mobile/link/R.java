package com.netease.mobile.link;

public final class R {

    public static final class anim {
        public static final int mobile_link__login_fade_in_quick = 2130771993;
        public static final int mobile_link__login_fade_out_quick = 2130771994;

        private anim() {
        }
    }

    public static final class bool {
        public static final int mobile_link__config_landscape = 2131034117;

        private bool() {
        }
    }

    public static final class color {
        public static final int mobile_link__action_bar_background_color = 2131099758;
        public static final int mobile_link__action_bar_divider_color = 2131099759;
        public static final int mobile_link__action_bar_title_color = 2131099760;
        public static final int mobile_link__edit_text_hint_color = 2131099761;
        public static final int mobile_link__float_editor_button_text_color = 2131099762;
        public static final int mobile_link__float_editor_hint_color = 2131099763;
        public static final int mobile_link__float_editor_text_color = 2131099764;
        public static final int mobile_link__font_h1 = 2131099765;
        public static final int mobile_link__font_h10 = 2131099766;
        public static final int mobile_link__font_h11 = 2131099767;
        public static final int mobile_link__font_h12 = 2131099768;
        public static final int mobile_link__font_h13 = 2131099769;
        public static final int mobile_link__font_h14 = 2131099770;
        public static final int mobile_link__font_h15 = 2131099771;
        public static final int mobile_link__font_h16 = 2131099772;
        public static final int mobile_link__font_h17 = 2131099773;
        public static final int mobile_link__font_h2 = 2131099774;
        public static final int mobile_link__font_h3 = 2131099775;
        public static final int mobile_link__font_h4 = 2131099776;
        public static final int mobile_link__font_h5 = 2131099777;
        public static final int mobile_link__font_h6 = 2131099778;
        public static final int mobile_link__font_h7 = 2131099779;
        public static final int mobile_link__font_h8 = 2131099780;
        public static final int mobile_link__font_h9 = 2131099781;

        private color() {
        }
    }

    public static final class dimen {
        public static final int mobile_link__border_0_5 = 2131165343;
        public static final int mobile_link__border_1_5 = 2131165344;
        public static final int mobile_link__btn_02_height = 2131165345;
        public static final int mobile_link__btn_02_width = 2131165346;
        public static final int mobile_link__btn_03_height = 2131165347;
        public static final int mobile_link__btn_03_width = 2131165348;
        public static final int mobile_link__btn_height = 2131165349;
        public static final int mobile_link__btn_width = 2131165350;
        public static final int mobile_link__checkbox_selected = 2131165351;
        public static final int mobile_link__checkbox_unselected = 2131165352;
        public static final int mobile_link__country_zone_list_item_height = 2131165353;
        public static final int mobile_link__country_zone_list_item_width = 2131165354;
        public static final int mobile_link__country_zone_list_width = 2131165355;
        public static final int mobile_link__dialog_max_text_height = 2131165356;
        public static final int mobile_link__dialog_min_text_height = 2131165357;
        public static final int mobile_link__dialog_width = 2131165358;
        public static final int mobile_link__editor_input_mobile_height = 2131165359;
        public static final int mobile_link__editor_input_mobile_width = 2131165360;
        public static final int mobile_link__float_editor_button_text_size = 2131165361;
        public static final int mobile_link__float_editor_delete_icon = 2131165362;
        public static final int mobile_link__float_editor_in_frame_height = 2131165363;
        public static final int mobile_link__float_editor_out_frame_height = 2131165364;
        public static final int mobile_link__float_editor_selector_height = 2131165365;
        public static final int mobile_link__float_editor_text_size = 2131165366;
        public static final int mobile_link__font_h1 = 2131165367;
        public static final int mobile_link__font_h10 = 2131165368;
        public static final int mobile_link__font_h11 = 2131165369;
        public static final int mobile_link__font_h12 = 2131165370;
        public static final int mobile_link__font_h13 = 2131165371;
        public static final int mobile_link__font_h14 = 2131165372;
        public static final int mobile_link__font_h15 = 2131165373;
        public static final int mobile_link__font_h17 = 2131165374;
        public static final int mobile_link__font_h2 = 2131165375;
        public static final int mobile_link__font_h3 = 2131165376;
        public static final int mobile_link__font_h4 = 2131165377;
        public static final int mobile_link__font_h5 = 2131165378;
        public static final int mobile_link__font_h6 = 2131165379;
        public static final int mobile_link__font_h7 = 2131165380;
        public static final int mobile_link__font_h8 = 2131165381;
        public static final int mobile_link__font_h9 = 2131165382;
        public static final int mobile_link__get_captcha_width = 2131165383;
        public static final int mobile_link__icon_back = 2131165384;
        public static final int mobile_link__icon_close = 2131165385;
        public static final int mobile_link__icon_delete = 2131165386;
        public static final int mobile_link__icon_link = 2131165387;
        public static final int mobile_link__icon_link_success = 2131165388;
        public static final int mobile_link__icon_list_phone = 2131165389;
        public static final int mobile_link__input_history_phone_edittext_margin_top = 2131165390;
        public static final int mobile_link__layout_inner_bottom_margin = 2131165391;
        public static final int mobile_link__layout_inner_height = 2131165392;
        public static final int mobile_link__layout_inner_left_right_margin = 2131165393;
        public static final int mobile_link__layout_inner_width = 2131165394;
        public static final int mobile_link__popup_country_zone_list_item_height = 2131165395;
        public static final int mobile_link__size_1 = 2131165396;
        public static final int mobile_link__size_15 = 2131165397;
        public static final int mobile_link__size_17 = 2131165398;
        public static final int mobile_link__size_21 = 2131165399;
        public static final int mobile_link__size_48 = 2131165400;
        public static final int mobile_link__skip_margin_top = 2131165401;
        public static final int mobile_link__space_0 = 2131165402;
        public static final int mobile_link__space_10 = 2131165403;
        public static final int mobile_link__space_12 = 2131165404;
        public static final int mobile_link__space_15 = 2131165405;
        public static final int mobile_link__space_2 = 2131165406;
        public static final int mobile_link__space_20 = 2131165407;
        public static final int mobile_link__space_25 = 2131165408;
        public static final int mobile_link__space_3 = 2131165409;
        public static final int mobile_link__space_30 = 2131165410;
        public static final int mobile_link__space_35 = 2131165411;
        public static final int mobile_link__space_40 = 2131165412;
        public static final int mobile_link__space_5 = 2131165413;
        public static final int mobile_link__space_6 = 2131165414;
        public static final int mobile_link__space_60 = 2131165415;
        public static final int mobile_link__space_7_5 = 2131165416;
        public static final int mobile_link__space_8 = 2131165417;
        public static final int mobile_link__space_negative_10 = 2131165418;
        public static final int mobile_link__tb_related_login_switch_width = 2131165419;
        public static final int mobile_link__toast_max_width = 2131165420;
        public static final int mobile_link__tv_related_login_switch_height = 2131165421;
        public static final int mobile_link__tv_skip_height = 2131165422;
        public static final int mobile_link__tv_skip_width = 2131165423;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int mobile_link__action_bar_background = 2131230926;
        public static final int mobile_link__btn_01 = 2131230927;
        public static final int mobile_link__btn_02 = 2131230928;
        public static final int mobile_link__btn_03 = 2131230929;
        public static final int mobile_link__btn_04 = 2131230930;
        public static final int mobile_link__btn_skip = 2131230931;
        public static final int mobile_link__checkbox = 2131230932;
        public static final int mobile_link__icon_back = 2131230933;
        public static final int mobile_link__icon_close = 2131230934;
        public static final int mobile_link__icon_delete = 2131230935;
        public static final int mobile_link__icon_delete_02 = 2131230936;
        public static final int mobile_link__icon_list_phone = 2131230937;
        public static final int mobile_link__icon_nav_back = 2131230938;
        public static final int mobile_link__icon_nav_close = 2131230939;
        public static final int mobile_link__pic_phonelist = 2131230940;
        public static final int mobile_link__related_login_switch = 2131230941;
        public static final int mobile_link__icon_nav_back_normal = 2131230942;
        public static final int mobile_link__icon_nav_back_pressed = 2131230943;
        public static final int mobile_link__icon_nav_close_normal = 2131230944;
        public static final int mobile_link__icon_nav_close_pressed = 2131230945;
        public static final int mobile_link__img_btn_01_normal = 2131230946;
        public static final int mobile_link__img_btn_01_pressed = 2131230947;
        public static final int mobile_link__img_btn_02_normal = 2131230948;
        public static final int mobile_link__img_btn_02_pressed = 2131230949;
        public static final int mobile_link__img_btn_03_normal = 2131230950;
        public static final int mobile_link__img_btn_03_pressed = 2131230951;
        public static final int mobile_link__img_btn_04_normal = 2131230952;
        public static final int mobile_link__img_btn_04_pressed = 2131230953;
        public static final int mobile_link__img_btn_skip_normal = 2131230954;
        public static final int mobile_link__img_btn_skip_pressed = 2131230955;
        public static final int mobile_link__img_checkbox_selected_normal = 2131230956;
        public static final int mobile_link__img_checkbox_selected_pressed = 2131230957;
        public static final int mobile_link__img_checkbox_unselected_normal = 2131230958;
        public static final int mobile_link__img_checkbox_unselected_pressed = 2131230959;
        public static final int mobile_link__img_icon_account_security = 2131230960;
        public static final int mobile_link__img_icon_back_normal = 2131230961;
        public static final int mobile_link__img_icon_back_pressed = 2131230962;
        public static final int mobile_link__img_icon_close_normal = 2131230963;
        public static final int mobile_link__img_icon_close_pressed = 2131230964;
        public static final int mobile_link__img_icon_delete_02_normal = 2131230965;
        public static final int mobile_link__img_icon_delete_02_pressed = 2131230966;
        public static final int mobile_link__img_icon_delete_normal = 2131230967;
        public static final int mobile_link__img_icon_delete_pressed = 2131230968;
        public static final int mobile_link__img_icon_link = 2131230969;
        public static final int mobile_link__img_icon_link_success = 2131230970;
        public static final int mobile_link__img_icon_list_phone_normal = 2131230971;
        public static final int mobile_link__img_icon_list_phone_pressed = 2131230972;
        public static final int mobile_link__img_icon_slider = 2131230973;
        public static final int mobile_link__img_icon_switch_off = 2131230974;
        public static final int mobile_link__img_icon_switch_on = 2131230975;
        public static final int mobile_link__img_line_01 = 2131230976;
        public static final int mobile_link__img_line_02 = 2131230977;
        public static final int mobile_link__img_pic_bg = 2131230978;
        public static final int mobile_link__img_pic_bg_toast = 2131230979;
        public static final int mobile_link__img_pic_inputbox = 2131230980;
        public static final int mobile_link__img_pic_popup_bg = 2131230981;
        public static final int mobile_link__img_keyboard_inputbox = 2131230982;
        public static final int mobile_link__img_pic_phonelist = 2131230983;
        public static final int mobile_link__img_pic_phonelist_pressed = 2131230984;

        private drawable() {
        }
    }

    public static final class id {
        public static final int netease_mpay_oversea__loading = 2131296583;
        public static final int mobile_link__actionbar = 2131296554;
        public static final int btn_mobile_link__cancel = 2131296540;
        public static final int btn_mobile_link__confirm = 2131296541;
        public static final int btn_mobile_link__link_phone = 2131296542;
        public static final int btn_mobile_link__need_verify_hint = 2131296543;
        public static final int btn_mobile_link__others = 2131296544;
        public static final int fl_mobile_link__content = 2131296545;
        public static final int fl_mobile_link__fragment_content = 2131296546;
        public static final int iv_mobile_link__back = 2131296547;
        public static final int iv_mobile_link__close = 2131296548;
        public static final int ll_mobile_link__checkbox_area = 2131296549;
        public static final int ll_mobile_link__phone_box = 2131296550;
        public static final int ll_mobile_link__related_login = 2131296551;
        public static final int ll_mobile_link__sms_box = 2131296552;
        public static final int mobile_link__action_home = 2131296553;
        public static final int mobile_link__alert_footer = 2131296555;
        public static final int mobile_link__alert_message = 2131296556;
        public static final int mobile_link__alert_selector = 2131296557;
        public static final int mobile_link__btn_divider = 2131296558;
        public static final int mobile_link__cancel = 2131296559;
        public static final int mobile_link__checkbox = 2131296560;
        public static final int mobile_link__confirm = 2131296561;
        public static final int mobile_link__content = 2131296562;
        public static final int mobile_link__delete = 2131296563;
        public static final int mobile_link__get_sms = 2131296564;
        public static final int mobile_link__input_button = 2131296565;
        public static final int mobile_link__input_delete = 2131296566;
        public static final int mobile_link__input_editor = 2131296567;
        public static final int mobile_link__input_window = 2131296568;
        public static final int mobile_link__mobile_area_zone = 2131296569;
        public static final int mobile_link__mobile_area_zone_selector = 2131296570;
        public static final int mobile_link__mobile_international_area_zone = 2131296571;
        public static final int mobile_link__mobile_zone_list = 2131296572;
        public static final int mobile_link__phone = 2131296573;
        public static final int mobile_link__phone_zone_country = 2131296574;
        public static final int mobile_link__phone_zone_number = 2131296575;
        public static final int mobile_link__protocol = 2131296576;
        public static final int mobile_link__show_area_zone_view = 2131296577;
        public static final int mobile_link__sms = 2131296578;
        public static final int mobile_link__title = 2131296579;
        public static final int mobile_link__toast_text = 2131296580;
        public static final int mobile_link__web = 2131296581;
        public static final int mobile_link__zone_view_placeholder = 2131296582;
        public static final int netease_mpay_oversea__toast_root = 2131296584;
        public static final int tb_mobile_link__related_login_switch = 2131296585;
        public static final int tv_mobile_link__current_phone = 2131296586;
        public static final int tv_mobile_link__has_mobile_disabled = 2131296587;
        public static final int tv_mobile_link__hint = 2131296588;
        public static final int tv_mobile_link__history_phone = 2131296589;
        public static final int tv_mobile_link__msg = 2131296590;
        public static final int tv_mobile_link__phone_tip = 2131296591;
        public static final int tv_mobile_link__related_login_guide_hint = 2131296592;
        public static final int tv_mobile_link__skip = 2131296593;
        public static final int tv_mobile_link__title = 2131296594;

        private id() {
        }
    }

    public static final class layout {
        public static final int mobile_link__activity = 2131427392;
        public static final int mobile_link__alerter = 2131427393;
        public static final int mobile_link__current_phone = 2131427394;
        public static final int mobile_link__current_phone_update = 2131427395;
        public static final int mobile_link__current_phone_update_related_login = 2131427396;
        public static final int mobile_link__float_editor = 2131427397;
        public static final int mobile_link__fragment_layout = 2131427398;
        public static final int mobile_link__history_phone_link = 2131427399;
        public static final int mobile_link__input_current_phone = 2131427400;
        public static final int mobile_link__input_history_phone = 2131427401;
        public static final int mobile_link__input_phone_sms = 2131427402;
        public static final int mobile_link__input_phone_sms_related_login = 2131427403;
        public static final int mobile_link__input_sms = 2131427404;
        public static final int mobile_link__input_sms_update_all = 2131427405;
        public static final int mobile_link__link_phone_success = 2131427406;
        public static final int mobile_link__loading = 2131427407;
        public static final int mobile_link__login_guide_related_login = 2131427408;
        public static final int mobile_link__mobile_editor = 2131427409;
        public static final int mobile_link__noinput_history_phone = 2131427410;
        public static final int mobile_link__phone_verify = 2131427411;
        public static final int mobile_link__phone_verify_related_login = 2131427412;
        public static final int mobile_link__popup_country_zone_list = 2131427413;
        public static final int mobile_link__popup_country_zone_list_item = 2131427414;
        public static final int mobile_link__role_upgrade_verify = 2131427415;
        public static final int mobile_link__sms_editor = 2131427416;
        public static final int mobile_link__toast = 2131427417;
        public static final int mobile_link__warn_view = 2131427418;
        public static final int mobile_link__web_page = 2131427419;
        public static final int mobile_link__yd_phone = 2131427420;
        public static final int mobile_link__yd_phone_related_login = 2131427421;

        private layout() {
        }
    }

    public static final class string {
        public static final int mobile_link__cancel = 2131492962;
        public static final int mobile_link__change_mobile = 2131492963;
        public static final int mobile_link__click_to_enable = 2131492964;
        public static final int mobile_link__click_to_skip = 2131492965;
        public static final int mobile_link__confirm = 2131492966;
        public static final int mobile_link__current_linked_is = 2131492967;
        public static final int mobile_link__current_linked_phone = 2131492968;
        public static final int mobile_link__current_linked_phone_is = 2131492969;
        public static final int mobile_link__current_phone_is = 2131492970;
        public static final int mobile_link__enter_game = 2131492971;
        public static final int mobile_link__error_phone_null = 2131492972;
        public static final int mobile_link__error_protocol_unchecked = 2131492973;
        public static final int mobile_link__error_server = 2131492974;
        public static final int mobile_link__error_sms_null = 2131492975;
        public static final int mobile_link__friendly_tip = 2131492976;
        public static final int mobile_link__get_captcha = 2131492977;
        public static final int mobile_link__has_mobile_disabled = 2131492978;
        public static final int mobile_link__history_phone_is = 2131492979;
        public static final int mobile_link__input_current_phone_hint = 2131492980;
        public static final int mobile_link__input_old_phone_hint = 2131492981;
        public static final int mobile_link__input_phone_hint = 2131492982;
        public static final int mobile_link__input_sms_hint = 2131492983;
        public static final int mobile_link__link_history_phone_tip = 2131492984;
        public static final int mobile_link__link_history_phone_tip2 = 2131492985;
        public static final int mobile_link__link_local_phone = 2131492986;
        public static final int mobile_link__link_other_phone = 2131492987;
        public static final int mobile_link__link_phone = 2131492988;
        public static final int mobile_link__link_phone_success_tip = 2131492989;
        public static final int mobile_link__local_phone_is = 2131492990;
        public static final int mobile_link__next = 2131492991;
        public static final int mobile_link__not_update = 2131492992;
        public static final int mobile_link__ok = 2131492993;
        public static final int mobile_link__phone_auto_link_phone = 2131492994;
        public static final int mobile_link__read_and_agree = 2131492995;
        public static final int mobile_link__related_login = 2131492996;
        public static final int mobile_link__related_login_guide_login_hint = 2131492997;
        public static final int mobile_link__related_login_guide_mobile_hint = 2131492998;
        public static final int mobile_link__related_login_guide_mobile_hint2 = 2131492999;
        public static final int mobile_link__return_game = 2131493000;
        public static final int mobile_link__role_upgrade_confirm_tip = 2131493001;
        public static final int mobile_link__role_upgrade_go_verify = 2131493002;
        public static final int mobile_link__role_upgrade_link_new_hint = 2131493003;
        public static final int mobile_link__role_upgrade_need_verify_hint = 2131493004;
        public static final int mobile_link__send_again = 2131493005;
        public static final int mobile_link__skip = 2131493006;
        public static final int mobile_link__sms_verify = 2131493007;
        public static final int mobile_link__unified_update_phone_sms_tip = 2131493008;
        public static final int mobile_link__unified_update_phone_tip = 2131493009;
        public static final int mobile_link__update = 2131493010;
        public static final int mobile_link__update_phone = 2131493011;
        public static final int mobile_link__use_mobile_to_login = 2131493012;
        public static final int mobile_link__verify_history_phone_tip = 2131493013;

        private string() {
        }
    }

    public static final class style {
        public static final int MobileLink = 2131558773;
        public static final int MobileLink_ActivityDialog = 2131558774;
        public static final int MobileLink_AlerterDialog = 2131558775;
        public static final int MobileLink_CountryZoneDropList = 2131558776;
        public static final int MobileLink_CountryZoneDropListItem = 2131558777;
        public static final int MobileLink_EditorFrame = 2131558778;
        public static final int MobileLink_EditorFrame_InputMobile = 2131558779;
        public static final int MobileLink_EditorInput = 2131558780;
        public static final int MobileLink_EditorInput_FloatInput = 2131558781;
        public static final int MobileLink_EditorInput_InputMobile = 2131558782;
        public static final int MobileLink_EditorInput_InputSms = 2131558783;
        public static final int MobileLink_FadeAnimation = 2131558784;
        public static final int MobileLink_FloatEditor = 2131558785;
        public static final int MobileLink_FloatEditorSelector = 2131558786;
        public static final int MobileLink_FontTheme = 2131558787;
        public static final int MobileLink_FontTheme_H1 = 2131558788;
        public static final int MobileLink_FontTheme_H10 = 2131558789;
        public static final int MobileLink_FontTheme_H11 = 2131558790;
        public static final int MobileLink_FontTheme_H12 = 2131558791;
        public static final int MobileLink_FontTheme_H13 = 2131558792;
        public static final int MobileLink_FontTheme_H14 = 2131558793;
        public static final int MobileLink_FontTheme_H15 = 2131558794;
        public static final int MobileLink_FontTheme_H17 = 2131558795;
        public static final int MobileLink_FontTheme_H2 = 2131558796;
        public static final int MobileLink_FontTheme_H3 = 2131558797;
        public static final int MobileLink_FontTheme_H4 = 2131558798;
        public static final int MobileLink_FontTheme_H5 = 2131558799;
        public static final int MobileLink_FontTheme_H6 = 2131558800;
        public static final int MobileLink_FontTheme_H7 = 2131558801;
        public static final int MobileLink_FontTheme_H8 = 2131558802;
        public static final int MobileLink_FontTheme_H9 = 2131558803;
        public static final int MobileLink_Layout = 2131558804;
        public static final int MobileLink_Layout_Inner = 2131558805;
        public static final int MobileLink_Layout_Outer = 2131558806;

        private style() {
        }
    }

    private R() {
    }
}
