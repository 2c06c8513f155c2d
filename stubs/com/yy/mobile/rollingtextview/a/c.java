package com.yy.mobile.rollingtextview.a;

/**
 * Stand-in for the rolling text library's scroll direction (the library is not served): the one
 * direction the app asks for.
 */
public enum c {
    SCROLL_DOWN
}
