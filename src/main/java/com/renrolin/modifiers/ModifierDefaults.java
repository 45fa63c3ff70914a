/*
 * Holds fixed settings: initial value 0, maximum 5 and step 1.
 */
package com.renrolin.modifiers;

public final class ModifierDefaults {
    public final int initialValue;
    public final int maxValue;
    public final int stepValue;

    ModifierDefaults() {
        this.initialValue = 0;
        this.maxValue = 5;
        this.stepValue = 1;
    }
}
