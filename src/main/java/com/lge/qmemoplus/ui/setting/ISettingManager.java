/*
 * Contract for refreshing setting preferences and adding drive or Evernote accounts.
 */
package com.lge.qmemoplus.ui.setting;

public interface ISettingManager {
    void refreshSettingPreferences();

    boolean addDriveAccount();

    boolean addEvernoteAccount(boolean showToast);
}
