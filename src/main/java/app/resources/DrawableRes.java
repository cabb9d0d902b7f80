/*
 * Maps each drawable resource name to a fixed int identifier, which other code reads as
 * DrawableRes.name. Some constants take their value in the declaration. The rest are blank finals
 * that the static initializer assigns once, when the class is first initialized. The two kinds
 * behave differently for readers: a final field initialized with a constant expression is a
 * compile-time constant, copied into each class that reads it, while a field set in the static
 * block is fetched from this class at run time. Values strictly increase down the list, so no two
 * names share an identifier.
 */
package app.resources;

/**
 * Final, with only static members and no other state; reading a blank-final entry triggers the
 * static initializer, while reading a literal-initialized one does not.
 */
public final class DrawableRes {
   /**
    * Blank final with no initializer: the static block must assign it exactly once, and the class
    * fails to compile if it is left unassigned or assigned twice. There it receives 2131230740,
    * one below the next entry's 2131230741.
    */
   public static final int abc_ab_share_pack_mtrl_alpha;
   /**
    * The literal initializer makes this a compile-time constant, so readers get 2131230741 built
    * in when they compile; changing the number here reaches only classes that are recompiled
    * against it.
    */
   public static final int abc_action_bar_item_background_material = 2131230741;
   public static final int abc_btn_borderless_material;
   public static final int abc_btn_check_material;
   public static final int abc_btn_check_material_anim;
   /**
    * The two frame entries take consecutive values, 2131230745 and 2131230746, although their
    * suffixes 000 and 015 differ by fifteen; the values follow list position, not the number in
    * the name.
    */
   public static final int abc_btn_check_to_on_mtrl_000 = 2131230745;
   public static final int abc_btn_check_to_on_mtrl_015 = 2131230746;
   /**
    * Literal and static-block entries share one numbering: abc_btn_check_material_anim gets
    * 2131230744 in the static block, the two frames above take 2131230745 and 2131230746, and this
    * entry continues with 2131230747 in the block.
    */
   public static final int abc_btn_colored_material;
   public static final int abc_btn_default_mtrl_shape;
   public static final int abc_btn_radio_material;
   public static final int abc_btn_radio_material_anim;
   public static final int abc_btn_radio_to_on_mtrl_000 = 2131230751;
   public static final int abc_btn_radio_to_on_mtrl_015 = 2131230752;
   public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230753;
   public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230754;
   public static final int abc_cab_background_internal_bg;
   public static final int abc_cab_background_top_material;
   public static final int abc_cab_background_top_mtrl_alpha;
   public static final int abc_control_background_material = 2131230758;
   public static final int abc_dialog_material_background;
   public static final int abc_edit_text_material;
   public static final int abc_ic_ab_back_material;
   public static final int abc_ic_arrow_drop_right_black_24dp = 2131230762;
   public static final int abc_ic_clear_material = 2131230763;
   public static final int abc_ic_commit_search_api_mtrl_alpha;
   public static final int abc_ic_go_search_api_material = 2131230765;
   public static final int abc_ic_menu_copy_mtrl_am_alpha;
   public static final int abc_ic_menu_cut_mtrl_alpha;
   public static final int abc_ic_menu_overflow_material = 2131230768;
   public static final int abc_ic_menu_paste_mtrl_am_alpha;
   public static final int abc_ic_menu_selectall_mtrl_alpha;
   public static final int abc_ic_menu_share_mtrl_alpha;
   public static final int abc_ic_search_api_material = 2131230772;
   public static final int abc_ic_voice_search_api_material = 2131230773;
   public static final int abc_item_background_holo_dark = 2131230774;
   public static final int abc_item_background_holo_light = 2131230775;
   public static final int abc_list_divider_material = 2131230776;
   public static final int abc_list_divider_mtrl_alpha;
   public static final int abc_list_focused_holo = 2131230778;
   public static final int abc_list_longpressed_holo = 2131230779;
   public static final int abc_list_pressed_holo_dark = 2131230780;
   public static final int abc_list_pressed_holo_light = 2131230781;
   public static final int abc_list_selector_background_transition_holo_dark = 2131230782;
   public static final int abc_list_selector_background_transition_holo_light = 2131230783;
   public static final int abc_list_selector_disabled_holo_dark = 2131230784;
   public static final int abc_list_selector_disabled_holo_light = 2131230785;
   public static final int abc_list_selector_holo_dark = 2131230786;
   public static final int abc_list_selector_holo_light = 2131230787;
   public static final int abc_menu_hardkey_panel_mtrl_mult;
   public static final int abc_popup_background_mtrl_mult;
   public static final int abc_ratingbar_indicator_material;
   public static final int abc_ratingbar_material;
   public static final int abc_ratingbar_small_material;
   public static final int abc_scrubber_control_off_mtrl_alpha = 2131230793;
   public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230794;
   public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230795;
   public static final int abc_scrubber_primary_mtrl_alpha = 2131230796;
   public static final int abc_scrubber_track_mtrl_alpha = 2131230797;
   public static final int abc_seekbar_thumb_material;
   public static final int abc_seekbar_tick_mark_material;
   public static final int abc_seekbar_track_material;
   public static final int abc_spinner_mtrl_am_alpha;
   public static final int abc_spinner_textfield_background_material;
   public static final int abc_star_black_48dp;
   public static final int abc_star_half_black_48dp;
   public static final int abc_switch_thumb_material;
   public static final int abc_switch_track_mtrl_alpha;
   public static final int abc_tab_indicator_material;
   public static final int abc_tab_indicator_mtrl_alpha = 2131230808;
   public static final int abc_text_cursor_material;
   public static final int abc_text_select_handle_left_mtrl;
   public static final int abc_text_select_handle_middle_mtrl;
   public static final int abc_text_select_handle_right_mtrl;
   public static final int abc_textfield_activated_mtrl_alpha;
   public static final int abc_textfield_default_mtrl_alpha;
   public static final int abc_textfield_search_activated_mtrl_alpha;
   public static final int abc_textfield_search_default_mtrl_alpha;
   public static final int abc_textfield_search_material;
   public static final int abc_vector_test = 2131230818;
   /**
    * The values jump here from abc_vector_test at 2131230818 to 2131230853, a step of 35, so
    * neighbouring names are not always one apart, and an identifier can't be found by adding an
    * offset to another.
    */
   public static final int btn_checkbox_checked_mtrl = 2131230853;
   public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230854;
   public static final int btn_checkbox_unchecked_mtrl = 2131230855;
   public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230856;
   public static final int btn_radio_off_mtrl = 2131230857;
   public static final int btn_radio_off_to_on_mtrl_animation = 2131230858;
   public static final int btn_radio_on_mtrl = 2131230859;
   public static final int btn_radio_on_to_off_mtrl_animation = 2131230860;
   /**
    * The notification entries run from 2131231069 to 2131231075 in steps of one, then skip to
    * 2131231080 for notification_icon_background.
    */
   public static final int notification_action_background = 2131231069;
   public static final int notification_bg = 2131231070;
   public static final int notification_bg_low = 2131231071;
   public static final int notification_bg_low_normal = 2131231072;
   public static final int notification_bg_low_pressed = 2131231073;
   public static final int notification_bg_normal = 2131231074;
   public static final int notification_bg_normal_pressed = 2131231075;
   public static final int notification_icon_background = 2131231080;
   public static final int notification_template_icon_bg = 2131231081;
   public static final int notification_template_icon_low_bg = 2131231082;
   public static final int notification_tile_bg = 2131231083;
   /**
    * Set to 2131231085, so no constant in this class has 2131231084.
    */
   public static final int notify_panel_notification_icon_bg = 2131231085;
   /**
    * The last two entries, 2131231112 and 2131231113, are the highest values in the class, and
    * both are compile-time constants.
    */
   public static final int tooltip_frame_dark = 2131231112;
   public static final int tooltip_frame_light = 2131231113;

