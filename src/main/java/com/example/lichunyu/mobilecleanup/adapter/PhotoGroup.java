/*
 * Pairs a section title with its list of photos; the adapter shows each group as one header
 * followed by one grid cell per item.
 */
package com.example.lichunyu.mobilecleanup.adapter;

import com.example.lichunyu.mobilecleanup.PhotoItem;

import java.util.ArrayList;

public class PhotoGroup {
    public String title;
    public ArrayList<PhotoItem> items;


    public PhotoGroup(String title, ArrayList<PhotoItem> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<PhotoItem> getItems() {
        return items;
    }
}
