/*
 * Maps each string resource name to a fixed int identifier; literal entries are compile-time
 * constants, and the rest are blank finals assigned once in the static initializer. Values
 * strictly increase down the list, so no two names share one.
 */
package app.resources;

public final class StringRes {
   public static final int abc_action_bar_home_description = 2131952068;
   public static final int abc_action_bar_up_description;
   public static final int abc_action_menu_overflow_description = 2131952070;
   public static final int abc_action_mode_done = 2131952071;
   public static final int abc_activity_chooser_view_see_all = 2131952072;
   public static final int abc_activitychooserview_choose_application = 2131952073;
   public static final int abc_capital_off;
   public static final int abc_capital_on;
   /**
    * The nine shortcut-label entries take consecutive values from 2131952076 through 2131952084,
    * and all of them are set in the static block rather than at declaration.
    */
   public static final int abc_menu_alt_shortcut_label;
   public static final int abc_menu_ctrl_shortcut_label;
   public static final int abc_menu_delete_shortcut_label;
   public static final int abc_menu_enter_shortcut_label;
   public static final int abc_menu_function_shortcut_label;
   public static final int abc_menu_meta_shortcut_label;
   public static final int abc_menu_shift_shortcut_label;
   public static final int abc_menu_space_shortcut_label;
   public static final int abc_menu_sym_shortcut_label;
   public static final int abc_prepend_shortcut_label;
   public static final int abc_search_hint = 2131952086;
   public static final int abc_searchview_description_clear = 2131952087;
   public static final int abc_searchview_description_query = 2131952088;
   public static final int abc_searchview_description_search;
   public static final int abc_searchview_description_submit = 2131952090;
   public static final int abc_searchview_description_voice = 2131952091;
   public static final int abc_shareactionprovider_share_with = 2131952092;
   public static final int abc_shareactionprovider_share_with_application = 2131952093;
   public static final int abc_toolbar_collapse_description = 2131952094;
   /**
    * search_menu_title at 2131952309 follows abc_toolbar_collapse_description at 2131952094, so
    * the values skip ahead between the two groups.
    */
   public static final int search_menu_title = 2131952309;
   public static final int status_bar_notification_info_overflow = 2131952311;

   static {
      abc_action_bar_up_description = 2131952069;
      abc_capital_off = 2131952074;
      abc_capital_on = 2131952075;
      abc_menu_alt_shortcut_label = 2131952076;
      abc_menu_ctrl_shortcut_label = 2131952077;
      abc_menu_delete_shortcut_label = 2131952078;
      abc_menu_enter_shortcut_label = 2131952079;
      abc_menu_function_shortcut_label = 2131952080;
      abc_menu_meta_shortcut_label = 2131952081;
      abc_menu_shift_shortcut_label = 2131952082;
      abc_menu_space_shortcut_label = 2131952083;
      abc_menu_sym_shortcut_label = 2131952084;
      abc_prepend_shortcut_label = 2131952085;
      // Set last in the block to 2131952089, the value between abc_searchview_description_query at
      // 2131952088 and abc_searchview_description_submit at 2131952090.
      abc_searchview_description_search = 2131952089;
   }
}
