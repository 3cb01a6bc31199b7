/*
 * Receives the user's settings record with a cache-origin flag, or an error message.
 */
package com.evvovo.gotasks.Model;

import com.evvovo.gotasks.beans.SettingFireBean;

public interface SettingsView {
    void onSettingsSuccess(SettingFireBean settingFireBean,boolean isFromCache);
    void onSettingsFailed(String failLog);
}
