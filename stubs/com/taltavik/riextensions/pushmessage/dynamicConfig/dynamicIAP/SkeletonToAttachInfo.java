/*
 * Stand-in for the riextensions description of an extra Spine skeleton drawn on an offer: its
 * files, the bone of the offer skeleton it follows, its animation and scale.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import java.io.File;

public class SkeletonToAttachInfo {
    public File atlasFile;
    public File jsonFile;
    public String boneName;
    public String animation;
    public float scale = 1;
}