   static {
      // Assignments here follow the declaration order of the blank finals, though the language
      // only requires each to be assigned exactly once before the block ends; each value fills a
      // space between literal entries, e.g. 2131230742 to 2131230744 sit between 2131230741 and
      // 2131230745.
      abc_ab_share_pack_mtrl_alpha = 2131230740;
      abc_btn_borderless_material = 2131230742;
      abc_btn_check_material = 2131230743;
      abc_btn_check_material_anim = 2131230744;
      abc_btn_colored_material = 2131230747;
      abc_btn_default_mtrl_shape = 2131230748;
      abc_btn_radio_material = 2131230749;
      abc_btn_radio_material_anim = 2131230750;
      abc_cab_background_internal_bg = 2131230755;
      abc_cab_background_top_material = 2131230756;
      abc_cab_background_top_mtrl_alpha = 2131230757;
      abc_dialog_material_background = 2131230759;
      abc_edit_text_material = 2131230760;
      abc_ic_ab_back_material = 2131230761;
      abc_ic_commit_search_api_mtrl_alpha = 2131230764;
      abc_ic_menu_copy_mtrl_am_alpha = 2131230766;
      abc_ic_menu_cut_mtrl_alpha = 2131230767;
      abc_ic_menu_paste_mtrl_am_alpha = 2131230769;
      abc_ic_menu_selectall_mtrl_alpha = 2131230770;
      abc_ic_menu_share_mtrl_alpha = 2131230771;
      abc_list_divider_mtrl_alpha = 2131230777;
      abc_menu_hardkey_panel_mtrl_mult = 2131230788;
      abc_popup_background_mtrl_mult = 2131230789;
      abc_ratingbar_indicator_material = 2131230790;
      abc_ratingbar_material = 2131230791;
      abc_ratingbar_small_material = 2131230792;
      abc_seekbar_thumb_material = 2131230798;
      abc_seekbar_tick_mark_material = 2131230799;
      abc_seekbar_track_material = 2131230800;
      abc_spinner_mtrl_am_alpha = 2131230801;
      abc_spinner_textfield_background_material = 2131230802;
      abc_star_black_48dp = 2131230803;
      abc_star_half_black_48dp = 2131230804;
      abc_switch_thumb_material = 2131230805;
      abc_switch_track_mtrl_alpha = 2131230806;
      abc_tab_indicator_material = 2131230807;
      abc_text_cursor_material = 2131230809;
      abc_text_select_handle_left_mtrl = 2131230810;
      abc_text_select_handle_middle_mtrl = 2131230811;
      abc_text_select_handle_right_mtrl = 2131230812;
      abc_textfield_activated_mtrl_alpha = 2131230813;
      abc_textfield_default_mtrl_alpha = 2131230814;
      abc_textfield_search_activated_mtrl_alpha = 2131230815;
      abc_textfield_search_default_mtrl_alpha = 2131230816;
      // The last blank final assigned, at 2131230817, one below abc_vector_test's 2131230818; once
      // this line runs, every field in the class holds its final value.
      abc_textfield_search_material = 2131230817;
   }
}
