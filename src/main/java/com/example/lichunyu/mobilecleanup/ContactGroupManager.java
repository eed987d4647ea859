/*
 * Loads the device's contacts into one shared list of maps and builds the groupings the cleanup
 * screens show: by name initial, by repeated name, by shared phone number, plus lists of contacts
 * whose first number equals their name and contacts with no number. loadContacts must run first,
 * since every grouping and refresh method reads the contacts field, and each of those clears its
 * own output before filling it. Groups hold the same map objects as contacts, so a check flag set
 * through one view is seen in all. The only instance comes from getInstance(), since the
 * constructor is private.
 */
package com.example.lichunyu.mobilecleanup;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人分组辅助类, 对一组包含联系人集合进行分组
 *
 **/
public class ContactGroupManager {
    /**
     * 获得单例模式中的唯一实例
     * @return 返回该类的唯一实例
     */
    static public ContactGroupManager getInstance(){ return InstanceHolder.instance; }
    /**
     * 获得联系人名字的首字母, 如果首字母不是字母, 则返回“#”
     * @param word 联系人名字
     * @return 联系人名字的首字母
     */
    static String getInitial(String word){
        String res ;
        // A null or empty name goes to the '#' group.
        if(TextUtils.isEmpty(word))res = "#";
        else{
            // A leading digit goes straight to '#' without a pinyin lookup.
            if(Character.isDigit(word.toLowerCase().charAt(0)))
                res = "#";
            else {
                PinyinHelper conv = PinyinHelper.getInstance();
                // Only the first character is looked up. The first letter of the first entry's
                // pinyin, lowercased, is the initial, and anything outside a to z becomes '#'.
                ArrayList<PinyinHelper.PinyinEntry> entries = conv.lookup(word.substring(0, 1));
                if(entries != null && entries.size() > 0 && entries.get(0).pinyin.length() > 0) {
                    res = entries.get(0).pinyin.substring(0, 1).toLowerCase();
                    char ch = res.charAt(0);
                    if(ch < 'a' || ch > 'z'){
                        res = "#";
                    }
                } else res = "#";
            }
        }
        return res;
    }
    /**
     * 返回联系人信息集合中名字有重复的联系人名字
     * @param contactsList 联系人信息集合
     * @return  返回联系人集合中名字有重复的联系人名字
     */
    public List<String> findDuplicateNames(List<Map<String, Object>> contactsList){
        // Works on a copy so the removals below leave the caller's list unchanged; the maps
        // themselves are shared, not copied.
        List<Map<String, Object>> contactsList_copy = new ArrayList<>();
        for(int i=0;i<contactsList.size();i++){
            contactsList_copy.add(contactsList.get(i));
        }
        List<String> namelist = new ArrayList();
        // j walks down from the end so removing index j shifts no index still to be visited. A
        // name that appears k times is added k-1 times: names A, B, A, A give A, A, which
        // groupDuplicateNames then reduces to A.
        for (int i = 0; i < contactsList_copy.size() - 1; i++) {
            for (int j = contactsList_copy.size() - 1; j > i; j--) {
                Map<String,Object> elem1 = contactsList_copy.get(j);
                Map<String,Object> elem2 = contactsList_copy.get(i);
                // A contact with no display name has no name to repeat, so it is never matched.
                if (elem1.get("name") != null && elem1.get("name").equals(elem2.get("name"))) {
                    namelist.add((String)elem1.get("name"));
                    contactsList_copy.remove(j);
                }
            }
        }
        return namelist;
    }
    /**
     * 加载本地所有联系人信息到contacts中
     * @param activity  应用对应主活动
     */
    protected void loadContacts(Activity activity){
        // Clears first, so reloading replaces the list instead of appending to it.
        contacts.clear();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;

        ContentResolver contentResolver = activity.getContentResolver();
        // A null projection asks for all columns; only _ID and DISPLAY_NAME are read.
        Cursor cursor = contentResolver.query(uri, null, null,
                null, null);

        while (cursor.moveToNext()) {
            Map<String,Object> map = new HashMap<>();
            String contactId = cursor.getString(
                    cursor.getColumnIndex(ContactsContract.Contacts._ID));

            String name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            // Each contact map has the keys id, name, ischeck (starting false and toggled by the
            // adapters) and phoneList.
            map.put("id",contactId);
            map.put("name",name);
            map.put("ischeck",false);
            // Numbers come from a second query per contact, filtered by the contact id written
            // into the selection string.
            Cursor phones = contentResolver.query(

                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,

                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
            List<String> phonelist = new ArrayList();
            while (phones.moveToNext()) {
                String phoneNumber = phones.getString(phones
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phonelist.add(phoneNumber);
            }

            // Removes repeated numbers in place and keeps first-seen order, so
            // groupDuplicatePhones adds each contact at most once per number.
            this.removeDuplicates(phonelist);
            map.put("phoneList",phonelist);

            // Each phone cursor is closed inside the loop, before the next contact's query.
            phones.close();
            contacts.add(map);
            Log.e("=========map=====", map.toString());
        }
        Log.i("=========list=====", contacts.toString() +" ==== index ===" + contacts.size());
        cursor.close();
    }
    /**
     * 收集号码和名字相同的联系人
     * @param contactsList  联系人信息集合
     */
    public void collectNamePhoneMatches(ArrayList<Map<String,Object>> contactsList){
        // The maps are shared with the caller; only the list holding them is new.
        ArrayList<Map<String,Object>> tempMaplist = new ArrayList<>();
        for(int i=0;i<contactsList.size();i++){
            tempMaplist.add(contactsList.get(i));
        }

        for(int i=0;i<tempMaplist.size();i++){
            Map<String,Object> map = tempMaplist.get(i);
            if(map.containsKey("phoneList")) {
                List<String> phonelist = (List) map.get("phoneList");
                // Only the first number is compared with the name, by exact string equality, and
                // contacts with no numbers are skipped. Matches are appended without clearing;
                // refreshNamePhoneMatches clears the list before calling this.
                if (phonelist.size()!=0&&phonelist.get(0).equals(map.get("name"))) {
                    this.namePhoneMatches.add(map);
                }
            }
        }

    }
    /**
     * 筛选出具有相同电话号码的一组联系人中所包含的电话号码
     * @param contactsList 所有联系人信息
     * @return 返回所有相同的电话号码
     */
    public List<String> findDuplicatePhones(List<Map<String, Object>> contactsList){
        List<Map<String, Object>> contactsList_copy = new ArrayList<>();
        List<String> phonelist = new ArrayList();
        for(int i=0;i<contactsList.size();i++){
            Map<String, Object> phonemap = contactsList.get(i);
            // Contacts with no phoneList key are left out of the comparison.
            if(phonemap.containsKey("phoneList")){
                contactsList_copy.add(contactsList.get(i));
            }
        }
        // Every pair of contacts is compared number by number and each match is appended. A number
        // held by three contacts is added for the pairs (0,2), (0,1) and (1,2), three times in
        // all; groupDuplicatePhones removes the repeats.
        for (int i = 0; i < contactsList_copy.size() - 1; i++) {
            for (int j = contactsList_copy.size() - 1; j > i; j--) {
                Map<String, Object> elem1 = contactsList_copy.get(j);
                List<String> phoneList1 = (List) elem1.get("phoneList");
                Map<String,Object> elem2 = contactsList_copy.get(i);
                List<String> phoneList2 = (List) elem2.get("phoneList");
                for(int k = 0; k < phoneList2.size();k++) {
                    String str = phoneList2.get(k);
                    for(int m = 0; m < phoneList1.size();m++){
                        if (str.equals(phoneList1.get(m))) {
                            phonelist.add(str);
                            Log.v("ppppppppppppp", str);
                        }
                    }
                }
            }
        }
        return phonelist;
    }
    /**
     * 收集所有只有名字没有手机号的联系人
     * @param contactsList 联系人信息集合
     */
    public void collectNoPhone(ArrayList<Map<String,Object>> contactsList){
        ArrayList<Map<String,Object>> tempMaplist = new ArrayList<>();
        for(int i=0;i<contactsList.size();i++){
            tempMaplist.add(contactsList.get(i));
        }

        for(int i=0;i<tempMaplist.size();i++) {
            Map<String,Object> map = tempMaplist.get(i);
            // A map with no phoneList key also counts as having no number. Matches are appended
            // without clearing; refreshNoPhone clears first.
            if(map.containsKey("phoneList")) {
                ArrayList<String> phonelist = (ArrayList) map.get("phoneList");
                if (phonelist.size() == 0) {
                    this.noPhoneContacts.add(map);
                }
            }else {
                this.noPhoneContacts.add(map);
            }
        }

    }
    /**
     * 将联系人按姓名首字母分组, 姓名没有首字母的联系人统一放到'#'分组中
     */
    protected void groupByInitial(){
        // Clears the old groups first, so an empty contacts list leaves no groups.
        initialGroups.clear();
        if(contacts.size() == 0){
            return;
        }
        //获得所有姓名首字母的集合
        List<String> list = new ArrayList();
        for(int i=0;i<contacts.size();i++){
            Map<String,Object>map= contacts.get(i);
            String name =(String)map.get("name");
            // One initial is collected per contact. Any letter a to z maps to itself and anything
            // else maps to '#'.
            String initials = getInitial(name);
            if(initials.equals("a")) {
                list.add("a");
                continue;
        }else if(initials.equals("b")) {
                list.add("b");
                continue;
            }else if(initials.equals("c")){
                list.add("c");
                continue;
            }else if(initials.equals("d")) {
                list.add("d");
                continue;
            }else if (initials.equals("e")) {
                list.add("e");
                continue;
            }else if (initials.equals("f")) {
                list.add("f");
                continue;
            }else if (initials.equals("g")) {
                list.add("g");
                continue;
            }else if(initials.equals("a")) {
                list.add("a");
                continue;
            }else if(initials.equals("h")){
                list.add("h");
                continue;
            }else if(initials.equals("i")){
                list.add("i");
                continue;
            }else if(initials.equals("j")){
                list.add("j");
                continue;
            }else if(initials.equals("k")){
                list.add("k");
                continue;
            }else if(initials.equals("l")){
                list.add("l");
                continue;
            }else if(initials.equals("m")){
                list.add("m");
                continue;
            }else if(initials.equals("n")){
                list.add("n");
                continue;
            }else if(initials.equals("o")){
                list.add("o");
                continue;
            }else if(initials.equals("p")){
                list.add("p");
                continue;
            }else if(initials.equals("q")){
                list.add("q");
                continue;
            }else if(initials.equals("r")){
                list.add("r");
                continue;
            }else if(initials.equals("s")){
                list.add("s");
                continue;
            }else if(initials.equals("t")){
                list.add("t");
                continue;
            }else if(initials.equals("u")){
                list.add("u");
                continue;
            }else if(initials.equals("v")){
                list.add("v");
                continue;
            }else if(initials.equals("w")){
                list.add("w");
                continue;
            }else if(initials.equals("x")){
                list.add("x");
                continue;
            }else if(initials.equals("y")){
                list.add("y");
                continue;
            }else if(initials.equals("z")){
                list.add("z");
                continue;
            }else {
                list.add("#");
            }
        }
        // Leaves one entry per initial, in first-seen order, before sorting.
        this.removeDuplicates(list);

        //首字母排序
        Collections.sort(list,new Comparator(){
            // Uses plain String.compareTo order, so '#' sorts before the letters: initials b, #, a
            // become #, a, b.
            public int compareStrings(String s1, String s2){
                int result = s1.compareTo(s2);
                return result;
            }
            @Override
            public int compare(Object o1, Object o2) {
                String s1 =(String)o1;
                String s2 = (String)o2;
                return compareStrings(s1,s2);
            }
        });

        //根据首字母分组联系人
        for(int i=0;i<list.size();i++){
            // Each initial becomes one ContactGroup titled with it. The group holds every contact
            // whose recomputed initial equals it, in contacts order, so getInitial runs again on
            // each contact for every group.
            String  initial = list.get(i);
            ArrayList<Map<String,Object>> group = new ArrayList<>();
            for(int j=0;j<contacts.size();j++){
                // getInstance() returns this same object, so this reads the same list as contacts.
                Map<String,Object> map= getInstance().contacts.get(j);
                String name =(String)map.get("name");
                String initials = getInitial(name);
                if(initial.equals(initials)){
                    group.add(map);
                }
            }
            ContactGroup contactGroup = new ContactGroup(initial,group);
            initialGroups.add(contactGroup);
        }

        return ;
    }
    /**
     * 将所有姓名相同的一组联系人分为一组
     */
    protected void groupDuplicateNames(){
        // Clears the groups and resets the count before the early returns, so results from an
        // earlier run do not remain.
        duplicateNameGroups.clear();
        duplicateNameCount = 0;
        if(contacts.size() == 0){
            return;
        }
        List<String> list = findDuplicateNames(contacts);
        if(list.size() == 0){
            return;
        }
        // Reduces the k-1 repeats from findDuplicateNames to one entry per name.
        this.removeDuplicates(list);

        for(int i=0;i<list.size();i++){
            String  name = list.get(i);
            ArrayList<Map<String,Object>> group = new ArrayList<>();
            for(int j=0;j<getInstance().contacts.size();j++){
                Map<String,Object> map= getInstance().contacts.get(j);
                String sname =(String)map.get("name");
                // An exact, case-sensitive match. name is non-null here because findDuplicateNames
                // only returns names it checked for null.
                if(name.equals(sname)){
                    group.add(map);
                    // Counts every contact in every name group: names A three times and B twice
                    // give 5.
                    this.duplicateNameCount++;
                }
            }
            ContactGroup contactGroup = new ContactGroup(name,group);
            duplicateNameGroups.add(contactGroup);
        }
        return;
    }

    /**
     *删除ArrayList中重复元素，保持顺序
     *
     *@param list 待去重的列表
     */

    public void removeDuplicates(List<String> list) {

        // Keeps the first occurrence of each value and removes later ones in place, with j walking
        // down so removals don't shift indices not yet visited. For example b, a, b, c, a becomes
        // b, a, c. A null anywhere after the first position makes equals throw a
        // NullPointerException.
        for  ( int  i  =   0 ; i  <  list.size()  -   1 ; i ++ ) {

            for  ( int  j  =  list.size() - 1 ; j  >  i; j -- ) {

                if  (list.get(j).equals(list.get(i))) {

                    list.remove(j);

                }

            }

        }

    }
    /**
     * 将以电话号码确定的一组联系人归并为一组
     */
    protected void groupDuplicatePhones(){
        // Clears and resets before the early returns, as groupDuplicateNames does.
        duplicatePhoneGroups.clear();
        duplicatePhoneCount = 0;
        if(contacts.size() == 0){
            return;
        }
        List<String> list = findDuplicatePhones(contacts);
        if(list.size() == 0){
            return;
        }
        // Leaves one entry per shared number.
        this.removeDuplicates(list);

        for(int i=0;i<list.size();i++){
            String  phone = list.get(i);
            ArrayList<Map<String,Object>> group = new ArrayList<>();
            for(int j=0;j<getInstance().contacts.size();j++){
                Map<String,Object> map= getInstance().contacts.get(j);
                if(map.containsKey("phoneList")) {
                    List<String> phonelist = (List<String>) map.get("phoneList");

                    // Adds the contact once for each matching entry. Phone lists built by
                    // loadContacts hold no repeats, so that is once per contact.
                    for (int k = 0; k < phonelist.size(); k++) {
                        if (phone.equals(phonelist.get(k))) {
                            group.add(map);
                            // A contact that shares two numbers with others sits in two groups and
                            // is counted twice.
                            this.duplicatePhoneCount++;
                        }
                    }
                }
            }
            // The group is titled with the shared number.
            ContactGroup contactGroup = new ContactGroup(phone,group);
            duplicatePhoneGroups.add(contactGroup);
            Log.v("mmmmmmmmmmmmm", list.get(i));
        }
        return;
    }

        /**
         * 保存所有号码与名字相同的联系人
         */
        protected void refreshNamePhoneMatches() {
            // Clears before collecting because collectNamePhoneMatches only appends.
            namePhoneMatches.clear();
            if (contacts.size() == 0) {
                return;
            }
            collectNamePhoneMatches(contacts);
            return;
        }

        /**
         * 保存所有只有名字没有手机号的联系人
         */
        protected void refreshNoPhone() {
            // Clears before collecting because collectNoPhone only appends.
            noPhoneContacts.clear();
            if (contacts.size() == 0) {
                return;
            }
            collectNoPhone(contacts);
            return;
        }

    /**
     * Private, so getInstance() is the only way to get the manager.
     */
    private ContactGroupManager(){}
    /**
     * Filled by loadContacts. Each map here is the same object placed in the groups built above,
     * so a change to its ischeck value shows in every group and list holding it.
     */
    protected ArrayList<Map<String,Object>> contacts = new ArrayList<>();/**联系人集合 **/
    protected ArrayList<ContactGroup> initialGroups = new ArrayList<>();/**按姓名首字母分组的联系人分组集合 **/
    protected ArrayList<ContactGroup> duplicateNameGroups = new ArrayList<>();/**以姓名分组的联系人集合 **/
    protected ArrayList<Map<String,Object>> namePhoneMatches = new ArrayList<>();/**姓名和号码相同的联系人集合 **/
    protected ArrayList<Map<String,Object>> noPhoneContacts = new ArrayList<>();/**只有姓名没有号码的联系人集合 **/

    /**
     * The holder class is initialised on the first getInstance() call, and JVM class
     * initialisation creates the instance exactly once.
     */
    private static class InstanceHolder{
        private static ContactGroupManager instance = new ContactGroupManager();
    }

    protected int duplicateNameCount = 0;   /**联系人集合中重名联系人数目, 需在groupDuplicateNames()后使用 **/

    protected ArrayList<ContactGroup> duplicatePhoneGroups = new ArrayList<>();/**以电话号码分组的联系人集合 **/
    /**
     * Sum of the group sizes from groupDuplicatePhones; it is only current after that method runs.
     */
    protected int duplicatePhoneCount = 0;
}
