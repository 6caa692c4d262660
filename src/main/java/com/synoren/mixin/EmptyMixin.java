package com.synoren.mixin;

/**
 * Пустой миксин.
 */
public class EmptyMixin {
}
