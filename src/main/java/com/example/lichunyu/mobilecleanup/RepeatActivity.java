/*
 * Shows one category of the device's contacts, chosen by the "contact" string extra. The user can
 * select entries, toggle select-all, delete the selected contacts, or, for duplicate names, merge
 * each group into one new contact. onCreate reads the extra into repeatType and picks a list from
 * the ContactGroupManager singleton: "name", "number" and "total" use the grouped
 * NoFooterGroupAdapter, while "no_name" and every other value use the flat NoFooterListAdapter.
 * Deletion starts at delContactClick, which gets WRITE_CONTACTS under request code 3 before
 * showDeleteDialog runs. Selection is the "ischeck" entry of each contact map, which the adapters,
 * the select-all toggles and the delete loops all read and write. After every write the manager's
 * lists are rebuilt in a fixed order before the visible list is refreshed.
 */
package com.example.lichunyu.mobilecleanup;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.donkingliang.groupedadapter.widget.StickyHeaderLayout;
import com.lafonapps.common.base.BaseActivity;
import com.phonemaster.ps.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Calls the inherited onUserAction whenever the user cancels a dialog, changes a selection or taps
 * select-all, and the inherited onActionDone after each confirmed delete or merge. It also
 * overrides getBannerViewContainer to hand the base class its banner host.
 */
public class RepeatActivity extends BaseActivity {

    /**
     * Title line, set by onCreate to the string for the chosen category.
     */
    private TextView topText;
    /**
     * Toolbar action whose meaning depends on repeatType: merge for "name", and a select-all
     * toggle for every other category. onCreate hides it when the category has nothing to show.
     */
    private TextView rightText;
    /**
     * Hidden together with rightText whenever the chosen category is empty.
     */
    private RelativeLayout delRightLayout;
    /**
     * Set to GONE after a delete or merge leaves the shown list empty, instead of being refreshed.
     */
    private RecyclerView recyclerView;
    /**
     * Its sticky headers are turned on for "name" and "number", and turned off after every
     * confirmed grouped delete or merge.
     */
    private StickyHeaderLayout stickyHeaderLayout;
    private LinearLayout bannerContainer;

    /**
     * Built only in the "name", "number" and "total" branches and left null otherwise. The
     * branches of showDeleteDialog that call it match the branches of onCreate that build it.
     */
    private NoFooterGroupAdapter repeatAdapter;
    /**
     * Built only for "no_name" and the fallback category, whose lists hold plain contact maps
     * rather than groups.
     */
    private NoFooterListAdapter unnamedAdapter;
    /**
     * Read from the "contact" extra and compared with equals. If the extra is missing, repeatType
     * is null and the first comparison in onCreate throws a NullPointerException.
     */
    private String repeatType;
    /**
     * Select-all state shared by whichever toggle listener onCreate installs; only one category is
     * wired per activity. It starts false, so the first tap selects everything and changes the
     * label to cancel.
     */
    private boolean allSelected = false;

