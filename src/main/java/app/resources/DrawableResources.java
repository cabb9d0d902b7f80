/*
 * Maps drawable names to fixed int identifiers through public static final fields, with no methods
 * and no instance state. Each value is a compile-time constant, so the Java compiler copies it
 * into every class that reads it, and callers can use these fields directly as switch case labels.
 * No two fields share a value, so any identifier leads back to exactly one name. Apart from the
 * four fields at the top, the values climb steadily from the abc_ entries to the zui_ entries at
 * the end. Those four fit into gaps among the later zs_help_ values.
 */
package app.resources;

/**
 * Final, and holds only static fields, so callers read the constants directly and never need an
 * instance. The values are inlined where they are used. Changing a number here has no effect on
 * callers that are already compiled until those callers are rebuilt. Giving two fields the same
 * number would make them indistinguishable wherever a value is matched back to a name.
 */
public final class DrawableResources {

    /**
     * These four fields break the ascending order of the rest. 2131231129 sits between
     * zs_help_conversations_icon_light (2131231128) and zs_help_ic_expand_more_black_24dp
     * (2131231130). The next three fill 2131231133 to 2131231135, right after
     * zs_help_ic_list_light (2131231132).
     */
    public static final int zs_help_ic_expand_more = 2131231129;
    public static final int zs_help_separator = 2131231133;
    public static final int zs_ic_thumb_down = 2131231134;
    public static final int zs_ic_thumb_up = 2131231135;
    /**
     * From here to abc_spinner_textfield_background_material the values run without gaps, one per
     * line, from 2131230740 to 2131230802. A field's value is therefore 2131230740 plus its
     * position in the run. For example, abc_btn_check_material is the fourth entry, giving
     * 2131230740 + 3 = 2131230743.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230740;
    public static final int abc_action_bar_item_background_material = 2131230741;
    public static final int abc_btn_borderless_material = 2131230742;
    public static final int abc_btn_check_material = 2131230743;
    public static final int abc_btn_check_material_anim = 2131230744;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230745;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230746;
    public static final int abc_btn_colored_material = 2131230747;
    public static final int abc_btn_default_mtrl_shape = 2131230748;
    public static final int abc_btn_radio_material = 2131230749;
    public static final int abc_btn_radio_material_anim = 2131230750;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230751;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230752;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230753;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230754;
    public static final int abc_cab_background_internal_bg = 2131230755;
    public static final int abc_cab_background_top_material = 2131230756;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230757;
    public static final int abc_control_background_material = 2131230758;
    public static final int abc_dialog_material_background = 2131230759;
    public static final int abc_edit_text_material = 2131230760;
    public static final int abc_ic_ab_back_material = 2131230761;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230762;
    public static final int abc_ic_clear_material = 2131230763;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230764;
    public static final int abc_ic_go_search_api_material = 2131230765;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230766;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230767;
    public static final int abc_ic_menu_overflow_material = 2131230768;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230769;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230770;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230771;
    public static final int abc_ic_search_api_material = 2131230772;
    public static final int abc_ic_voice_search_api_material = 2131230773;
    public static final int abc_item_background_holo_dark = 2131230774;
    public static final int abc_item_background_holo_light = 2131230775;
    public static final int abc_list_divider_material = 2131230776;
    public static final int abc_list_divider_mtrl_alpha = 2131230777;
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
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230788;
    public static final int abc_popup_background_mtrl_mult = 2131230789;
    public static final int abc_ratingbar_indicator_material = 2131230790;
    public static final int abc_ratingbar_material = 2131230791;
    public static final int abc_ratingbar_small_material = 2131230792;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230793;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230794;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230795;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230796;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230797;
    public static final int abc_seekbar_thumb_material = 2131230798;
    public static final int abc_seekbar_tick_mark_material = 2131230799;
    public static final int abc_seekbar_track_material = 2131230800;
    public static final int abc_spinner_mtrl_am_alpha = 2131230801;
    public static final int abc_spinner_textfield_background_material = 2131230802;
    /**
     * The sequence skips 2131230803 and 2131230804, which no field in this class holds. The next
     * five values run from 2131230805 to 2131230809.
     */
    public static final int abc_switch_thumb_material = 2131230805;
    public static final int abc_switch_track_mtrl_alpha = 2131230806;
    public static final int abc_tab_indicator_material = 2131230807;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230808;
    public static final int abc_text_cursor_material = 2131230809;
    /**
     * Another gap, 2131230810 to 2131230812, comes before this run of six consecutive values,
     * which ends at 2131230818 with abc_vector_test.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230813;
    public static final int abc_textfield_default_mtrl_alpha = 2131230814;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230815;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230816;
    public static final int abc_textfield_search_material = 2131230817;
    public static final int abc_vector_test = 2131230818;
    /**
     * The values jump here from 2131230818 to 2131230837. The avd_, belvedere_ and btn_ entries
     * then form one unbroken run of 24 values, up to 2131230860.
     */
    public static final int avd_hide_password = 2131230837;
    public static final int avd_show_password = 2131230838;
    public static final int belvedere_fam_icon_add = 2131230839;
    public static final int belvedere_fam_icon_add_file = 2131230840;
    public static final int belvedere_fam_icon_close = 2131230841;
    public static final int belvedere_fam_icon_send = 2131230842;
    public static final int belvedere_ic_camera = 2131230843;
    public static final int belvedere_ic_camera_black = 2131230844;
    public static final int belvedere_ic_check_bg = 2131230845;
    public static final int belvedere_ic_check_circle = 2131230846;
    public static final int belvedere_ic_close = 2131230847;
    public static final int belvedere_ic_collections = 2131230848;
    public static final int belvedere_ic_file = 2131230849;
    public static final int belvedere_ic_image = 2131230850;
    public static final int belvedere_round_corner_background = 2131230851;
    public static final int belvedere_toolbar_shadow = 2131230852;
    public static final int btn_checkbox_checked_mtrl = 2131230853;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230854;
    public static final int btn_checkbox_unchecked_mtrl = 2131230855;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230856;
    public static final int btn_radio_off_mtrl = 2131230857;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230858;
    public static final int btn_radio_on_mtrl = 2131230859;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230860;
    /**
     * The five design_ entries are consecutive, from 2131230908 to 2131230912. They follow 47
     * values after 2131230860 that no field here holds.
     */
    public static final int design_fab_background = 2131230908;
    public static final int design_ic_visibility = 2131230909;
    public static final int design_ic_visibility_off = 2131230910;
    public static final int design_password_eye = 2131230911;
    public static final int design_snackbar_background = 2131230912;
    /**
     * The ic_ fields are sparse: 2131230996 and 2131231007 stand alone, while the four ic_mtrl_
     * entries take 2131231013 to 2131231016.
     */
    public static final int ic_clock_black_24dp = 2131230996;
    public static final int ic_keyboard_black_24dp = 2131231007;
    public static final int ic_mtrl_checked_circle = 2131231013;
    public static final int ic_mtrl_chip_checked_black = 2131231014;
    public static final int ic_mtrl_chip_checked_circle = 2131231015;
    public static final int ic_mtrl_chip_close_circle = 2131231016;
    /**
     * The material_ entries take ten consecutive values, from 2131231039 to 2131231048.
     */
    public static final int material_cursor_drawable = 2131231039;
    public static final int material_ic_calendar_black_24dp = 2131231040;
    public static final int material_ic_clear_black_24dp = 2131231041;
    public static final int material_ic_edit_black_24dp = 2131231042;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231043;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231044;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231045;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231046;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231047;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231048;
    /**
     * From mtrl_dialog_background through notification_bg_normal_pressed the values are
     * continuous, 2131231058 to 2131231075, eighteen fields in all. Each field is one more than
     * the field above it.
     */
    public static final int mtrl_dialog_background = 2131231058;
    public static final int mtrl_dropdown_arrow = 2131231059;
    public static final int mtrl_ic_arrow_drop_down = 2131231060;
    public static final int mtrl_ic_arrow_drop_up = 2131231061;
    public static final int mtrl_ic_cancel = 2131231062;
    public static final int mtrl_ic_error = 2131231063;
    public static final int mtrl_navigation_bar_item_background = 2131231064;
    public static final int mtrl_popupmenu_background = 2131231065;
    public static final int mtrl_popupmenu_background_dark = 2131231066;
    public static final int mtrl_tabs_default_indicator = 2131231067;
    public static final int navigation_empty_icon = 2131231068;
    public static final int notification_action_background = 2131231069;
    public static final int notification_bg = 2131231070;
    public static final int notification_bg_low = 2131231071;
    public static final int notification_bg_low_normal = 2131231072;
    public static final int notification_bg_low_pressed = 2131231073;
    public static final int notification_bg_normal = 2131231074;
    public static final int notification_bg_normal_pressed = 2131231075;
    /**
     * No field holds 2131231076 to 2131231079. The next four fields run up to 2131231083, and
     * 2131231084 is skipped before notify_panel_notification_icon_bg.
     */
    public static final int notification_icon_background = 2131231080;
    public static final int notification_template_icon_bg = 2131231081;
    public static final int notification_template_icon_low_bg = 2131231082;
    public static final int notification_tile_bg = 2131231083;
    public static final int notify_panel_notification_icon_bg = 2131231085;
    /**
     * test_custom_background and the two tooltip_ fields hold three consecutive values, 2131231111
     * to 2131231113.
     */
    public static final int test_custom_background = 2131231111;
    public static final int tooltip_frame_dark = 2131231112;
    public static final int tooltip_frame_light = 2131231113;
    /**
     * zg_toolbar_shadow (2131231124) is followed by a skip of 2131231125. From
     * zs_create_ticket_fab, the zs_ values resume at 2131231126. Together with the four fields at
     * the top of the class, they fill 2131231126 to 2131231135 with no gap.
     */
    public static final int zg_toolbar_shadow = 2131231124;
    public static final int zs_create_ticket_fab = 2131231126;
    public static final int zs_help_conversations_icon_dark = 2131231127;
    public static final int zs_help_conversations_icon_light = 2131231128;
    public static final int zs_help_ic_expand_more_black_24dp = 2131231130;
    public static final int zs_help_ic_list_dark = 2131231131;
    public static final int zs_help_ic_list_light = 2131231132;
    /**
     * The zs_toolbar_ and zs_vote_ entries take six consecutive values, 2131231156 to 2131231161.
     * They follow 20 values after 2131231135 that no field here holds.
     */
    public static final int zs_toolbar_search_icon = 2131231156;
    public static final int zs_toolbar_search_icon_disabled = 2131231157;
    public static final int zs_toolbar_search_selector = 2131231158;
    public static final int zs_vote_button_disabled_shadow = 2131231159;
    public static final int zs_vote_button_enabled_shadow = 2131231160;
    public static final int zs_vote_button_shadow_selector = 2131231161;
    /**
     * From here to the end of the class, the zui_ fields run without gaps from 2131231163 to
     * 2131231193, 31 values in all. Only 2131231162 is skipped before the run starts.
     */
    public static final int zui_avatar_bot_default = 2131231163;
    public static final int zui_avd_typing_indicator = 2131231164;
    public static final int zui_background_agent_cell = 2131231165;
    public static final int zui_background_attachments_indicator_counter = 2131231166;
    public static final int zui_background_cell_errored = 2131231167;
    public static final int zui_background_cell_file = 2131231168;
    public static final int zui_background_cell_options_content = 2131231169;
    public static final int zui_background_cell_options_footer = 2131231170;
    public static final int zui_background_composer_disabled = 2131231171;
    public static final int zui_background_composer_inactive = 2131231172;
    public static final int zui_background_composer_pressed = 2131231173;
    public static final int zui_background_composer_selected = 2131231174;
    public static final int zui_background_end_user_cell = 2131231175;
    public static final int zui_background_progressbar = 2131231176;
    public static final int zui_background_response_option = 2131231177;
    public static final int zui_background_response_option_selected = 2131231178;
    public static final int zui_background_supplementary_label = 2131231179;
    public static final int zui_background_typing_indicator_dot = 2131231180;
    public static final int zui_cell_option_background = 2131231181;
    public static final int zui_composer = 2131231182;
    public static final int zui_ic_article = 2131231183;
    public static final int zui_ic_attach_file = 2131231184;
    public static final int zui_ic_back = 2131231185;
    public static final int zui_ic_default_avatar_16 = 2131231186;
    public static final int zui_ic_insert_drive_file = 2131231187;
    public static final int zui_ic_send = 2131231188;
    public static final int zui_ic_status_fail = 2131231189;
    public static final int zui_ic_status_pending = 2131231190;
    public static final int zui_ic_status_sent = 2131231191;
    public static final int zui_shadow_toolbar = 2131231192;
    /**
     * This field holds the highest value in the class, 2131231193, so a new number above it would
     * not collide with any existing field here.
     */
    public static final int zui_view_stacked_response_options_divider = 2131231193;

}
