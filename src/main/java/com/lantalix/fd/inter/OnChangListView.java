/*
 * Callback interface with a single no-argument onClicked notification.
 */
package com.lantalix.fd.inter;

public interface OnChangListView{
    void onClicked();
}
