package com.yy.mobile.rollingtextview.a;

/**
 * Stand-in for the rolling text library's character strategies (the library is not served):
 * c() rolls digits the normal way, a(direction) rolls every character in the given direction.
 */
public final class h {
    /** Null for the normal strategy. */
    public final c direction;

    private h(c direction) {
        this.direction = direction;
    }

    public static h c() {
        return new h(null);
    }

    public static h a(c direction) {
        return new h(direction);
    }
}
