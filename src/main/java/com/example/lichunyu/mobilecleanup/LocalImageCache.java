/*
 * Keeps similar-image results and image paths in one process-wide instance, so they outlive the
 * code that computed them.
 */
package com.example.lichunyu.mobilecleanup;

import com.example.lichunyu.mobilecleanup.adapter.PhotoGroup;

import java.util.ArrayList;

/**
 *相似图片缓存类, 用于缓存相似图片处理结果
 *
 */
public class LocalImageCache {
    public static LocalImageCache getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Replaces the list reference instead of copying into the old list.
     */
    protected void setResults(ArrayList<PhotoGroup> results) {
        this.results = results;
    }

    private LocalImageCache(){
    }
    private static class InstanceHolder{
        private static LocalImageCache instance = new LocalImageCache();
    }
    public ArrayList<PhotoGroup> results = new ArrayList<>();/**相似图片结果 **/
    public ArrayList<String> paths = new ArrayList<>();/**图片路径集合 **/

}
