/*
 * Drives the rating dialog on TV, where input comes from focus rather than position. refresh
 * follows the box name selected in SelectionManager and loops the matching star idle, and any
 * release confirms whatever is selected. Ratings up to 4 open view 18, the feedback dialog's id. A
 * rating of 5 starts a VIEW intent for a URI built from the app's package name and closes the
 * dialog. The close box saves the rated preference and closes.
 */
package app.review;

import D.DialogManager;
import com.taltavik.platform.PlatformService;

import D0.Analytics;

import F.SelectionManager;

import com.taltavik.gamemanager.collisions.CollisionSpine;
import R.RewardBubble;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.riextensions.ExtensionManager;

import com.taltavik.platform.PlatformService;

import com.taltavik.platform.DictionaryKeyValue;

public class StarRatingHandler implements RateMeHandler {

    public final RewardBubble skeleton;
    /**
     * Box name last taken from SelectionManager, for example 4starBox or close; null until the
     * first selection.
     */
    public String selectedBox;

    public final boolean ready = true;
    public final CollisionSpine hitBoxes;

    /**
     * Animation ids resolved once, when the class loads.
     */
    public static int star5Id = PlatformService.getId("idle_star5");
    public static int star4Id = PlatformService.getId("idle_star4");
    public static int star3Id = PlatformService.getId("idle_star3");
    public static int star2Id = PlatformService.getId("idle_star2");
    public static int star1Id = PlatformService.getId("idle_star1");

    public static int entryId = PlatformService.getId("entry");
    public static int exitId = PlatformService.getId("exit");






    public StarRatingHandler(RewardBubble skeleton, CollisionSpine hitBoxes) {
        this.hitBoxes = hitBoxes;
        this.skeleton = skeleton;
    }


    @Override
    public boolean onTap(int type, float x, float y) {
        return false;
    }

    @Override
    public boolean onTouchUp(int type, float x, float y) {

        // Releases are ignored while the entry animation plays.
        if(skeleton.getCurrentAnimationId()==entryId )
            return true;




        if(selectedBox!=null && selectedBox.contains("starBox")){
            DialogManager.gameController.playClickSound();
            // Example: selectedBox 4starBox becomes 4 once starBox is removed, so rating is 4 and
            // view 18 opens.
            String ratin = selectedBox.replace("starBox","");
            RateMeView.rating = Integer.parseInt(ratin);

            reportRating(RateMeView.rating);


            // Ratings 1 through 4 all open the feedback view.
            if(RateMeView.rating <= 2) {
                DialogManager.showView(18);
            } else if(RateMeView.rating == 3 || RateMeView.rating == 4){
                DialogManager.showView(18);
            } else {
                ((Activity) ExtensionManager.mainActivity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) ExtensionManager.mainActivity).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + ((Activity) ExtensionManager.mainActivity).getApplicationContext().getPackageName())));
                    }
                });
                DialogManager.closeView();
            }
        }else{

            if(selectedBox!=null  && selectedBox.contains("close")){

                PlatformService.savePreference("ri_appRated", "true");
                DialogManager.gameController.playClickSound();
                DialogManager.closeView();
            }

        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keycode) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keycode) {
        return true;
    }

    /**
     * Marks the app as rated and logs the star count with the last unlocked level. Any exception
     * is swallowed.
     */
    private void reportRating(final int ratingNumber) {
        try {
            PlatformService.savePreference("ri_appRated", "true");
            DictionaryKeyValue keyPair = new DictionaryKeyValue();
            keyPair.put("UserRating", ratingNumber+"");
            keyPair.put("lastLevelUnlocked", "" + DialogManager.gameController.getLastLevelUnlocked());
            Analytics.logEvent("RateApp",keyPair, false);
        } catch (Exception e) {

        }
    }

    @Override
    public void refresh(){
        // Plays the idle animation of the star box that has just been selected
        if(selectedBox == null || !selectedBox.equals(SelectionManager.getSelected())) {
            // The focus sound plays only for changes after the first selection, so the initial
            // focus is silent.
            if(selectedBox != null){
                DialogManager.playFocusSound();
            }
            if ((SelectionManager.getSelected() instanceof String)) {
                selectedBox = (String) SelectionManager.getSelected();
                // Names are tested from 1 to 5. A selection matching none, such as close, keeps
                // the current animation.
                if (((String) SelectionManager.getSelected()).contains("1starBox")) {
                    skeleton.setAnimationById(star1Id,true);
                } else  if (((String) SelectionManager.getSelected()).contains("2starBox")) {
                    skeleton.setAnimationById(star2Id,true);
                } else  if (((String) SelectionManager.getSelected()).contains("3starBox")) {
                    skeleton.setAnimationById(star3Id,true);
                } else  if (((String) SelectionManager.getSelected()).contains("4starBox")) {
                    skeleton.setAnimationById(star4Id,true);
                } else  if (((String) SelectionManager.getSelected()).contains("5starBox")) {
                    skeleton.setAnimationById(star5Id,true);
                }

            }
        }
    }

    @Override
    public void updateVisuals(){
        // Hides the selector attachment while the close box is focused.
        if((selectedBox != null )&& selectedBox.contains("close")){
            skeleton.skeleton.setAttachment("selector", null);
        }
    }

    @Override
    public void setup(RewardBubble skeleton){
        skeleton.setAnimation("entry", false);


    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex){
        // Entry ends on the five-star idle, so five stars are preselected.
        if(trackIndex==entryId){
            skeleton.setAnimationById(star5Id,true);
        }
    }


}
