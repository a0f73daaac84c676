/*
 * Holds the data for one drawer row: a title, an icon resource id, counter text and a
 * counter-visibility flag, all read by DrawerAdapter. Title and icon are fixed once constructed,
 * while the counter and its visibility can be changed.
 */
package com.ixbetia.parceltrack.model;

public class DrawerItem {
	private String title;
	private int iconRes;
    /**
     * The counter defaults to "0" and starts hidden, so the two-argument and no-argument
     * constructors show no counter.
     */
    private String counter = "0";
    private boolean visible = false;
    
	public DrawerItem(){}
	
	public DrawerItem(String title, int iconRes) {
		this.title = title;
		this.iconRes = iconRes;
	}
	
    public DrawerItem(String title, int iconRes, boolean visible, String counter){
        this.title = title;
        this.iconRes = iconRes;
        this.visible = visible;
        this.counter = counter;
    } 
	
	
	public String getTitle() {
		return title;
	}
	public int getIconRes() {
		return iconRes;
	}
	public String getCounter() {
		return counter;
	}

	public boolean isVisible() {
		return visible;
	}


	public void setCounter(String counter) {
		this.counter = counter;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}	
}