    /**
     * Looks up the platform dimension "status_bar_height" by name at run time and converts it to
     * pixels for this display.
     */
    private int getStatusBarHeight(RepeatActivity activity) {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        // getIdentifier returns 0 when no such resource exists. In that case the method returns 0,
        // and the toolbar margin set in setupStatusBar becomes 0.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The (View) signature fits an XML onClick handler. Leaving goes through the overridden
     * finish, so the exit animation plays.
     */
    public void backClick(View view) {
        finish();
    }

    /**
     * With WRITE_CONTACTS already granted the dialog opens at once. Otherwise the permission is
     * requested, and the dialog opens later from onRequestPermissionsResult only if the user
     * grants it.
     */
    public void delContactClick(View view) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            // Request code 3 must equal the value checked in onRequestPermissionsResult, or the
            // grant would not reopen the dialog.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, 3);
        } else {
            showDeleteDialog();
        }

    }

    /**
     * The transition is set after super.finish() so that it applies to this activity's exit. 0
     * means the screen underneath gets no enter animation, and this one leaves with move_out_left.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, R.anim.move_out_left);
    }

    /**
     * Lets the layout draw under a transparent or translucent status bar, then pushes the toolbar
     * down by the bar's height so it sits just below it. It must run after setContentView, because
     * it reads the first content child and R.id.repeat_toolBar.
     */
    public void setupStatusBar() {
        // On Lollipop and later the bar can be given a colour directly, so the transparent colour
        // plus full-screen layout flags are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // After this line the translucent flag is off while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            // stays on. setStatusBarColor only takes effect in that state.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lets content extend behind the status bar. LAYOUT_STABLE keeps the
            // layout insets fixed when system bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // The first child of the content frame is the root inflated by setContentView.
            ViewGroup mContentView = (ViewGroup) this.findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            // Switching off fitsSystemWindows stops the platform from padding the root by the bar
            // height. The toolbar margin set below takes that role instead.
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, false);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            ViewGroup contentView = (ViewGroup) this.findViewById(android.R.id.content);
            View mChildView = contentView.getChildAt(0);
            if (mChildView != null) {
                //注意不是设置 ContentView 的 FitsSystemWindows, 而是设置第一个子 View 的
                ViewCompat.setFitsSystemWindows(mChildView, false);
                // 注意一定要设置为不是 FitsSystemWindows
            }
            // Computed once and used both to recognise a placeholder view and to shrink a margin.
            int statusBarHeight = getStatusBarHeight(this);
            //KITKAT 有半透明状态栏的 Flag
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A first child whose height exactly equals the bar height is treated as a placeholder
            // status bar view and removed. The view after it then becomes the one adjusted below.
            if (mChildView != null && mChildView.getLayoutParams() != null && mChildView.getLayoutParams().height == statusBarHeight) {
                //移除假的 View
                contentView.removeView(mChildView);
                // Re-read after removal so the margin check works on the real content root.
                mChildView = contentView.getChildAt(0);
            }
            if (mChildView != null) {
                // The cast relies on the content frame's children carrying
                // FrameLayout.LayoutParams.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mChildView.getLayoutParams();
                // Only a top margin at least as large as the bar is reduced, so it never goes
                // negative. For example, with a 72px bar a margin of 96 becomes 24, while a margin
                // of 40 is left alone.
                if (lp != null && lp.topMargin >= statusBarHeight) {
                    lp.topMargin -= statusBarHeight;
                    mChildView.setLayoutParams(lp);
                }
            }
        }
        // Runs on every API level, outside both branches. The cast requires the toolbar's parent
        // to be a LinearLayout; otherwise it throws ClassCastException.
        RelativeLayout toolBarLayout = (RelativeLayout) findViewById(R.id.repeat_toolBar);
        LinearLayout.LayoutParams toolBarParam = (LinearLayout.LayoutParams) toolBarLayout.getLayoutParams();
        // Top margin equals the bar height, for example 72px. Left, right and bottom margins are
        // reset to 0.
        toolBarParam.setMargins(0, getStatusBarHeight(this), 0, 0);
        toolBarLayout.setLayoutParams(toolBarParam);
    }

    /**
     * Confirms and then performs deletion of the checked contacts in the current category. Each
     * branch counts maps whose "ischeck" is true, shows that count in the dialog, and on confirm
     * deletes each checked contact from the contacts provider, rebuilds the manager's lists and
     * refreshes the screen. The five branches differ only in the source list and adapter. Any
     * repeatType other than the four named values falls to the noPhoneContacts branch.
     */
    public void showDeleteDialog() {
        if (repeatType.equals("name")) {
            // The count covers every group. A map whose "ischeck" is missing would fail on
            // unboxing to boolean.
            int count = 0;
            for (int i = 0; i < ContactGroupManager.getInstance().duplicateNameGroups.size(); i++) {
                ArrayList<Map<String, Object>> list = ContactGroupManager.getInstance().duplicateNameGroups.get(i).getContacts();
                for (int j = 0; j < list.size(); j++) {
                    Map<String, Object> map = list.get(j);
                    boolean isCheck = (boolean) map.get("ischeck");
                    if (isCheck) {
                        count++;
                    }
                }
            }
            // The dialog opens even when the count is 0. Confirming it then deletes nothing but
            // still rebuilds the lists.
            new MaterialDialog.Builder(this)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The selection is re-read when the user confirms, not taken from the
                            // count above, so it reflects the state at the moment of confirmation.
                            for (int i = 0; i < ContactGroupManager.getInstance().duplicateNameGroups.size(); i++) {
                                ArrayList<Map<String, Object>> list = ContactGroupManager.getInstance().duplicateNameGroups.get(i).getContacts();
                                for (int j = 0; j < list.size(); j++) {
                                    Map<String, Object> map = list.get(j);
                                    boolean isCheck = (boolean) map.get("ischeck");
                                    if (isCheck) {
                                        String id = (String) map.get("id");
                                        // The checked id is deleted only if it still appears in
                                        // the manager's full contacts list. Each matching entry
                                        // repeats the two deletes; once the rows are gone, a
                                        // repeat matches nothing.
                                        for (int k = 0; k < ContactGroupManager.getInstance().contacts.size(); k++) {
                                            String compareId = (String) ContactGroupManager.getInstance().contacts.get(k).get("id");
                                            if (id.equals(compareId)) {
                                                ContentResolver resolver = getContentResolver();
                                                // Removes the aggregate contact row with this _id,
                                                // then every raw contact whose contact_id points at
                                                // it. Both use a "?" placeholder, so the id is bound
                                                // as an argument.
                                                resolver.delete(ContactsContract.Contacts.CONTENT_URI, "_id =?", new String[]{"" + id});
                                                resolver.delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id =?", new String[]{"" + id});
                                            }
                                        }
                                    }
                                }
                            }
                            // loadContacts runs first so that the grouping and refresh calls after
                            // it work on the post-delete contacts. Every derived list is rebuilt,
                            // not just the one shown.
                            ContactGroupManager.getInstance().loadContacts(RepeatActivity.this);
                            ContactGroupManager.getInstance().groupByInitial();
                            ContactGroupManager.getInstance().groupDuplicateNames();
                            ContactGroupManager.getInstance().groupDuplicatePhones();
                            ContactGroupManager.getInstance().refreshNamePhoneMatches();
                            ContactGroupManager.getInstance().refreshNoPhone();
                            // If the category still has groups, the adapter is told to redraw. If
                            // not, the list is hidden rather than shown empty.
                            if (ContactGroupManager.getInstance().duplicateNameGroups.size() != 0) {
                                repeatAdapter.notifyDataChanged();
                            } else {
                                recyclerView.setVisibility(View.GONE);
                            }
                            // Sticky headers are switched off after every confirmed delete here,
                            // whether or not groups remain.
                            stickyHeaderLayout.setSticky(false);
                            // onActionDone marks the end of a completed delete. The negative
                            // button reports only onUserAction.
                            RepeatActivity.this.onActionDone();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            RepeatActivity.this.onUserAction();
                        }
                    })
                    .title(getString(R.string.tishi))
                    .titleColor(0xFF000000)
                    .content(getString(R.string.is_del_contact, count))
                    .contentColor(0xFF888888)
                    .positiveText(getString(R.string.determine))
                    .positiveColor(0xFF000000)
                    .negativeText(getString(R.string.cancel))
                    .negativeColor(0xFF000000)
                    .backgroundColor(0xFFFFFFFF)
                    .show();

        } else if (repeatType.equals("number")) {
            // Same flow as the "name" branch, over duplicatePhoneGroups.
            int count = 0;
            for (int i = 0; i < ContactGroupManager.getInstance().duplicatePhoneGroups.size(); i++) {
                ArrayList<Map<String, Object>> list = ContactGroupManager.getInstance().duplicatePhoneGroups.get(i).getContacts();
                for (int j = 0; j < list.size(); j++) {
                    Map<String, Object> map = list.get(j);
                    boolean isCheck = (boolean) map.get("ischeck");
                    if (isCheck) {
                        count++;
                    }
                }
            }
            new MaterialDialog.Builder(this)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Every checked member of every duplicate-number group is deleted. A
                            // group can therefore lose all its members if all are checked.
                            for (int i = 0; i < ContactGroupManager.getInstance().duplicatePhoneGroups.size(); i++) {
                                ArrayList<Map<String, Object>> list = ContactGroupManager.getInstance().duplicatePhoneGroups.get(i).getContacts();
                                for (int j = 0; j < list.size(); j++) {
                                    Map<String, Object> map = list.get(j);
                                    boolean isCheck = (boolean) map.get("ischeck");
                                    if (isCheck) {
                                        String id = (String) map.get("id");
                                        for (int k = 0; k < ContactGroupManager.getInstance().contacts.size(); k++) {
                                            String compareId = (String) ContactGroupManager.getInstance().contacts.get(k).get("id");
                                            if (id.equals(compareId)) {
                                                ContentResolver resolver = getContentResolver();
                                                resolver.delete(ContactsContract.Contacts.CONTENT_URI, "_id =?", new String[]{"" + id});
                                                resolver.delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id =?", new String[]{"" + id});
                                            }
                                        }
                                    }
                                }
                            }
                            // The same rebuild sequence, in the same order, as after a
                            // duplicate-name delete.
                            ContactGroupManager.getInstance().loadContacts(RepeatActivity.this);
                            ContactGroupManager.getInstance().groupByInitial();
                            ContactGroupManager.getInstance().groupDuplicateNames();
                            ContactGroupManager.getInstance().groupDuplicatePhones();
                            ContactGroupManager.getInstance().refreshNamePhoneMatches();
                            ContactGroupManager.getInstance().refreshNoPhone();
                            // Emptiness is judged on duplicatePhoneGroups after the rebuild.
                            if (ContactGroupManager.getInstance().duplicatePhoneGroups.size() != 0) {
                                repeatAdapter.notifyDataChanged();
                            } else {
                                recyclerView.setVisibility(View.GONE);
                            }
                            stickyHeaderLayout.setSticky(false);
                            RepeatActivity.this.onActionDone();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            RepeatActivity.this.onUserAction();
                        }
                    })
                    .title(getString(R.string.tishi))
                    .titleColor(0xFF000000)
                    .content(getString(R.string.is_del_contact, count))
                    .contentColor(0xFF888888)
                    .positiveText(getString(R.string.determine))
                    .positiveColor(0xFF000000)
                    .negativeText(getString(R.string.cancel))
                    .negativeColor(0xFF000000)
                    .backgroundColor(0xFFFFFFFF)
                    .show();
        } else if (repeatType.equals("total")) {
            // Same flow over initialGroups, the grouped list the "total" screen displays.
            int count = 0;
            for (int i = 0; i < ContactGroupManager.getInstance().initialGroups.size(); i++) {
                ArrayList<Map<String, Object>> list = ContactGroupManager.getInstance().initialGroups.get(i).getContacts();
                for (int j = 0; j < list.size(); j++) {
                    Map<String, Object> map = list.get(j);
                    boolean isCheck = (boolean) map.get("ischeck");
                    if (isCheck) {
                        count++;
                    }
                }
            }
            new MaterialDialog.Builder(this)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Every checked contact across all groups of initialGroups is deleted.
                            for (int i = 0; i < ContactGroupManager.getInstance().initialGroups.size(); i++) {
                                ArrayList<Map<String, Object>> list = ContactGroupManager.getInstance().initialGroups.get(i).getContacts();
                                for (int j = 0; j < list.size(); j++) {
                                    Map<String, Object> map = list.get(j);
                                    boolean isCheck = (boolean) map.get("ischeck");
                                    if (isCheck) {
                                        String id = (String) map.get("id");
                                        for (int k = 0; k < ContactGroupManager.getInstance().contacts.size(); k++) {
                                            String compareId = (String) ContactGroupManager.getInstance().contacts.get(k).get("id");
                                            if (id.equals(compareId)) {
                                                ContentResolver resolver = getContentResolver();
                                                resolver.delete(ContactsContract.Contacts.CONTENT_URI, "_id =?", new String[]{"" + id});
                                                resolver.delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id =?", new String[]{"" + id});
                                            }
                                        }
                                    }
                                }
                            }
                            // Rebuilds all lists so that the duplicate, match and no-phone lists
                            // drop the deleted contacts too.
                            ContactGroupManager.getInstance().loadContacts(RepeatActivity.this);
                            ContactGroupManager.getInstance().groupByInitial();
                            ContactGroupManager.getInstance().groupDuplicateNames();
                            ContactGroupManager.getInstance().groupDuplicatePhones();
                            ContactGroupManager.getInstance().refreshNamePhoneMatches();
                            ContactGroupManager.getInstance().refreshNoPhone();
                            // The screen is hidden only when initialGroups ends up empty.
                            if (ContactGroupManager.getInstance().initialGroups.size() != 0) {
                                repeatAdapter.notifyDataChanged();
                            } else {
                                recyclerView.setVisibility(View.GONE);
                            }
                            stickyHeaderLayout.setSticky(false);
                            RepeatActivity.this.onActionDone();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            RepeatActivity.this.onUserAction();
                        }
                    })
                    .title(getString(R.string.tishi))
                    .titleColor(0xFF000000)
                    .content(getString(R.string.is_del_contact, count))
                    .contentColor(0xFF888888)
                    .positiveText(getString(R.string.determine))
                    .positiveColor(0xFF000000)
                    .negativeText(getString(R.string.cancel))
                    .negativeColor(0xFF000000)
                    .backgroundColor(0xFFFFFFFF)
                    .show();
        } else if (repeatType.equals("no_name")) {
            // Flat case: namePhoneMatches holds contact maps directly, so one loop counts the
            // checked entries.
            int count = 0;
            for (int i = 0; i < ContactGroupManager.getInstance().namePhoneMatches.size(); i++) {
                Map<String, Object> map = ContactGroupManager.getInstance().namePhoneMatches.get(i);
                boolean isCheck = (boolean) map.get("ischeck");
                if (isCheck) {
                    count++;
                }
            }
            new MaterialDialog.Builder(this)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Same delete steps as the grouped branches, without the group level.
                            for (int i = 0; i < ContactGroupManager.getInstance().namePhoneMatches.size(); i++) {
                                Map<String, Object> map = ContactGroupManager.getInstance().namePhoneMatches.get(i);
                                boolean isCheck = (boolean) map.get("ischeck");
                                if (isCheck) {
                                    String id = (String) map.get("id");
                                    for (int j = 0; j < ContactGroupManager.getInstance().contacts.size(); j++) {
                                        String compareId = (String) ContactGroupManager.getInstance().contacts.get(j).get("id");
                                        if (id.equals(compareId)) {
                                            ContentResolver resolver = getContentResolver();
                                            resolver.delete(ContactsContract.Contacts.CONTENT_URI, "_id =?", new String[]{"" + id});
                                            resolver.delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id =?", new String[]{"" + id});
                                        }
                                    }
                                }
                            }
                            // The same full rebuild of the manager's lists, in the same order.
                            ContactGroupManager.getInstance().loadContacts(RepeatActivity.this);
                            ContactGroupManager.getInstance().groupByInitial();
                            ContactGroupManager.getInstance().groupDuplicateNames();
                            ContactGroupManager.getInstance().groupDuplicatePhones();
                            ContactGroupManager.getInstance().refreshNamePhoneMatches();
                            ContactGroupManager.getInstance().refreshNoPhone();
                            // The flat adapter is refreshed here, and no sticky headers are
                            // involved.
                            if (ContactGroupManager.getInstance().namePhoneMatches.size() != 0) {
                                unnamedAdapter.notifyDataChanged();
                            } else {
                                recyclerView.setVisibility(View.GONE);
                            }
                            RepeatActivity.this.onActionDone();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            RepeatActivity.this.onUserAction();
                        }
                    })
                    .title(getString(R.string.tishi))
                    .titleColor(0xFF000000)
                    .content(getString(R.string.is_del_contact, count))
                    .contentColor(0xFF888888)
                    .positiveText(getString(R.string.determine))
                    .positiveColor(0xFF000000)
                    .negativeText(getString(R.string.cancel))
                    .negativeColor(0xFF000000)
                    .backgroundColor(0xFFFFFFFF)
                    .show();
        } else {
            // Fallback for any repeatType not matched above, working on noPhoneContacts.
            int count = 0;
            for (int i = 0; i < ContactGroupManager.getInstance().noPhoneContacts.size(); i++) {
                Map<String, Object> map = ContactGroupManager.getInstance().noPhoneContacts.get(i);
                boolean isCheck = (boolean) map.get("ischeck");
                if (isCheck) {
                    count++;
                }
            }
            new MaterialDialog.Builder(this)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Deletes each checked entry of noPhoneContacts whose id still appears
                            // in the manager's contacts list.
                            for (int i = 0; i < ContactGroupManager.getInstance().noPhoneContacts.size(); i++) {
                                Map<String, Object> map = ContactGroupManager.getInstance().noPhoneContacts.get(i);
                                boolean isCheck = (boolean) map.get("ischeck");
                                if (isCheck) {
                                    String id = (String) map.get("id");
                                    for (int j = 0; j < ContactGroupManager.getInstance().contacts.size(); j++) {
                                        String compareId = (String) ContactGroupManager.getInstance().contacts.get(j).get("id");
                                        if (id.equals(compareId)) {
                                            ContentResolver resolver = getContentResolver();
                                            resolver.delete(ContactsContract.Contacts.CONTENT_URI, "_id =?", new String[]{"" + id});
                                            resolver.delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id =?", new String[]{"" + id});
                                        }
                                    }
                                }
                            }
                            // Rebuild after deleting, matching the other branches.
                            ContactGroupManager.getInstance().loadContacts(RepeatActivity.this);
                            ContactGroupManager.getInstance().groupByInitial();
                            ContactGroupManager.getInstance().groupDuplicateNames();
                            ContactGroupManager.getInstance().groupDuplicatePhones();
                            ContactGroupManager.getInstance().refreshNamePhoneMatches();
                            ContactGroupManager.getInstance().refreshNoPhone();
                            // Refreshes the flat adapter, or hides the list once no entries
                            // remain.
                            if (ContactGroupManager.getInstance().noPhoneContacts.size() != 0) {
                                unnamedAdapter.notifyDataChanged();
                            } else {
                                recyclerView.setVisibility(View.GONE);
                            }
                            RepeatActivity.this.onActionDone();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            RepeatActivity.this.onUserAction();
                        }
                    })
                    .title(getString(R.string.tishi))
                    .titleColor(0xFF000000)
                    .content(getString(R.string.is_del_contact, count))
                    .contentColor(0xFF888888)
                    .positiveText(getString(R.string.determine))
                    .positiveColor(0xFF000000)
                    .negativeText(getString(R.string.cancel))
                    .negativeColor(0xFF000000)
                    .backgroundColor(0xFFFFFFFF)
                    .show();
        }
    }

    /**
     * Banner host for the base class, looked up once and cached. If this is called before
     * setContentView, findViewById yields null, nothing is cached and the next call retries.
     */
    @Override
    protected ViewGroup getBannerViewContainer() {
        if (bannerContainer == null) {
            bannerContainer = (LinearLayout) findViewById(R.id.banner_view_container);
        }
        return bannerContainer;
    }

    /**
     * setContentView must precede setupStatusBar and every findViewById. The extra is then read,
     * and one of five branches builds the category's adapter and listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repeat_layout);
        setupStatusBar();
        Intent intent = getIntent();
        repeatType = intent.getStringExtra("contact");
        topText = (TextView) findViewById(R.id.top_text);
        rightText = (TextView) findViewById(R.id.right_text);
        delRightLayout = (RelativeLayout) findViewById(R.id.del_right);
        stickyHeaderLayout = (StickyHeaderLayout) findViewById(R.id.sticky_layout);
        // Duplicate-name screen. The action button becomes merge, or is hidden when
        // duplicateNameCount is 0.
        if (repeatType.equals("name")) {
            topText.setText(getString(R.string.name_repeat));
            if (ContactGroupManager.getInstance().duplicateNameCount == 0) {
                rightText.setVisibility(View.GONE);
                delRightLayout.setVisibility(View.GONE);
            } else {
                rightText.setText(getString(R.string.merge));
            }
            recyclerView = (RecyclerView) findViewById(R.id.repeat_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            repeatAdapter = new NoFooterGroupAdapter(this, ContactGroupManager.getInstance().duplicateNameGroups);
            // Header taps do nothing.
            repeatAdapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
                @Override
                public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {

                }
            });
            repeatAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                @Override
                public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                    // groupPosition and childPosition index the same duplicateNameGroups list the
                    // adapter was built from, so they address the tapped contact.
                    Map<String, Object> map = ContactGroupManager.getInstance().duplicateNameGroups.get(groupPosition).getContacts().get(childPosition);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The contact's id is appended to Contacts.CONTENT_URI to form its URI, which
                    // ACTION_VIEW hands to the system contact viewer.
                    Uri uri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(map.get("id")));
                    intent.setData(uri);
                    startActivity(intent);
                    // This screen stays without an exit animation while the viewer slides in.
                    overridePendingTransition(R.anim.move_in_left, 0);
                }
            });
            // Each checkbox change in the adapter is reported as user activity.
            repeatAdapter.setOnSelectListener(new GroupedContactAdapter.OnSelectListener() {
                @Override
                public void onSelected() {
                    RepeatActivity.this.onUserAction();
                }
            });
            recyclerView.setAdapter(repeatAdapter);
            // Group headers stay pinned while their group scrolls.
            stickyHeaderLayout.setSticky(true);

            // Merge acts on every duplicate-name group after one confirmation, whatever the
            // checkboxes say.
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(RepeatActivity.this)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // For each group, it keeps the first member's name and
                                    // collects the numbers from every member's "phoneList". It
                                    // deletes each member as it goes, then inserts one new raw
                                    // contact with that name and all collected numbers. Example:
                                    // two "Ann" entries holding [a] and [b, c] become one "Ann"
                                    // with three mobile numbers.
                                    for (int i = 0; i < ContactGroupManager.getInstance().duplicateNameGroups.size(); i++) {
                                        ContactGroup contactGroup = ContactGroupManager.getInstance().duplicateNameGroups.get(i);
                                        // get(0) needs each group to hold at least one contact. An
                                        // empty group would throw IndexOutOfBoundsException.
                                        String name = (String) contactGroup.getContacts().get(0).get("name");
                                        List<Object> phoneNumbers = new ArrayList<Object>();
                                        for (int j = 0; j < contactGroup.getContacts().size(); j++) {
                                            Map<String, Object> map = contactGroup.getContacts().get(j);
                                            // Members without a "phoneList" add no numbers but are
                                            // still deleted below.
                                            if (map.containsKey("phoneList")) {
                                                List list = (List) map.get("phoneList");
                                                // Numbers are appended without removing repeats. The
                                                // same number on two members therefore becomes two
                                                // phone rows.
                                                for (int p = 0; p < list.size(); p++) {
                                                    phoneNumbers.add(list.get(p));
                                                }
                                            }
                                            // Deletion happens inside the member loop, whether or
                                            // not the member is checked.
                                            String repeatId = (String) map.get("id");
                                            ContentResolver resolver = getContentResolver();
                                            resolver.delete(ContactsContract.Contacts.CONTENT_URI, "_id =?", new String[]{"" + repeatId});
                                            resolver.delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id =?", new String[]{"" + repeatId});
                                        }
                                        ContentValues values = new ContentValues();
                                        // An insert with empty values creates a bare raw contact.
                                        // parseId takes the trailing id from the returned URI, and
                                        // that id links the data rows inserted next.
                                        Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
                                        long rawContactId = ContentUris.parseId(rawContactUri);
                                        // The same ContentValues is cleared before each data row
                                        // so keys from the previous row do not leak into it.
                                        values.clear();
                                        //向data表插入姓名数据
                                        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                                        // The whole stored name goes into GIVEN_NAME.
                                        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
                                        getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

                                        //向data表插入电话数据
                                        for (int l = 0; l < phoneNumbers.size(); l++) {
                                            values.clear();
                                            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                                            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                            // The cast requires each phoneList element to be a
                                            // String.
                                            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, (String) phoneNumbers.get(l));
                                            // Every merged number is stored as TYPE_MOBILE,
                                            // whatever type it had before.
                                            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                                            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                                        }
                                    }
                                    // Rebuild after the merge, in the same order used after
                                    // deletes.
                                    ContactGroupManager.getInstance().loadContacts(RepeatActivity.this);
                                    ContactGroupManager.getInstance().groupByInitial();
                                    ContactGroupManager.getInstance().groupDuplicateNames();
                                    ContactGroupManager.getInstance().groupDuplicatePhones();
                                    ContactGroupManager.getInstance().refreshNamePhoneMatches();
                                    ContactGroupManager.getInstance().refreshNoPhone();
                                    // Merging normally leaves no duplicate names, in which case
                                    // the list is hidden.
                                    if (ContactGroupManager.getInstance().duplicateNameGroups.size() != 0) {
                                        repeatAdapter.notifyDataChanged();
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                    stickyHeaderLayout.setSticky(false);
                                    RepeatActivity.this.onActionDone();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Cancelling the merge counts only as user activity.
                                    RepeatActivity.this.onUserAction();
                                }
                            })
                            .title(getString(R.string.tishi))
                            .titleColor(0xFF000000)
                            .content(getString(R.string.is_merge_contact))
                            .contentColor(0xFF888888)
                            .positiveText(getString(R.string.determine))
                            .positiveColor(0xFFFF0000)
                            .negativeText(getString(R.string.cancel))
                            .negativeColor(0xFF00FF00)
                            .backgroundColor(0xFFFFFFFF)
                            .show();
                }
            });

        } else if (repeatType.equals("number")) {
            // Duplicate-number screen. The action button becomes select-all, or is hidden when
            // duplicatePhoneCount is 0.
            topText.setText(getString(R.string.number_repeat));
            if (ContactGroupManager.getInstance().duplicatePhoneCount == 0) {
                rightText.setVisibility(View.GONE);
                delRightLayout.setVisibility(View.GONE);
            } else {
                rightText.setText(getString(R.string.select_all));
            }
            recyclerView = (RecyclerView) findViewById(R.id.repeat_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter is built from the manager's duplicatePhoneGroups, the same list the
            // click and toggle code index.
            repeatAdapter = new NoFooterGroupAdapter(this, ContactGroupManager.getInstance().duplicatePhoneGroups);
            repeatAdapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
                @Override
                public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {

                }
            });
            repeatAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                @Override
                public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                    // Positions map straight into duplicatePhoneGroups, as in the name branch.
                    Map<String, Object> map = ContactGroupManager.getInstance().duplicatePhoneGroups.get(groupPosition).getContacts().get(childPosition);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(map.get("id")));
                    intent.setData(uri);
                    startActivity(intent);
                    overridePendingTransition(R.anim.move_in_left, 0);
                }
            });
            // Selection changes are reported as user activity.
            repeatAdapter.setOnSelectListener(new GroupedContactAdapter.OnSelectListener() {
                @Override
                public void onSelected() {
                    RepeatActivity.this.onUserAction();
                }
            });
            recyclerView.setAdapter(repeatAdapter);
            stickyHeaderLayout = (StickyHeaderLayout) findViewById(R.id.sticky_layout);
            stickyHeaderLayout.setSticky(true);

            // A tap with allSelected true clears each group's checked flag and each member's
            // "ischeck", and the label returns to select-all. A tap with allSelected false sets
            // them all and the label becomes cancel. Group and member flags change together so the
            // group checkbox matches its members.
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RepeatActivity.this.onUserAction();
                    if (allSelected) {
                        for (int i = 0; i < ContactGroupManager.getInstance().duplicatePhoneGroups.size(); i++) {
                            ContactGroup group = ContactGroupManager.getInstance().duplicatePhoneGroups.get(i);
                            group.setChecked(false);
                            ArrayList<Map<String, Object>> list = group.getContacts();
                            for (int j = 0; j < list.size(); j++) {
                                list.get(j).put("ischeck", false);
                            }
                        }
                        rightText.setText(getString(R.string.select_all));
                        allSelected = false;
                        // Redraws every row so the checkboxes show the new state.
                        repeatAdapter.notifyDataChanged();
                    } else {
                        for (int i = 0; i < ContactGroupManager.getInstance().duplicatePhoneGroups.size(); i++) {
                            ContactGroup group = ContactGroupManager.getInstance().duplicatePhoneGroups.get(i);
                            group.setChecked(true);
                            ArrayList<Map<String, Object>> list = group.getContacts();
                            for (int j = 0; j < list.size(); j++) {
                                list.get(j).put("ischeck", true);
                            }
                        }
                        rightText.setText(getString(R.string.cancel));
                        allSelected = true;
                        repeatAdapter.notifyDataChanged();
                    }
                }
            });
        } else if (repeatType.equals("total")) {
            // All-contacts screen. The action label is left as set in the layout, and only an
            // empty initialGroups hides it.
            topText.setText(getString(R.string.total_contact));
            if (ContactGroupManager.getInstance().initialGroups.size() == 0) {
                rightText.setVisibility(View.GONE);
                delRightLayout.setVisibility(View.GONE);
            }
            recyclerView = (RecyclerView) findViewById(R.id.repeat_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // setSticky is not called in this branch.
            repeatAdapter = new NoFooterGroupAdapter(this, ContactGroupManager.getInstance().initialGroups);
            repeatAdapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
                @Override
                public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {

                }
            });
            repeatAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                @Override
                public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                    // Positions index initialGroups, the list the adapter was given.
                    Map<String, Object> map = ContactGroupManager.getInstance().initialGroups.get(groupPosition).getContacts().get(childPosition);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(map.get("id")));
                    intent.setData(uri);
                    startActivity(intent);
                    overridePendingTransition(R.anim.move_in_left, 0);
                }
            });
            repeatAdapter.setOnSelectListener(new GroupedContactAdapter.OnSelectListener() {
                @Override
                public void onSelected() {
                    RepeatActivity.this.onUserAction();
                }
            });
            recyclerView.setAdapter(repeatAdapter);
            stickyHeaderLayout = (StickyHeaderLayout) findViewById(R.id.sticky_layout);

            // Same select-all toggle as the number screen, over initialGroups.
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RepeatActivity.this.onUserAction();
                    if (allSelected) {
                        for (int i = 0; i < ContactGroupManager.getInstance().initialGroups.size(); i++) {
                            ContactGroup group = ContactGroupManager.getInstance().initialGroups.get(i);
                            group.setChecked(false);
                            ArrayList<Map<String, Object>> list = group.getContacts();
                            for (int j = 0; j < list.size(); j++) {
                                list.get(j).put("ischeck", false);
                            }
                        }
                        rightText.setText(getString(R.string.select_all));
                        allSelected = false;
                        repeatAdapter.notifyDataChanged();
                    } else {
                        // Checks every group and contact, so a following delete would remove every
                        // listed contact.
                        for (int i = 0; i < ContactGroupManager.getInstance().initialGroups.size(); i++) {
                            ContactGroup group = ContactGroupManager.getInstance().initialGroups.get(i);
                            group.setChecked(true);
                            ArrayList<Map<String, Object>> list = group.getContacts();
                            for (int j = 0; j < list.size(); j++) {
                                list.get(j).put("ischeck", true);
                            }
                        }
                        rightText.setText(getString(R.string.cancel));
                        allSelected = true;
                        repeatAdapter.notifyDataChanged();
                    }
                }
            });
        } else if (repeatType.equals("no_name")) {
            // Flat screen over namePhoneMatches. The action is hidden when that list is empty.
            topText.setText(getString(R.string.no_name));
            if (ContactGroupManager.getInstance().namePhoneMatches.size() == 0) {
                rightText.setVisibility(View.GONE);
                delRightLayout.setVisibility(View.GONE);
            }
            recyclerView = (RecyclerView) findViewById(R.id.repeat_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The flat adapter receives the list itself, so "ischeck" changes made here are what
            // the adapter and showDeleteDialog read.
            unnamedAdapter = new NoFooterListAdapter(this, ContactGroupManager.getInstance().namePhoneMatches);
            unnamedAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                @Override
                public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                    // The list is flat: each contact is its own group with one child, so the
                    // contact is at groupPosition.
                    Map<String, Object> map = ContactGroupManager.getInstance().namePhoneMatches.get(groupPosition);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(map.get("id")));
                    intent.setData(uri);
                    startActivity(intent);
                    overridePendingTransition(R.anim.move_in_left, 0);
                }
            });
            // Selection changes in the flat list are reported as user activity.
            unnamedAdapter.setOnSelectListener(new FlatContactAdapter.OnSelectListener() {
                @Override
                public void onSelected() {
                    RepeatActivity.this.onUserAction();
                }
            });
            recyclerView.setAdapter(unnamedAdapter);
            // Flat select-all: only each map's "ischeck" flips, since there are no group flags to
            // keep in step.
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RepeatActivity.this.onUserAction();
                    if (allSelected) {
                        for (int i = 0; i < ContactGroupManager.getInstance().namePhoneMatches.size(); i++) {
                            Map<String, Object> map = ContactGroupManager.getInstance().namePhoneMatches.get(i);
                            map.put("ischeck", false);
                        }
                        rightText.setText(getString(R.string.select_all));
                        allSelected = false;
                        unnamedAdapter.notifyDataChanged();
                    } else {
                        for (int i = 0; i < ContactGroupManager.getInstance().namePhoneMatches.size(); i++) {
                            Map<String, Object> map = ContactGroupManager.getInstance().namePhoneMatches.get(i);
                            map.put("ischeck", true);
                        }
                        // The label switches to cancel, so the next tap clears the selection.
                        rightText.setText(getString(R.string.cancel));
                        allSelected = true;
                        unnamedAdapter.notifyDataChanged();
                    }
                }
            });
        } else {
            // Fallback screen for any other repeatType, over noPhoneContacts.
            topText.setText(getString(R.string.no_number));
            if (ContactGroupManager.getInstance().noPhoneContacts.size() == 0) {
                rightText.setVisibility(View.GONE);
                delRightLayout.setVisibility(View.GONE);
            }
            recyclerView = (RecyclerView) findViewById(R.id.repeat_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            unnamedAdapter = new NoFooterListAdapter(this, ContactGroupManager.getInstance().noPhoneContacts);
            unnamedAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                @Override
                public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                    // groupPosition alone locates the contact, as in the no_name list.
                    Map<String, Object> map = ContactGroupManager.getInstance().noPhoneContacts.get(groupPosition);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(map.get("id")));
                    intent.setData(uri);
                    startActivity(intent);
                    overridePendingTransition(R.anim.move_in_left, 0);
                }
            });
            // Selection changes are reported as user activity.
            unnamedAdapter.setOnSelectListener(new FlatContactAdapter.OnSelectListener() {
                @Override
                public void onSelected() {
                    RepeatActivity.this.onUserAction();
                }
            });
            recyclerView.setAdapter(unnamedAdapter);
            // Same flat select-all toggle, over noPhoneContacts.
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RepeatActivity.this.onUserAction();
                    if (allSelected) {
                        for (int i = 0; i < ContactGroupManager.getInstance().noPhoneContacts.size(); i++) {
                            Map<String, Object> map = ContactGroupManager.getInstance().noPhoneContacts.get(i);
                            map.put("ischeck", false);
                        }
                        rightText.setText(getString(R.string.select_all));
                        allSelected = false;
                        unnamedAdapter.notifyDataChanged();
                    } else {
                        for (int i = 0; i < ContactGroupManager.getInstance().noPhoneContacts.size(); i++) {
                            Map<String, Object> map = ContactGroupManager.getInstance().noPhoneContacts.get(i);
                            map.put("ischeck", true);
                        }
                        // The label switches to cancel, matching allSelected true.
                        rightText.setText(getString(R.string.cancel));
                        allSelected = true;
                        unnamedAdapter.notifyDataChanged();
                    }
                }
            });
        }
    }

    /**
     * Only request code 3 is handled here. grantResults can be empty when the request is
     * interrupted, hence the length check. A denial does nothing, and tapping delete asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showDeleteDialog();
            }
        }
    }
}
