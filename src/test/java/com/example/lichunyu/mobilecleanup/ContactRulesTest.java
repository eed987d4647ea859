package com.example.lichunyu.mobilecleanup;

import static org.junit.Assert.assertEquals;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** ContactGroupManager's grouping rules, on cases the screen tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {
    private static final ContactGroupManager M = ContactGroupManager.getInstance();

    @Before
    public void setUp() {
        new ContactScreenTest().setUp();
    }

    /**
     * A name held three times, a number shared by three contacts, a number repeated inside one
     * contact, a contact in two number groups: one group each, counts sum the group sizes.
     */
    @Test
    public void duplicateNamesAndNumbersWithCounts() {
        ContactScreenTest.contact("Ann", "111", "111");
        ContactScreenTest.contact("Ann", "111");
        ContactScreenTest.contact("Ann", "222");
        ContactScreenTest.contact("Bob", "222", "333");
        ContactScreenTest.contact("Bob", "333");
        ContactScreenTest.contact("Cy", "111");
        M.loadContacts(Robolectric.setupActivity(MainActivity.class));
        M.groupDuplicateNames();
        M.groupDuplicatePhones();
        assertEquals("Ann:1,2,3 Bob:4,5", groups(M.duplicateNameGroups, "id"));
        assertEquals(5, M.duplicateNameCount);
        assertEquals("111:1,2,6 222:3,4 333:4,5", groups(M.duplicatePhoneGroups, "id"));
        assertEquals(7, M.duplicatePhoneCount);
    }

    /** Initials: Latin either case, Chinese by pinyin, digits, symbols, empty and other letters to "#" first. */
    @Test
    public void initialGroups() {
        for (String name : new String[]{"zed", "Bob", "张三", "9lives", "@home", "", "李四", "Émile", "Zoe"}) {
            M.contacts.add(contact(name));
        }
        M.groupByInitial();
        assertEquals("#:9lives,@home,,Émile b:Bob l:李四 z:zed,张三,Zoe", groups(M.initialGroups, "name"));
    }

    /** Only the first number is compared with the name; refreshing twice lists nobody twice. */
    @Test
    public void nameEqualsNumberAndNoPhone() {
        M.contacts.add(contact("555", "555", "666"));
        M.contacts.add(contact("666", "555", "666"));
        M.contacts.add(contact("Ann"));
        M.contacts.add(contact("Bob", "777"));
        for (int i = 0; i < 2; i++) {
            M.refreshNamePhoneMatches();
            M.refreshNoPhone();
        }
        assertEquals("[555]", names(M.namePhoneMatches));
        assertEquals("[Ann]", names(M.noPhoneContacts));
    }

    /** A contact map as loadContacts builds it. */
    private static Map<String, Object> contact(String name, String... numbers) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("ischeck", false);
        map.put("phoneList", new ArrayList<>(Arrays.asList(numbers)));
        return map;
    }

    private static String names(List<Map<String, Object>> contacts) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : contacts) {
            out.add(c.get("name"));
        }
        return out.toString();
    }

    private static String groups(List<ContactGroup> groups, String key) {
        StringBuilder sb = new StringBuilder();
        for (ContactGroup g : groups) {
            sb.append(sb.length() > 0 ? " " : "").append(g.getTitle()).append(':');
            for (int i = 0; i < g.getContacts().size(); i++) {
                sb.append(i > 0 ? "," : "").append(g.getContacts().get(i).get(key));
            }
        }
        return sb.toString();
    }
}
