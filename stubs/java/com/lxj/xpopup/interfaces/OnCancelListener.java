// Stand-in for XPopup's OnCancelListener (com.lxj.xpopup 1.8.x): the cancel button of a confirm popup.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
