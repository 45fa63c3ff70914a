/*
 * Wraps a MotionEvent together with a count derived from two bits of its meta state, which is read
 * once when the object is built.
 */
package com.renrolin.modifiers;

import android.view.MotionEvent;

public final class EventModifiers {
    public final MotionEvent event;
    private int modifierCount;
    private int metaState;

    EventModifiers(MotionEvent event) {
        this.modifierCount = 0;
        this.event = event;
        this.metaState = event.getMetaState();
        // Bit 1024 adds 1 and bit 2048 adds 2, so the count ranges from 0 to 3; with both bits set
        // it is 3.
        if ((this.metaState & 1024) != 0) {
            ++this.modifierCount;
        }

        if ((this.metaState & 2048) != 0) {
            this.modifierCount += 2;
        }

    }
}
