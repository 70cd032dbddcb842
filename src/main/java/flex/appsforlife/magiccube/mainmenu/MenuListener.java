/*
 * Callback that receives the index of the pressed menu button.
 */
package flex.appsforlife.magiccube.mainmenu;

public interface MenuListener {
    public void onMenuSelected(int aMenuId);
}
