package com.example.lichunyu.mobilecleanup.adapter;

/**
 * Fills one item's views; VideoItemList keeps one binder per item layout.
 */
public interface ItemBinder<T> {
    void onBind(ItemHolder holder, T item, int position);
}
