/*
 * Drives the launcher and RepeatActivity under Robolectric against a stub contacts provider,
 * checking rows, picks, deletion, merging and row taps. setUp mounts the provider and resets every
 * list and count on the shared ContactGroupManager. contact() seeds the provider before a screen
 * opens, because the launcher loads and groups contacts at tap time. open() goes through a
 * launcher button, then builds RepeatActivity from the intent it started. rows(), row() and
 * circle() read the RecyclerView only after layout() has idled the main looper and forced a
 * measure and layout.
 */
package com.example.lichunyu.mobilecleanup;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_CONTACTS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.phonemaster.device.ContactsProviderStub;
import com.phonemaster.ps.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 1 and 8-12: the launcher and the contact lists, driven from the screens. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreenTest {
    /**
     * The same singleton the activities fill, so the tests read and reset its public lists and
     * counts directly.
     */
    private static final ContactGroupManager M = ContactGroupManager.getInstance();

    @Before
    public void setUp() {
        // Registered before any contact() insert, so both the test's inserts and the activity's
        // queries reach the stub.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsProviderStub.AUTHORITY);
        // The singleton's state outlives each test in the same JVM; without these resets an
        // earlier test's contacts and groups would show in the next one.
        M.contacts.clear();
        M.initialGroups.clear();
        M.duplicateNameGroups.clear();
        M.duplicatePhoneGroups.clear();
        M.namePhoneMatches.clear();
        M.noPhoneContacts.clear();
        M.duplicateNameCount = 0;
        M.duplicatePhoneCount = 0;
        // Both read permissions start granted, so taps open screens at once. WRITE_CONTACTS is
        // left out, so deleting has to ask for it.
        grant(READ_CONTACTS, READ_EXTERNAL_STORAGE);
    }

    /** Job 1: each launcher button opens its screen; contacts are loaded and grouped first. */
    @Test
    public void launcherOpensEachScreen() {
        contact("Ann", "111");
        contact("Ann", "222");
        // Withdraws the grant setUp made, to reach the request path of granted().
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_CONTACTS);
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        // With READ_CONTACTS denied, granted() requests it and returns false, so nothing is loaded
        // and no screen starts.
        m.findViewById(R.id.main_name).performClick();
        ShadowActivity.PermissionsRequest req = shadowOf(m).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_CONTACTS}, req.requestedPermissions);
        // getNextStartedActivity pops started intents in order, so the following null shows the
        // request was the only one.
        assertNull(shadowOf(m).getNextStartedActivity().getComponent()); // the system's permission dialog only
        assertNull(shadowOf(m).getNextStartedActivity());
        // Loading happens only after the permission check passes, so the list stays empty.
        assertEquals(0, M.contacts.size());

        // Regranting lets the same launcher instance open every screen without being rebuilt.
        grant(READ_CONTACTS);
        // The photo and video buttons check READ_EXTERNAL_STORAGE, granted in setUp.
        assertEquals(PhoneActivity.class.getName(), tap(m, R.id.main_photo).getComponent().getClassName());
        assertEquals(VideoGridActivity.class.getName(), tap(m, R.id.main_video).getComponent().getClassName());
        // Parallel arrays: types[i] is the tag of buttons[i], which the launcher passes as the
        // "contact" extra.
        int[] buttons = {R.id.main_name, R.id.main_number, R.id.main_total, R.id.main_no_name, R.id.main_no_number};
        String[] types = {"name", "number", "total", "no_name", "no_number"};
        for (int i = 0; i < buttons.length; i++) {
            Intent in = tap(m, buttons[i]);
            assertEquals(RepeatActivity.class.getName(), in.getComponent().getClassName());
            assertEquals(types[i], in.getStringExtra("contact"));
        }
        // Contacts are reloaded on each of the five taps, yet the groups hold each Ann once, so
        // each reload must replace the lists rather than add to them.
        assertEquals("a:Ann,Ann", groups(M.initialGroups));
        assertEquals("Ann:Ann,Ann", groups(M.duplicateNameGroups));
        assertEquals(2, M.duplicateNameCount);
    }

    /** Job 8: the five lists show the rows and titles ContactGroupManager builds. */
    @Test
    public void eachListShowsItsGroupedRows() {
        contact("Ann", "111");
        contact("Ann", "222");
        contact("Bob", "111");
        contact("张三", "333");
        contact("555", "555");
        contact("Cat");
        // Stored with a null name, which the list shows as an empty name before its number.
        contact(null, "777"); // a contact with no name: listed, never a duplicate name nor a name that is its number
        int[] buttons = {R.id.main_name, R.id.main_number, R.id.main_total, R.id.main_no_name, R.id.main_no_number};
        // Row text is the name, a space, then the phone text. In the total list, "555" and the
        // nameless contact fall under "#", ahead of the letters; Cat has no numbers, so it shows
        // "Cat " in the grouped list and "Cat null" in the no-number list. The no_name list holds
        // only 555, whose name equals its number.
        String[] expected = {
                "[[Ann], Ann 111, Ann 222]",
                "[[111], Ann 111, Bob 111]",
                "[[#], 555 555,  777, [a], Ann 111, Ann 222, [b], Bob 111, [c], Cat , [z], 张三 333]",
                "[555 555]",
                "[Cat null]"};
        // rows() reads only attached children; the 4000-pixel height in layout() fits every row of
        // these short lists.
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(expected[i], rows(open(buttons[i])).toString());
        }
    }

    /** Job 9: a child's pick area, a header's pick area, select all / cancel. */
    @Test
    public void pickChildGroupAndAll() {
        contact("Ann", "111");
        contact("Amy", "111");
        contact("Bob", "222");
        contact("Cy", "222");
        RepeatActivity a = open(R.id.main_number);
        // Positions: 0 header 111, 1 Ann, 2 Amy, 3 header 222, 4 Bob, 5 Cy.
        assertEquals("[[111], Ann 111, Amy 111, [222], Bob 222, Cy 222]", rows(a).toString());
        // Row 4 is Bob, the third contact loaded, so pick index 2 flips; the second click flips it
        // back.
        row(a, 4).findViewById(R.id.chile_right_layout).performClick();
        assertEquals("[false, false, true, false]", picks());
        row(a, 4).findViewById(R.id.chile_right_layout).performClick();
        assertEquals("[false, false, false, false]", picks());
        // A header click picks both of its children, and picks() sees that through M.contacts, so
        // the group rows and the loaded list share the same contact maps.
        row(a, 0).findViewById(R.id.head_right_layout).performClick();
        assertEquals("[true, true, false, false]", picks());
        // The header's circle is set only when the row binds, so it is rebound before reading it.
        layout(a).getAdapter().notifyItemChanged(0); // the header is bound again, as after a scroll
        assertEquals(R.drawable.six_sel_selected, circle(a, 0));
        row(a, 0).findViewById(R.id.head_right_layout).performClick();
        assertEquals("[false, false, false, false]", picks());
        assertEquals(R.drawable.six_sel_default, circle(a, 0));
        // The header picks Ann and Amy again; the circle is expected to stay selected after Ann
        // alone is unpicked and return to default once Amy is unpicked too.
        row(a, 0).findViewById(R.id.head_right_layout).performClick();
        row(a, 1).findViewById(R.id.chile_right_layout).performClick();
        assertEquals(R.drawable.six_sel_selected, circle(a, 0));
        row(a, 2).findViewById(R.id.chile_right_layout).performClick();
        assertEquals(R.drawable.six_sel_default, circle(a, 0));

        // On the number list this button selects or clears every loaded contact and swaps its
        // label between select_all and cancel.
        TextView all = a.findViewById(R.id.right_text);
        assertEquals(a.getString(R.string.select_all), all.getText().toString());
        all.performClick();
        assertEquals("[true, true, true, true]", picks());
        assertEquals(a.getString(R.string.cancel), all.getText().toString());
        all.performClick();
        assertEquals("[false, false, false, false]", picks());
        assertEquals(a.getString(R.string.select_all), all.getText().toString());
    }

    /** Job 10: delete picked contacts after the write permission (request code 3) is granted. */
    @Test
    public void deletePickedContacts() {
        contact("Ann", "111");
        contact("Bob", "222");
        contact("Cat", "333");
        RepeatActivity a = open(R.id.main_total);
        assertEquals("[[a], Ann 111, [b], Bob 222, [c], Cat 333]", rows(a).toString());
        // Positions: 0 [a], 1 Ann, 2 [b], 3 Bob; so this picks Bob.
        row(a, 3).findViewById(R.id.chile_right_layout).performClick();

        // WRITE_CONTACTS is not granted, so the delete button only requests it with code 3 and
        // shows no dialog yet.
        a.findViewById(R.id.del_right).performClick();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(3, req.requestCode);
        assertArrayEquals(new String[]{WRITE_CONTACTS}, req.requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());

        grant(WRITE_CONTACTS);
        // Robolectric does not deliver the permission result itself, so the test grants the
        // permission and then calls the callback by hand.
        a.onRequestPermissionsResult(3, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog text is formatted with the number of picked contacts, here one.
        assertEquals(a.getString(R.string.is_del_contact, 1), d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        // Bob is gone from the provider, and the list is rebuilt without his header and row.
        assertEquals("Ann[111] Cat[333]", provider());
        assertEquals("[[a], Ann 111, [c], Cat 333]", rows(a).toString());
    }

    /** Job 11: merging duplicate names leaves one contact holding all their numbers. */
    @Test
    public void mergeDuplicateNames() {
        contact("Ann", "111");
        contact("Bob", "222");
        contact("Ann", "333");
        RepeatActivity a = open(R.id.main_name);
        // On the duplicate-name list the right button asks to merge rather than selecting
        // everything.
        a.findViewById(R.id.right_text).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.is_merge_contact), d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        // provider() lists by id, so Ann appearing after Bob means the merged contact carries an
        // id above Bob's, holding both numbers.
        assertEquals("Bob[222] Ann[111, 333]", provider());
        // After the merge no duplicate names remain, and the list is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.repeat_list).getVisibility());
    }

    /** Job 12: tapping a row opens that contact, in a grouped and in a flat list. */
    @Test
    public void tapRowOpensContact() {
        // Xu is inserted first, so contact ids (1 Xu, 2 Amy, 3 Bob, 4 Cat) differ from list order,
        // which shows the opened URI uses the contact's id, not the row position.
        contact("Xu", "111");
        contact("Amy");
        contact("Bob");
        contact("Cat");
        RepeatActivity total = open(R.id.main_total);
        assertEquals("[[a], Amy , [b], Bob , [c], Cat , [x], Xu 111]", rows(total).toString());
        // Row 3 of the total list is Bob, under [a] Amy and [b]; his id is 3.
        row(total, 3).performClick();
        Intent in = shadowOf(total).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        assertEquals("content://com.android.contacts/contacts/3", in.getDataString());

        RepeatActivity flat = open(R.id.main_no_number);
        assertEquals("[Amy null, Bob null, Cat null]", rows(flat).toString());
        // In the flat list, row 2 is Cat, id 4.
        row(flat, 2).performClick();
        assertEquals("content://com.android.contacts/contacts/4",
                shadowOf(flat).getNextStartedActivity().getDataString());
    }

    private static void grant(String... permissions) {
        // Grants at the application level, where checkSelfPermission looks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Puts a contact with these numbers into the provider, as a phone holds it. */
    static void contact(String name, String... numbers) {
        // One raw contact per call; its id is read back from the inserted URI, and the name and
        // each number become separate Data rows under it.
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        long raw = ContentUris.parseId(r.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        data(r, raw, StructuredName.CONTENT_ITEM_TYPE, name);
        for (String n : numbers) {
            data(r, raw, Phone.CONTENT_ITEM_TYPE, n);
        }
    }

    private static void data(ContentResolver r, long raw, String mimetype, String value) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        v.put(ContactsContract.Data.MIMETYPE, mimetype);
        // DATA1 holds the display name in the StructuredName row and the number in each Phone row;
        // a null name is stored as null.
        v.put(ContactsContract.Data.DATA1, value);
        r.insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /** Each contact in the provider as name[numbers], in id order. */
    private static String provider() {
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        StringBuilder sb = new StringBuilder();
        // Contacts sorted by _id, then each contact's Phone rows sorted by _id, so numbers appear
        // in insert order; the list's toString gives the "[111, 333]" form.
        Cursor c = r.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "_id");
        while (c.moveToNext()) {
            Cursor p = r.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + c.getLong(c.getColumnIndex("_id")),
                    null, "_id");
            List<String> numbers = new ArrayList<>();
            while (p.moveToNext()) {
                numbers.add(p.getString(p.getColumnIndex(Phone.NUMBER)));
            }
            p.close();
            sb.append(sb.length() > 0 ? " " : "").append(c.getString(c.getColumnIndex("display_name"))).append(numbers);
        }
        c.close();
        return sb.toString();
    }

    /** Taps a launcher button and returns the screen it started. */
    private static Intent tap(MainActivity m, int button) {
        m.findViewById(button).performClick();
        // Null when the click started nothing.
        return shadowOf(m).getNextStartedActivity();
    }

    private static RepeatActivity open(int button) {
        // A fresh launcher each time, so the permission check and the contact loading and grouping
        // run again before RepeatActivity is built with the intent carrying the "contact" extra.
        Intent in = tap(Robolectric.setupActivity(MainActivity.class), button);
        return Robolectric.buildActivity(RepeatActivity.class, in).setup().get();
    }

    /** The list's rows: "[header]" or "name numbers". */
    private static List<String> rows(RepeatActivity a) {
        RecyclerView rv = layout(a);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            TextView h = v.findViewById(R.id.tv_header);
            // A row with a tv_header view is a header; any other row is read as a child with name
            // and phone views.
            out.add(h != null ? "[" + h.getText() + "]" : ((TextView) v.findViewById(R.id.tv_child)).getText()
                    + " " + ((TextView) v.findViewById(R.id.phone_child)).getText());
        }
        return out;
    }

    private static View row(RepeatActivity a, int position) {
        // Goes through layout() first, so the holder exists for the current data rather than being
        // null before a layout pass.
        return layout(a).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The drawable shown by a header's pick circle. */
    private static int circle(RepeatActivity a, int position) {
        ImageView v = row(a, position).findViewById(R.id.head_right_image);
        // getCreatedFromResId gives the resource id the image was set from, so it can be compared
        // with the selected and default drawables.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static RecyclerView layout(RepeatActivity a) {
        // Idling runs any updates the activity posted to the main thread, and the exact measure
        // and layout then attach children for the current data.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.findViewById(R.id.repeat_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** Each loaded contact's "ischeck", in load order. */
    private static String picks() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : M.contacts) {
            // M.contacts is in load order, which follows provider insert order in these tests, so
            // index 2 is the third contact() call.
            out.add(c.get("ischeck"));
        }
        return out.toString();
    }

    private static String groups(List<ContactGroup> groups) {
        StringBuilder sb = new StringBuilder();
        for (ContactGroup g : groups) {
            // Each group becomes "title:name,name", groups separated by spaces.
            sb.append(sb.length() > 0 ? " " : "").append(g.getTitle()).append(':');
            for (int i = 0; i < g.getContacts().size(); i++) {
                sb.append(i > 0 ? "," : "").append(g.getContacts().get(i).get("name"));
            }
        }
        return sb.toString();
    }
}
