/*
 * Concrete box that fixes its four-character type to tenc and inherits everything else.
 */
package com.welsaza.a.a;

import com.googlecode.mp4parser.boxes.AbstractTrackEncryptionBox;

public class TrackEncryptionBox extends AbstractTrackEncryptionBox {
    public TrackEncryptionBox() {
        super("tenc");
    }
}
