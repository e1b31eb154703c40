/*
 * Empty final class in the cookingcafestory package; it declares no members at all.
 */
package com.taltavik.cookingcafestory;

public final class R$anim {
}
