/*
 * Flattens a list of sections into RecyclerView rows: each section becomes one header row, then
 * its child rows, then one footer row where hasFooter says so. Subclasses supply the counts and
 * the create and bind methods. The base class keeps four parallel arrays, indexed by adapter
 * position, that give each row's kind, section index and child index. The index is rebuilt on
 * attach and on every onChanged, so any change to the data must be followed by
 * notifyDataSetChanged before positions are read again.
 */
package com.example.lichunyu.mobilecleanup.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class SectionAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected abstract int getSectionCount();

    protected abstract int getChildCount(int parentPosition);

    protected abstract boolean hasFooter(int parentPosition);

    protected abstract H createHeader(ViewGroup parent, int viewType);
    protected abstract VH createItem(ViewGroup parent, int viewType);
    protected abstract F createFooter(ViewGroup parent, int viewType);

    protected abstract void bindHeader(H holder, int position);
    protected abstract void bindItem(VH holder, int parentPosition, int childPosition);
    protected abstract void bindFooter(F holder, int parentPosition);

    /**
     * View type -1 marks headers and -2 marks footers; a subclass that changes getHeaderType or
     * getFooterType must change the matching check, or onCreateViewHolder builds the wrong holder.
     */
    protected boolean isHeaderType(int viewType) { return (viewType == -1);
    }

    protected int getHeaderType(int parentPosition) { return -1; }

    protected boolean isFooterType(int viewType) {
        return (viewType == -2);
    }

    protected int getFooterType(int parentPosition) {
        return -2;
    }


    protected int getChildType(int parentPosition, int childPosition) {
        return -3;
    }

    public SectionAdapter() { registerAdapterDataObserver(new DataObserver()); }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder currHolder;
        if (isHeaderType(viewType)) {
            currHolder = createHeader(parent, viewType);
        } else if (isFooterType(viewType)) {
            currHolder = createFooter(parent, viewType);
        } else {
            currHolder = createItem(parent, viewType);
        }
        return currHolder;
    }

    /**
     * Cached by rebuild, so it stays 0 until the adapter is attached or notified.
     */
    @Override
    public int getItemCount() {
        return itemCount;
    }

    public boolean isHeader(int position) {
        if (headerFlags == null) rebuild();
        return headerFlags[position];
    }

    public boolean isFooter(int position) {
        if (footerFlags == null) rebuild();
        return footerFlags[position];
    }

    @Override
    public int getItemViewType(int position) {
        if (sectionIndices == null) rebuild();

        int parentPos = sectionIndices[position];
        int childPos = itemIndices[position];
        int viewType;

        if (isHeader(position)) {
            viewType = getHeaderType(parentPos);
        } else if (isFooter(position)) {
            viewType = getFooterType(parentPos);
        } else {
            viewType = getChildType(parentPos, childPos);
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the arrays without a null check and relies on the index built on attach.
        int parentPos = sectionIndices[position];
        int childPos = itemIndices[position];

        if (isHeader(position)) {
            bindHeader((H) holder, parentPos);
        } else if (isFooter(position)) {
            bindFooter((F) holder, parentPos);
        } else {
            bindItem((VH) holder, parentPos, childPos);
        }
    }

    private int[] sectionIndices = null;
    private int[] itemIndices = null;
    private boolean[] headerFlags = null;
    private boolean[] footerFlags = null;
    private int itemCount = 0;

    private void setEntry(int pos, boolean isHeader, boolean isFooter, int parent, int child) {
        headerFlags[pos] = isHeader;
        footerFlags[pos] = isFooter;
        sectionIndices[pos] = parent;
        itemIndices[pos] = child;
    }

    /**
     * Counting comes first because allocate sizes the arrays from that count, and buildIndex then
     * fills every slot.
     */
    private void rebuild() {
        itemCount = countItems();
        allocate(itemCount);
        buildIndex();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        rebuild();
    }


    /**
     * Each section adds one header, its children, and one more row when hasFooter is true; two
     * sections of 2 and 3 photos without footers give 3 + 4 = 7.
     */
    private int countItems() {
        int parents = getSectionCount();
        int items = 0;
        int header = 1;
        int footer = 0;
        for (int i = 0; i < parents; i++) {
            int children = getChildCount(i);
            items = items + header + children + (hasFooter(i) ? footer + 1 : 0);
        }
        return items;
    }

    /**
     * Walks the sections in the same order as countItems, so every slot is filled. In the 2-and-3
     * example, position 0 is header 0, positions 1 and 2 are its children, 3 is header 1, and 4 to
     * 6 are its children with child indices 0 to 2.
     */
    private void buildIndex() {
        int items = 0;
        int parents = getSectionCount();
        for (int i = 0; i < parents; i++) {
            setEntry(items++, true, false, i, 0);
            int children = getChildCount(i);
            for (int j = 0; j < children; j++) {
                setEntry(items++, false, false, i, j);
            }
            if (hasFooter(i))
                setEntry(items++, false, true, i, 0);
        }
    }

    private void allocate(int count) {
        sectionIndices = new int[count];
        itemIndices = new int[count];
        headerFlags = new boolean[count];
        footerFlags = new boolean[count];
    }


    /**
     * Only onChanged is overridden, so the index follows notifyDataSetChanged; item-range
     * notifications leave it unchanged.
     */
    class DataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            rebuild();
        }
    }
}
