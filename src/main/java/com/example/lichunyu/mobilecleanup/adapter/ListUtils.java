/*
 * Treats a null list and an empty list alike as empty.
 */
package com.example.lichunyu.mobilecleanup.adapter;

import java.util.List;

public class ListUtils {
    public static <D> boolean isEmpty(List<D> data) {
        return (data == null || data.isEmpty());
    }
}
