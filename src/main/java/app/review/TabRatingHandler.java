/*
 * Drives the touch version of the rating dialog, where all work happens in onTap and the other
 * input methods just consume events. Tapping a star box swaps the star attachment to selected/N.
 * Tapping rate reads N back from that attachment into the static rating and reports it. Ratings up
 * to 4 play tab_rateClick, then tab_exit, and view 18 opens only when exit completes. A rating of
 * 5 starts a VIEW intent built from the package name and closes the dialog.
 */
package app.review;

import D.DialogManager;
import com.taltavik.platform.PlatformService;

import D0.Analytics;

import com.taltavik.gamemanager.collisions.CollisionSpine;
import R.RewardBubble;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.riextensions.ExtensionManager;

import com.taltavik.platform.PlatformService;

import com.taltavik.platform.DictionaryKeyValue;

public class TabRatingHandler implements RateMeHandler {

    public RewardBubble skeleton;
    /**
     * Set once a rating is confirmed. updateVisuals then reapplies the chosen star attachment
     * every frame, so the click and exit animations keep showing it.
     */
    public boolean starSelected;

    public final boolean ready = true;
    public final CollisionSpine hitBoxes;


    public static int entryTabId = PlatformService.getId("tab_entry");
    public static int exitTabId = PlatformService.getId("tab_exit");
    public static int idleTabId = PlatformService.getId("tab_idle");



    public TabRatingHandler(RewardBubble skeleton, CollisionSpine hitBoxes) {
        this.hitBoxes = hitBoxes;
        this.skeleton = skeleton;
    }

    @Override
    public boolean onTap(int type, float x, float y) {

        String hit = hitBoxes.getBoxNameAt(x,y);
        if(hit.contains("starBox")){
            // Example: hit 3starBox leaves 3, so the star attachment becomes selected/3.
            String hitTail = hit.replace("starBox","");
            skeleton.skeleton.setAttachment("star", "selected/"+hitTail);

            DialogManager.gameController.playClickSound();

        }else if (hit.contains("closeBox")){
            PlatformService.savePreference("ri_appRated", "true");
            DialogManager.gameController.playClickSound();
            DialogManager.closeView();

        }else if (hit.contains("rateBox")){
            DialogManager.gameController.playClickSound();
            // selected/3 gives rating 3. If no star was tapped, the attachment is still selected/0
            // from setup, giving rating 0, which takes the 2-or-less branch.
            if(skeleton.skeleton.getAttachment("star") != null){
                starSelected = true;
                String ratin = skeleton.skeleton.getAttachment("star").replace("selected/","");
                RateMeView.rating = Integer.parseInt(ratin);

                reportRating(RateMeView.rating);


                // Ratings up to 4 only start tab_rateClick here; the feedback view opens after
                // tab_exit completes.
                if(RateMeView.rating <= 2) {
                    skeleton.setAnimation("tab_rateClick", false);
                } else if(RateMeView.rating == 3 || RateMeView.rating == 4){
                    skeleton.setAnimation("tab_rateClick", false);
                } else{
                    ((Activity) ExtensionManager.mainActivity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) ExtensionManager.mainActivity).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + ((Activity) ExtensionManager.mainActivity).getApplicationContext().getPackageName())));
                        }
                    });
                    DialogManager.closeView();
                }

            }

        }
        return true;
    }

    @Override
    public boolean onTouchUp(int type, float x, float y) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keycode) {
        return true;
    }

    @Override
    public boolean onKeyUp(int keycode) {
        return true;
    }

    /**
     * Marks the app as rated and logs the star count with the last unlocked level. Any exception
     * is swallowed.
     */
    public final void reportRating(final int ratingNumber) {
        try {
            PlatformService.savePreference("ri_appRated", "true");
            DictionaryKeyValue keyPair = new DictionaryKeyValue();
            keyPair.put("UserRating", ratingNumber+"");
            keyPair.put("lastLevelUnlocked", "" + DialogManager.gameController.getLastLevelUnlocked());
            Analytics.logEvent("RateApp",keyPair, false);
        } catch (Exception e) {

        }
    }


    /**
     * Nothing to sync, because this screen reads no selection.
     */
    @Override
    public void refresh(){

    }

    @Override
    public void updateVisuals(){
        if(starSelected) skeleton.skeleton.setAttachment("star", "selected/" + RateMeView.rating);

    }

    @Override
    public void setup(RewardBubble skeleton){
        // The update advances the entry animation before the star is set to selected/0, so that
        // attachment is the starting state.
        skeleton.setAnimationById(TabRatingHandler.entryTabId, false);

        skeleton.update();
        skeleton.skeleton.setAttachment("star","selected/0");



    }



    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex){
        // Entry leads to the idle, where the star is reset to selected/0 after one update.
        // tab_rateClick leads to tab_exit, and exit completion opens view 18.
        if(trackIndex==TabRatingHandler.entryTabId){
            skeleton.setAnimationById(idleTabId, false);


            skeleton.update();
            skeleton.skeleton.setAttachment("star", "selected/0");
        }else if(trackIndex == PlatformService.getId("tab_rateClick")){
            skeleton.setAnimation("tab_exit",false);
        }else if(trackIndex == exitTabId){
            DialogManager.showView(18);
        }
    }
}
