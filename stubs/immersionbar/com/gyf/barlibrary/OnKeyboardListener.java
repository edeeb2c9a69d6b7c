/* Stand-in for the unserved ImmersionBar 2.x library (com.gyf.barlibrary): written from this app's calls only; told when the soft keyboard shows or hides (this stand-in never calls it). */
package com.gyf.barlibrary;

public interface OnKeyboardListener {
    void onKeyboardChange(boolean isPopup, int keyboardHeight);
}
