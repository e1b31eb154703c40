/*
 * Stand-in for the riextensions subscription plan of a DynamicSubProduct.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.platform.DictionaryKeyValue;

public class SubData {
    public String productId;
    public String title;
    public int level;
    public boolean isActive;
    public DictionaryKeyValue rewards;
    public DictionaryKeyValue validity;
    /** BoneInfo by bone name: the text drawn at that bone of the offer skeleton. */
    public DictionaryKeyValue boneInfo = new DictionaryKeyValue();

    public static class BoneInfo {
        public String text;
        public float scale;
    }
}
