/*
 * Receives one user record with a cache-origin flag, or an error message.
 */
package com.evvovo.gotasks.Model;

import com.evvovo.gotasks.beans.UserBean;

public interface UserView {
    void onUserSuccess(UserBean userBean,boolean isFromCache);
    void onUserFailed(String failLog);
}
