package com.welsaza.a.a;

import com.googlecode.mp4parser.boxes.AbstractTrackEncryptionBox;

/**
 * Track encryption box; the base box is given the four-character type "tenc".
 */
public class b_2 extends AbstractTrackEncryptionBox {
    public b_2() {
        super("tenc");
    }
}
