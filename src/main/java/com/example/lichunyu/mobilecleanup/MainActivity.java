package com.example.lichunyu.mobilecleanup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.phonemaster.ps.R;

/**
 * The launcher: one button for each screen. A screen opens once its read permission is granted;
 * without it the tap asks for it, and the user taps again.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
    }

    public void photoClick(View view) {
        if (granted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            open(new Intent(this, PhoneActivity.class));
        }
    }

    public void videoClick(View view) {
        if (granted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            open(new Intent(this, VideoGridActivity.class));
        }
    }

    /**
     * The button's tag is the list type RepeatActivity reads from the "contact" extra. Contacts are
     * loaded and grouped first, in the order RepeatActivity reloads them.
     */
    public void contactClick(View view) {
        if (granted(Manifest.permission.READ_CONTACTS)) {
            ContactGroupManager manager = ContactGroupManager.getInstance();
            manager.loadContacts(this);
            manager.groupByInitial();
            manager.groupDuplicateNames();
            manager.groupDuplicatePhones();
            manager.refreshNamePhoneMatches();
            manager.refreshNoPhone();
            open(new Intent(this, RepeatActivity.class).putExtra("contact", (String) view.getTag()));
        }
    }

    private boolean granted(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
            return false;
        }
        return true;
    }

    private void open(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.move_in_left, 0);
    }
}
