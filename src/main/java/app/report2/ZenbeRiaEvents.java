/*
 * Declares three lower-case string constants in the style of the reporter's nested event-name
 * interfaces.
 */
package app.report2;

public interface ZenbeRiaEvents
{
    String INTER_ZENBERIA = "inter_zenberia";

    String PAGE_INIT = "page_init";
    String FEEDBACK_CLICK = "feedback_click";
}
