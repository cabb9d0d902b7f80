/*
 * Holds two fixed int identifiers as compile-time constants; no field holds the value 2131623937
 * between them.
 */
package app.resources;

public final class MiscResources {

    public static final int zs_fragment_help_menu_conversations = 2131623936;
    public static final int zui_message_options_copy_retry_delete = 2131623938;

}
