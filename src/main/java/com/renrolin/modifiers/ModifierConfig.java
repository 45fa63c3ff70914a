package com.renrolin.modifiers;

public final class ModifierConfig {
    public static boolean flag;
}
