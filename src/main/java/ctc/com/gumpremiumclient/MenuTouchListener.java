/*
 * Callback for the activity hosting MenuFragment, which receives the class of the tapped entry.
 */
package ctc.com.gumpremiumclient;

public interface MenuTouchListener
{
    void onTouchMenu(Class className);
}
