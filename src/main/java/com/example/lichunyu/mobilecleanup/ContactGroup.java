/*
 * Holds one titled group of contact maps and a flag for whether the whole group is checked.
 */
package com.example.lichunyu.mobilecleanup;

import java.util.ArrayList;
import java.util.Map;

/**
 *
 * 联系人分组类, 用于管理组联系人信息
 */
public class ContactGroup {
    private String title;/**分组的标题 **/
    private ArrayList<Map<String,Object>> contacts = new ArrayList<>();/**该组中所有联系人 **/
    private boolean checked = false;/**该组是否全选 **/

    /**
     * The list is stored as given, not copied, so the group shares its contact maps with whoever
     * built it.
     */
    public ContactGroup(String title, ArrayList<Map<String, Object>>contacts) {
        this.title = title;
        this.contacts = contacts;
    }

    public ArrayList<Map<String, Object>> getContacts() {
        return contacts;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTitle() {

        return title;
    }

    public boolean isChecked() {
        return checked;
    }

}
