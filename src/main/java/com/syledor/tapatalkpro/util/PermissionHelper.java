package com.syledor.tapatalkpro.util;

import android.Manifest;

import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * The permissions the app asks for, by the type numbers its screens use: 1 accounts, 2 storage,
 * 3 location, 4 contacts, 5 phone state. The class name is part of the AppPrefs keys that
 * remember which explanations were shown, so it must keep this name.
 */
final class PermissionHelper {
    static final int ACCOUNTS = 1;
    static final int STORAGE = 2;
    static final int LOCATION = 3;
    static final int CONTACTS = 4;
    static final int PHONE_STATE = 5;

    private PermissionHelper() {
    }

    /** The Android permission of a type; null for an unknown type. */
    static String permission(int type) {
        switch (type) {
            case ACCOUNTS:
                return Manifest.permission.GET_ACCOUNTS;
            case STORAGE:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case LOCATION:
                return Manifest.permission.ACCESS_FINE_LOCATION;
            case CONTACTS:
                return Manifest.permission.READ_CONTACTS;
            case PHONE_STATE:
                return Manifest.permission.READ_PHONE_STATE;
            default:
                return null;
        }
    }

    /** Why the app needs the permission of a type. */
    static int message(int type) {
        switch (type) {
            case ACCOUNTS:
                return R.string.permission_accounts_message;
            case LOCATION:
                return R.string.permission_location_message;
            case CONTACTS:
                return R.string.permission_contacts_message;
            case PHONE_STATE:
                return R.string.permission_phone_message;
            case STORAGE:
            default:
                return R.string.permission_storage_message;
        }
    }

    /** The AppPrefs key that records that the explanation of a type was shown. */
    static String promptKey(int type) {
        switch (type) {
            case ACCOUNTS:
                return AppPrefs.getAccountsPromptEverShowed;
            case LOCATION:
                return AppPrefs.accessLocationPromptEverShowed;
            case CONTACTS:
                return AppPrefs.readContactsPromptEverShowed;
            case PHONE_STATE:
                return AppPrefs.readPhoneStatePromptEverShowed;
            case STORAGE:
            default:
                return AppPrefs.writeOnStoragePromptEverShowed;
        }
    }
}
