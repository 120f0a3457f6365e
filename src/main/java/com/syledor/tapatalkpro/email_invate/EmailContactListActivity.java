/*
 * Lets the user pick phone contacts to follow on Tapatalk or to invite by e-mail. onCreate sets up
 * the list and, once READ_CONTACTS is granted, starts a thread that runs loadContacts.
 * loadContacts fills allContacts and the sender name and address, then posts a message to
 * ContactsHandler. checkTapatalkContacts sends the collected addresses to EmailInviteAction and
 * sorts the reply into tapatalkContacts and nonTapatalkContacts, which showContactSections lays
 * out under section labels. The selections live in ContactInviteAdapter; the Done item turns them
 * into a follow request and an invite request and closes the screen.
 */
package com.syledor.tapatalkpro.email_invate;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.FollowAction;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.PermissionRequester;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;

import java.util.ArrayList;

public class EmailContactListActivity extends BaseActivity {

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ContactsHandler handler;
    /**
     * Holds the rows shown and the selected contacts that the Done action reads.
     */
    ContactInviteAdapter contactAdapter;

    RelativeLayout selectAllLayout;
    TextView selectAllText;
    /**
     * True after Select all until the next tap, which deselects everything; it decides the bar's
     * label and action.
     */
    boolean selectAllPending = false;

    EmailInviteAction emailInviter;
    private FollowAction followAction;
    private String senderName = "";
    private String senderEmail = "";

    /**
     * Rebuilds the list from scratch. Each non-empty group is preceded by its label, and an empty
     * group gets no header: 2 Tapatalk contacts and no others give label, contact, contact. It
     * also shows the select-all bar and refreshes the menu so Done can appear.
     */
    void showContactSections() {
        if (contactAdapter != null) {
            selectAllLayout.setVisibility(View.VISIBLE);
            contactAdapter.getDataList().clear();
            if (!StringUtils.isEmpty(tapatalkContacts)) {
                contactAdapter.getDataList().add(ContactInviteAdapter.onTapatalkLabel);
                contactAdapter.getDataList().addAll(tapatalkContacts);
            }
            if (!StringUtils.isEmpty(nonTapatalkContacts)) {
                contactAdapter.getDataList().add(ContactInviteAdapter.notOnTapatalkLabel);
                contactAdapter.getDataList().addAll(nonTapatalkContacts);
            }
            contactAdapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }
    }

    /**
     * With no contacts, the adapter's empty view is shown. Otherwise all addresses go,
     * comma-joined, to EmailInviteAction, and each user in the reply is appended to one of the two
     * groups according to isTapaUser before the sections are redrawn.
     */
    void checkTapatalkContacts() {
        if (StringUtils.isEmpty(allContacts)) {
            contactAdapter.showEmptyView("");
        } else {
            String emails = joinEmails(allContacts);
            System.currentTimeMillis();
            emailInviter.checkTapatalkUsers(emails, new EmailInviteAction.CheckUsersCallback() {
                @Override
                public void onUsersChecked(ArrayList<UserBean> users) {
                    for (UserBean user : users) {
                        if (user.isTapaUser()) {
                            tapatalkContacts.add(user);
                        } else {
                            nonTapatalkContacts.add(user);
                        }
                    }
                    showContactSections();
                }
            });
        }
    }

