/*
 * Keeps pending sync work for items in a private SharedPreferences file. It holds a set of ids
 * awaiting insertion, a set awaiting deletion, and a local-to-remote id mapping stored as plain
 * string entries keyed by local id. Adding methods copy the stored set into a new HashSet before
 * changing it and commit synchronously. Recording a deletion also removes ids from the insert set,
 * so an id queued for both ends up only in the delete set. The getters return copies, so callers
 * can modify the result without touching stored state.
 */
package com.lge.qmemoplus.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

public class MyDesignSyncManager {
    private static final String TAG = MyDesignSyncManager.class.getSimpleName();

    private static final String PREF_KEY_INSERT_ITEMS = "key_mydesign_insert_items";
    private static final String PREF_KEY_DELETE_ITEMS = "key_mydesign_delete_items";

    private SharedPreferences mSharedPreferences;

    public MyDesignSyncManager(Context context){
        // All three kinds of data share this one preferences file.
        mSharedPreferences = context.getSharedPreferences("MyDesignManager", Context.MODE_PRIVATE);
    }

    public void setInsertItem(String id){
        // The set returned by getStringSet must not be modified, so changes go into a new set.
        // When nothing is stored yet, the empty default is used.
        HashSet<String> insertList =
                (HashSet<String>) mSharedPreferences.getStringSet(PREF_KEY_INSERT_ITEMS, new HashSet<String>());
        HashSet<String> newList = new HashSet<String>();
        if(!insertList.isEmpty()){
            newList.addAll(insertList);
        }
        newList.add(id);
        // commit writes synchronously before returning.
        mSharedPreferences.edit().putStringSet(PREF_KEY_INSERT_ITEMS, newList).commit();
    }

    /**
     * Replaces the whole insert set instead of merging, and leaves the delete set alone.
     */
    public void setInsertItems(HashSet<String> ids) {
        mSharedPreferences.edit().putStringSet(PREF_KEY_INSERT_ITEMS, ids).commit();
    }

    public void appendInsertItems(HashSet<String> ids) {
        HashSet<String> insertList =
                (HashSet<String>) mSharedPreferences.getStringSet(PREF_KEY_INSERT_ITEMS, new HashSet<String>());
        HashSet<String> newList = new HashSet<String>();
        if(!insertList.isEmpty()){
            newList.addAll(insertList);
        }
        newList.addAll(ids);
        mSharedPreferences.edit().putStringSet(PREF_KEY_INSERT_ITEMS, newList).commit();
    }

    public HashSet<String> getInsertItems() {
        HashSet<String> insertList =
                (HashSet<String>) mSharedPreferences.getStringSet(PREF_KEY_INSERT_ITEMS, new HashSet<String>());

        // Returns a copy, so changes by the caller don't reach the stored set.
        return new HashSet<String>(insertList);
    }

    public void removeInsertItems(){
        mSharedPreferences.edit().remove(PREF_KEY_INSERT_ITEMS).commit();
    }

    public void setDeleteItem(String id){
        HashSet<String> deleteList =
                (HashSet<String>) mSharedPreferences.getStringSet(PREF_KEY_DELETE_ITEMS, new HashSet<String>());
        HashSet<String> newList = new HashSet<String>();
        if(!deleteList.isEmpty()){
            newList.addAll(deleteList);
        }
        newList.add(id);

        // deleted items are no longer pending insertion
        HashSet<String> insertList = getInsertItems();
        if(!insertList.isEmpty()){
            insertList.removeAll(newList);
            mSharedPreferences.edit().putStringSet(PREF_KEY_INSERT_ITEMS, insertList).commit();
        }

        mSharedPreferences.edit().putStringSet(PREF_KEY_DELETE_ITEMS, newList).commit();
    }

    /**
     * Replaces the delete set entirely, but removes only the given ids from the insert set.
     */
    public void setDeleteItems(HashSet<String> ids) {
        HashSet<String> insertList = getInsertItems();
        if(!insertList.isEmpty()){
            insertList.removeAll(ids);
            mSharedPreferences.edit().putStringSet(PREF_KEY_INSERT_ITEMS, insertList).commit();
        }
        mSharedPreferences.edit().putStringSet(PREF_KEY_DELETE_ITEMS, ids).commit();
    }

    public void appendDeleteItems(HashSet<String> ids) {
        HashSet<String> deleteList =
                (HashSet<String>) mSharedPreferences.getStringSet(PREF_KEY_DELETE_ITEMS, new HashSet<String>());
        HashSet<String> newList = new HashSet<String>();
        if(!deleteList.isEmpty()){
            newList.addAll(deleteList);
        }
        newList.addAll(ids);
        // Same pruning as setDeleteItem, applied to the merged delete set.
        HashSet<String> insertList = getInsertItems();
        if(!insertList.isEmpty()){
            insertList.removeAll(newList);
            mSharedPreferences.edit().putStringSet(PREF_KEY_INSERT_ITEMS, insertList).commit();
        }

        mSharedPreferences.edit().putStringSet(PREF_KEY_DELETE_ITEMS, newList).commit();
    }

    public HashSet<String> getDeleteItems() {
        HashSet<String> deleteList =
                (HashSet<String>) mSharedPreferences.getStringSet(PREF_KEY_DELETE_ITEMS, new HashSet<String>());

        return new HashSet<String>(deleteList);
    }

    public void removeDeleteItems(){
        mSharedPreferences.edit().remove(PREF_KEY_DELETE_ITEMS).commit();
    }

    /**
     * The local id is used directly as a preference key in the same file as the two set keys.
     */
    public void setSyncedItemId(String localId, String remoteId) {
        mSharedPreferences.edit().putString(localId, remoteId).commit();
    }

    public String getSyncedItemId(String localId) {
        // Returns null when no mapping is stored for the local id.
        return mSharedPreferences.getString(localId, null);
    }

    public void removeSyncedItemId(String localId) {
        mSharedPreferences.edit().remove(localId).commit();
    }
}
