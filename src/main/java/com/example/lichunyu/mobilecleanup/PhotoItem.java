/*
 * Holds one photo's file path, display name, byte size and selection flag; the grid's check box
 * flips the flag, and the size feeds the adapter's byte totals.
 */
package com.example.lichunyu.mobilecleanup;

public class PhotoItem {
    private String path;
    private String name;
    private String extra = "";
    private boolean selected = false;

    public long getSize() {
        return size;
    }

    /**
     * Size in bytes, as given to the constructor.
     */
    private long size=0;

    public boolean isSelected() {
        return selected;
    }

    public PhotoItem(String path, String name ,boolean selected,long size) {
        this.path = path;
        this.name = name;
        this.selected=selected;
        this.size =size;

    }

    public String getPath() {
        return path;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSelected( boolean selected) {
        this.selected=selected;
    }

    public String getName() {
        return name;
    }

    public String getExtra() {
        return extra;
    }

}
