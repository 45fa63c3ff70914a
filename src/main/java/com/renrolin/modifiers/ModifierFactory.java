/*
 * Builds EventModifiers from motion events, refusing null, and exposes one shared ModifierDefaults
 * instance created when the class loads.
 */
package com.renrolin.modifiers;

import android.view.MotionEvent;

public final class ModifierFactory {
    public static final ModifierDefaults defaults = new ModifierDefaults();

    public static EventModifiers of(MotionEvent event) {
        // The check is made here because the constructor calls event.getMetaState() and would
        // otherwise fail with a NullPointerException.
        if (event == null) {
            throw new IllegalArgumentException("Event can't be null.");
        } else {
            return new EventModifiers(event);
        }
    }
}
