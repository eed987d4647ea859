package com.example.lichunyu.mobilecleanup.adapter;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The items VideoItemAdapter shows, each with its layout, and the binder of each layout. It keeps
 * its own list of the items, so removing from it leaves the caller's list as it is.
 */
public class VideoItemList {
    private final List<Object> items = new ArrayList<>();
    private final List<Integer> layouts = new ArrayList<>();
    private final SparseArray<ItemBinder> binders = new SparseArray<>();

    public VideoItemList setData(int layoutId, List data) {
        items.clear();
        layouts.clear();
        for (Object item : data) {
            items.add(item);
            layouts.add(layoutId);
        }
        return this;
    }

    public VideoItemList setBinder(int layoutId, ItemBinder binder) {
        binders.put(layoutId, binder);
        return this;
    }

    public void remove(int index) {
        items.remove(index);
        layouts.remove(index);
    }

    int size() {
        return items.size();
    }

    Object get(int index) {
        return items.get(index);
    }

    int layoutAt(int index) {
        return layouts.get(index);
    }

    ItemBinder binderFor(int layoutId) {
        return binders.get(layoutId);
    }
}