    /**
     * Runs on the background thread started in onCreate. It skips rows missing a name or address,
     * skips the signed-in user's own address, and drops duplicates according to UserBean.equals.
     * Any exception stops the reading early, and the handler message is still sent.
     */
    public final void loadContacts() {
        try {
            System.currentTimeMillis();

            // Only the contact id, display name and address columns are read.
            String[] projection = {ContactsContract.CommonDataKinds.Email.CONTACT_ID, "display_name", ContactsContract.CommonDataKinds.Email.DATA};
            String emailName = "display_name";
            String emailAddress = ContactsContract.CommonDataKinds.Email.DATA;
            String mail = UserSession.getInstance().getEmail();
            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    projection,
                    null,
                    null,
                    null);
            if (cursor != null) {
                int cusorIndex1 = cursor.getColumnIndex(emailName);
                int cusorIndex2 = cursor.getColumnIndex(emailAddress);
                while (cursor.moveToNext()) {
                    String userName = cursor.getString(cusorIndex1);
                    String userEmail = cursor.getString(cusorIndex2);
                    if (!StringUtils.isEmpty((CharSequence) (userEmail)) && !StringUtils.isEmpty((CharSequence) (userName))) {
                        UserBean user = new UserBean();
                        user.setUserName(userName);
                        user.setEmail(userEmail);
                        // The user's own address is excluded by an exact, case-sensitive
                        // comparison with the session's address; a null session address excludes
                        // nothing.
                        if (!allContacts.contains(user) && !user.getEmail().equals(mail)) {
                            allContacts.add(user);
                        }
                    }
                    // The count is checked after every row, so at most 500 contacts are collected
                    // and reading stops there.
                    if (allContacts.size() >= 500) break;
                }
                cursor.close();
            }

            System.currentTimeMillis();
            // Sender details are read only when GET_ACCOUNTS is granted; otherwise senderName and
            // senderEmail keep their empty defaults.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
                // Sender name and address come from the first Google account, if there is one
                if (accounts.length > 0 && accounts[0].name != null){
                    senderEmail = accounts[0].name;
                    Cursor nameCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.DATA+" = ?", new String[]{senderEmail}, null);
                    // Each row matching the sender's address overwrites the name, so the last
                    // matching row wins.
                    while(nameCursor.moveToNext()){
                        senderName = nameCursor.getString(nameCursor.getColumnIndex("display_name"));
                    }
                    nameCursor.close();
                }
            }

            // The message carries no data; it only signals that loading has finished.
            Message message = handler.obtainMessage();
            handler.sendMessage(message);
        } catch (Exception e) {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * Reapplies the horizontal padding from a dimension resource, whose value can differ between
     * configurations.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            recyclerView.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * allContacts is filled by loadContacts on the background thread. The two lists below are
     * filled from the Tapatalk check and feed both the sections and Select all.
     */
    ArrayList<UserBean> allContacts = new ArrayList<>();
    ArrayList<UserBean> tapatalkContacts = new ArrayList<>();
    ArrayList<UserBean> nonTapatalkContacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views inflated below use it.
        ThemeUtils.refreshActivityTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_email_contact_list);

        if (ThemeSettings.isLightTheme(this)) {
            findViewById(R.id.root).setBackgroundResource(R.color.background_gray_l);
        } else {
            findViewById(R.id.root).setBackgroundResource(R.color.dark_bg_color);
        }

        setToolbar(findViewById(R.id.toolbar));
        setNavigationIcon(R.drawable.navigation_back);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.find_friends));
        }

        recyclerView = (RecyclerView) findViewById(R.id.email_contact_recycleview);

        selectAllLayout = (RelativeLayout) findViewById(R.id.selectall_layout);
        selectAllText = (TextView) findViewById(R.id.selectall_text);
        selectAllLayout.setVisibility(View.GONE);

        handler = new ContactsHandler(EmailContactListActivity.this);

        emailInviter = new EmailInviteAction(this);
        followAction = new FollowAction(this);

        contactAdapter = new ContactInviteAdapter(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(contactAdapter);
        // The loading state is shown while contacts are read and checked.
        contactAdapter.showLoadingView();

        // Without the contacts permission it is asked for first (request 5).
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            startLoadingContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 5);
        }

        // Select all copies both full contact lists into the adapter's selections, and the next
        // tap clears both selections. Because they are copies, the contact lists themselves stay
        // intact.
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactAdapter != null) {
                    if (selectAllPending) {
                        selectAllPending = false;
                        selectAllText.setText(getString(R.string.select_all));
                        contactAdapter.getSelectedOtherUsers().clear();
                        contactAdapter.getSelectedTapatalkUsers().clear();
                    } else {
                        selectAllPending = true;
                        selectAllText.setText(getString(R.string.deselect_all));
                        contactAdapter.setSelectedTapatalkUsers(tapatalkContacts);
                        contactAdapter.setSelectedOtherUsers(nonTapatalkContacts);
                    }
                    contactAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    private void startLoadingContacts() {
        // Contacts are read off the main thread, and the result comes back through the handler.
        new Thread() {
            @Override
            public void run() {
                loadContacts();
            }
        }.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            this.finish();
        } else if (77777 == item.getItemId()) {
            // "Done": follow selected Tapatalk users and invite the others by e-mail
            if (contactAdapter != null) {
                // Already-followed users are left out of the id list, and each request is sent
                // only when its list is non-empty. The event is tracked and the screen finishes
                // even when nothing was selected.
                String tapatalkUserIds = joinTapatalkUserIds(contactAdapter.getSelectedTapatalkUsers());
                String nonTapatalkEmails = joinEmails(contactAdapter.getSelectedOtherUsers());
                if (!StringUtils.isEmpty((CharSequence)tapatalkUserIds)) {
                    followAction.followUsers(tapatalkUserIds, null);
                }
                if (!StringUtils.isEmpty((CharSequence)nonTapatalkEmails)) {
                    emailInviter.sendInvites(nonTapatalkEmails, senderName, senderEmail);
                }
                TapatalkTracker.getInstance().trackEvent("email_invite", TapatalkTracker.TrackerType.ALL);
            }
            this.finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each prepare, so Done appears only while either contact group has
        // entries. Its item id is the one handled in onOptionsItemSelected.
        menu.clear();
        if (!StringUtils.isEmpty(tapatalkContacts) || !StringUtils.isEmpty(nonTapatalkContacts)) {
            menu.add(0, 77777, 0, getString(R.string.done).toLowerCase()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5){
            // A denied result for request code 5 opens the permission dialog; a granted one loads the contacts.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                PermissionRequester requester = new PermissionRequester(this, 4);
                requester.show();
            } else if (grantResults.length > 0) {
                startLoadingContacts();
            }
        }
    }

    /**
     * Comma-joins the auids of selected users not yet followed. The first-entry flag keeps out a
     * leading comma even when early users are skipped. Example: auids 12, 7 (already followed) and
     * 30 give "12,30", and an empty list gives an empty string.
     */
    private static String joinTapatalkUserIds(ArrayList<UserBean> selectedTapatalkUsers) {
        String idList = "";
        if (StringUtils.isEmpty(selectedTapatalkUsers)) {
            return idList;
        }
        StringBuilder builder = new StringBuilder(idList);

        boolean isfirst = true;
        for (UserBean user :selectedTapatalkUsers) {
            if (user.isFollowing()) continue;

            if (isfirst) {
                isfirst = false;
            } else {
                builder.append(",");
            }
            builder.append("" + user.getAuid());
        }
        return builder.toString();
    }

    /**
     * Comma-joins addresses and skips empty ones: addresses A, an empty one and B give "A,B", and
     * an empty list gives an empty string.
     */
    private static String joinEmails(ArrayList<UserBean> emails) {
        String emailList = "";
        if (StringUtils.isEmpty(emails)) {
            return emailList;
        }
        StringBuilder builder = new StringBuilder(emailList);

        boolean isfirst = true;
        for (UserBean email : emails) {
            if (StringUtils.isEmpty((CharSequence)email.getEmail())) continue;

            if (isfirst) {
                isfirst = false;
            } else {
                builder.append(",");
            }
            builder.append(email.getEmail());
        }
        return builder.toString();
    }

}
