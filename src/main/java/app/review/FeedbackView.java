/*
 * Shows the feedback dialog that follows a rating: a Spine skeleton whose issue tabs set issueType
 * and swap looping idle animations. A tab is chosen by touch in pointerReleased or by focus in
 * update. The Other tab adds a text field drawn by a TextBox and fed by an almost transparent
 * Android EditText, which createEditor lays over the activity and closeEditor removes on the UI
 * thread. The first send press logs the issue and posts any typed text on a background thread. It
 * then plays click, whose completion chains to the thank-you idle, and thankYouTimer closes the
 * view. RateMeView.rating decides at construction whether the tabs or the thank-you screen appear.
 */
package app.review;

import D.AiProfile;
import com.taltavik.platform.Bitmap;
import D.DialogManager;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Timer;

import D0.Analytics;

import F.SelectionManager;

import com.taltavik.gamemanager.TextBox;

import com.taltavik.gamemanager.collisions.CollisionSpine;
import R.RewardBubble;
import com.esotericsoftware.spine.Bone;
import R.SkeletonResources;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import com.taltavik.platform.PlatformService;

import com.taltavik.platform.DictionaryKeyValue;

import java.io.IOException;

public class FeedbackView extends GameView implements AiProfile {

    /**
     * Draws the prompt or the typed text inside the Other tab. It is created in showOtherIssue, so
     * it stays null until that tab is first shown.
     */
    public TextBox textRenderer;

    /**
     * textBone gives the text's left caret position and vertical placement, and cornerBone the
     * horizontal anchor. The text box width is twice their horizontal gap.
     */
    public Bone textBone, cornerBone;

    public static float assetScale = 0.5f;

    /**
     * Set by pointerPressed and cleared by pointerReleased, so a release is acted on only after a
     * press inside this view.
     */
    public boolean touched;
    /**
     * Last selection from SelectionManager that update acted on. Comparing against it keeps the
     * same tab from being shown again on every frame.
     */
    public String lastText;
    /**
     * Text typed into the editor, copied on every edit and again on submit. When it is null or
     * empty, paint draws the prompt instead.
     */
    public String userText;
    public String prompt = "Please write your feedback";
    /**
     * Issue key logged with the feedback event and set by the show methods. It stays null until a
     * tab is chosen, and in that case send logs nothingSelected.
     */
    public String issueType;

    /**
     * Becomes true on the first send press and is never reset here. That blocks further sends,
     * editing through the text box and focus-driven tab changes.
     */
    public boolean submitted;

    public static float fontSize = 1f * 0.5f;

    /**
     * Flipped in update each time blinkTimer reports finished; paint shows the caret only while it
     * is true.
     */
    public boolean cursorVisible;

    public boolean ready = true;

    /**
     * Current overlay editor, or one whose fields closeEditor has already nulled.
     */
    public EditorHolder editor;

    public FeedbackView() {
        // 18 is the same id the rating handlers pass to DialogManager.showView.
        super("FeedbackView", 18, null);

        skeleton = new RewardBubble(this, new SkeletonResources("extensionRequiredAssets/feedback", assetScale));
        hitBoxes = new CollisionSpine(skeleton.skeleton);

        skeleton.setAnimation("entry", false);
        // Centred horizontally and placed at 40 percent of the view height.
        skeleton.skeleton.setPosition(DialogManager.gameController.getViewWidth() / 2.0f, DialogManager.gameController.getViewHeight() * (0.4f));


        enablePostRender = true;

        // Drives the caret blink. thankYouTimer is started only when the thank-you idle begins.
        blinkTimer = new Timer(0.6f);
        blinkTimer.start();

        thankYouTimer = new Timer(3);

        // Removes the selection move delay while this dialog is up; deallocate sets it back to 60.
        SelectionManager.setMoveDelay(0);

        logImpression();


        // Ratings of 2 or less get the issue tabs. Higher ratings go straight to
        // thankYou_entryTab, whose completion leads to the thank-you idle and the close timer. The
        // three update calls advance the new animation at once.
        if(RateMeView.rating<=2){
            skeleton.setAnimation("entry", false);
        }else {
            skeleton.setAnimation("thankYou_entryTab", false);
            skeleton.update();
            skeleton.update();
            skeleton.update();
        }



        // A cursor bitmap that is already set is kept; deallocate clears it either way.
        try {
            if (!Bitmap.hasCursorBitmap()){
                Bitmap.setCursorBitmap(new Bitmap("extensionRequiredAssets/feedback/selectionCorner.png"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each show method records the issue key and loops that tab's idle animation. Nothing else
     * changes, so calling one repeatedly is harmless.
     */
    public final void showGameStuck(){
        issueType = "Game_Stuck";
        skeleton.setAnimation("idle_gamestuck", true) ;
    }

    public final void showPaymentFailed(){
        issueType = "Payment_Failed";
        skeleton.setAnimation("idle_paymentfailed_S", true);
    }




    public final void showControlsBug(){
        issueType = "Controls_Bug";
        skeleton.setAnimation("idle_controlsbug", true) ;
    }

    public final void showUnexpectedExit(){
        issueType = "Unexpected_Exit";
        skeleton.setAnimation("idle_unexpectedexit", true) ;
    }

    public final void showPurchaseProblem(){
        issueType = "Purchase_Problem";
        skeleton.setAnimation("idle_purchaseproblem", true);
    }

    /**
     * Animation id of the Other tab; paint draws the text box only while this animation is
     * current.
     */
    public int idleAnimation = PlatformService.getId("idle_other");

    /**
     * Unlike the other tabs, this one also prepares the text box on its first visit.
     */
    public final void showOtherIssue(){
        issueType = "other_Issue";

        skeleton.setAnimation("idle_other", true);

        // Advances the skeleton on the new animation before the bone positions below are read.
        skeleton.update();
        skeleton.update();
        skeleton.update();





        // The text renderer is created once, on the first visit of this tab
        if(textBone == null) {
            textBone = skeleton.skeleton.findBone("text");
            cornerBone = skeleton.skeleton.findBone("bone7");

            try {

                // Width example: cornerBone at x 300 and textBone at x 100 give (300 - 100) * 2 =
                // 400. The box starts out holding the prompt.
                textRenderer = new TextBox(new GameFont("extensionRequiredAssets/feedback/font/fonts"),(int)((cornerBone.getX()-textBone.getX())*2.0f),prompt, 2, 3,fontSize,5,null,null);
            } catch (IOException e) {
                e.printStackTrace();
            }

            textRenderer.lineSpacing = 5;
        }
    }



    @Override
    public boolean pointerPressed(int x_, float x, float y) {
        touched = true;
        return true;
    }


    @Override
    public boolean pointerReleased(int type, float x, float y) {

        if(!touched)
            return true;
        touched = false;

        // Branches test the hit box name by substring in the order written, and only the first
        // match acts.
        String hit = hitBoxes.getBoxNameAt(x, y);
        if (hit.contains("gamestuck")) {
            DialogManager.gameController.playClickSound();

            showGameStuck();
            // Moves focus to the send box so focus-driven input can submit next.
            SelectionManager.select("sendBox");
        } else if( hit.contains("paymentfailedBox")){
            DialogManager.gameController.playClickSound();
            showPaymentFailed();
            SelectionManager.select("sendBox");
        }
        else if( hit.contains("controlsbugBox")){
            DialogManager.gameController.playClickSound();

            showControlsBug();
            SelectionManager.select("sendBox");
        }
        else if( hit.contains("unexpectedexitBox")){
            DialogManager.gameController.playClickSound();
            showUnexpectedExit();
            SelectionManager.select("sendBox");
        }
        else if( hit.contains("purchaseproblemBox")){
            DialogManager.gameController.playClickSound();
            showPurchaseProblem();
            SelectionManager.select("sendBox");
        }
        else if( hit.contains("OtherBox")){
            DialogManager.gameController.playClickSound();
            showOtherIssue();
            // On TV the editor opens as soon as the tab is chosen, rather than waiting for a tap
            // on the text area.
            if(ExtensionManager.isTV) {
                openFeedbackInput(101, "Enter your feedback");
            }
        }else if (issueType != null && issueType.contains("other") && hit.contains("textBox")){
            if (submitted){
                return true;
            }
            DialogManager.gameController.playClickSound();
            openFeedbackInput(101, "Enter your feedback");

        }

        else if( hit.contains("sendBox") && !submitted) {
            DialogManager.gameController.playClickSound();

            submitted = true;
            DictionaryKeyValue keyPair = new DictionaryKeyValue();
            if(issueType == null)
                issueType = "nothingSelected";
            keyPair.put("issue", issueType);
            Analytics.logEvent("feedback",keyPair, false);
            // Only the Other issue sends text, and only when some was typed. With empty text the
            // issue event is still logged but no request is made.
            if(issueType.contains("other_Issue")){

                // Sends the typed feedback in the background
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(((userText != null) && !(userText.isEmpty()))){
                            DictionaryKeyValue keyPair = PlatformService.getDeviceInfo(true);
                            keyPair.put("message",userText);

                            String sendThisText = PlatformService.encodeParams(keyPair);
                            String url = RemoteConfigManager.getString("feedbackMailLink","https://feedback.example/feedback_email/sendMail.php");
                            String str = PlatformService.sendHttpRequest(url,sendThisText,"POST");
                            System.out.println(" SUBMITTED TEXT: " + str);
                        }
                    }
                }).start();

            }

            // Plays click; its completion in animationStateCompleteOfSkeleton starts the thank-you
            // chain.
            skeleton.setAnimation("click",false);
            skeleton.update();
            skeleton.update();
        }

        return true;
    }


    public Timer blinkTimer,thankYouTimer;


    @Override
    public boolean keyPressed(int keycode) {

        return false;
    }

    @Override
    public boolean keyReleased(int keycode) { return false;
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the dialog in any state without sending anything.
        DialogManager.closeView();
        return false;
    }

    @Override
    public void deallocate() {
        // Restores the move delay that the constructor set to 0.
        SelectionManager.setMoveDelay(60);
        // The editor is captured now because closeEditor runs later on the Android UI thread,
        // where its views have to be removed.
        final EditorHolder openEditor = editor;
        if (openEditor != null) {
            ((Activity) ExtensionManager.mainActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeEditor(openEditor, false, null);
                }
            });
        }
        skeleton.dispose();
        hitBoxes.dispose();


        try {
            // Clears the cursor bitmap whether or not this view set it.
            Bitmap.setCursorBitmap(null);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }




    public RewardBubble skeleton;
    public CollisionSpine hitBoxes;

    @Override
    public void update() {

        // Toggling on each finish makes the caret blink at the timer's period.
        if (blinkTimer.hasFinished()) {
            cursorVisible = !cursorVisible;

        }

        // During the entry animation only the skeleton advances. Selection is not mirrored and hit
        // boxes are not updated until entry completes and showGameStuck runs.
        if(PlatformService.getId("entry") == skeleton.getCurrentAnimationId()){
            skeleton.update();
            return;
        }




        // Mirrors keyboard or remote focus into the tabs, but only on the issue screen (rating 2
        // or less) and before sending. A focused text or send box changes nothing here.
        if((RateMeView.rating<=2)&&!submitted) {

            // Acts only when the selection is a String different from lastText; non-string
            // selections are ignored.
            if (!(lastText != null && lastText.equals(SelectionManager.getSelected())) && (SelectionManager.getSelected() instanceof String)) {
                lastText = (String) SelectionManager.getSelected();



                if (lastText.contains("gamestuck")) {
                    DialogManager.playFocusSound();
                    showGameStuck();
                } else if (lastText.contains("paymentfailedBox")) {
                    DialogManager.playFocusSound();
                    showPaymentFailed();
                }else if (lastText.contains("controlsbugBox")) {
                    DialogManager.playFocusSound();
                    showControlsBug();
                }else if (lastText.contains("unexpectedexitBox")) {
                    DialogManager.playFocusSound();
                    showUnexpectedExit();
                }else if (lastText.contains("purchaseproblemBox")) {
                    DialogManager.playFocusSound();
                    showPurchaseProblem();
                }
                else if (lastText.contains("OtherBox")) {
                    DialogManager.playFocusSound();
                    showOtherIssue();
                } else if (lastText.contains("textBox")) {

                } else if (lastText.contains("sendBox")) {

                }
            }
        }

        // Hit boxes are updated after the skeleton advances so they follow its latest pose.
        skeleton.update();
        hitBoxes.update();

        // The timer is started only when thankYou_idle begins, so this closes the dialog once that
        // idle has shown for the timer's length.
        if(thankYouTimer.hasFinished()){
            thankYouTimer.stop();
            DialogManager.closeView();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // Dims the screen with a black rectangle that overshoots each edge by 500 units, using the
        // controller's overlay alpha. The skeleton is then drawn over it.
        Bitmap.fillRect(polygonSpriteBatch, -500, -500, DialogManager.getScreenWidth() + 1000, DialogManager.getScreenHeight() + 1000, 0, 0, 0, DialogManager.gameController.getOverlayAlpha());
        RewardBubble.drawSkeleton(polygonSpriteBatch, skeleton.skeleton);


        // Typed text is drawn opaque with the blinking cursor, shifted by half a scaled line
        // height. With no text, the prompt is drawn faint at alpha 100, and a separate caret "|"
        // blinks at textBone.
        if (skeleton.getCurrentAnimationId() == idleAnimation) {
            if (userText != null && !userText.isEmpty()) {

                textRenderer.drawWithCursor(polygonSpriteBatch,cornerBone.getX(),textBone.getY()+textRenderer.scale*textRenderer.font.lineHeight/2.0f,1,255, 255, 255, 255, cursorVisible);
            }else {
                textRenderer.draw(polygonSpriteBatch,cornerBone.getX(),textBone.getY(), 1,255, 255, 255, 100);
                if (cursorVisible) {
                    float textWidth = textRenderer.scale * 1;
                    textRenderer.font.drawString(polygonSpriteBatch, "|", textBone.getX(), textBone.getY(), textWidth, 255, 255, 255, 255);
                }
            }

        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Completion ids are compared with animation ids from PlatformService.getId. Entry ends on
        // the Game Stuck tab, and click leads to thankYou_entry. Either thank-you entry leads to
        // thankYou_idle and starts the close timer.
        if(trackIndex==PlatformService.getId("entry"))
            showGameStuck();
        else if(trackIndex==(PlatformService.getId("click"))){
            skeleton.setAnimation("thankYou_entry", false);
        }
        else if(trackIndex==(PlatformService.getId("thankYou_entry"))||trackIndex==(PlatformService.getId("thankYou_entryTab"))){
            skeleton.setAnimation("thankYou_idle", false);
            thankYouTimer.start();
        }

    }


    /**
     * Removes the overlay editor and hands its final text to listener. It makes Android view
     * calls, so callers post it to the UI thread. It does nothing when the holder or its input is
     * null, and it nulls both fields afterwards, so a second call does nothing.
     */
    public final void closeEditor(final EditorHolder editor,final boolean sendClicked,final SubmitListener listener){
        if(editor!=null&&editor.input!=null){
            final View activityRootView = editor.input;

            if (activityRootView != null) {
                // Hide Keyboard
                final InputMethodManager imm = (InputMethodManager) ((Activity) activityRootView.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard using the input's window token, which is read before the
                // view is removed.
                imm.hideSoftInputFromWindow(editor.input.getWindowToken(), 0);

                // Remove editor view
                final String text = editor.input.getText().toString();

                final ViewParent pp = editor.layout.getParent();
                if(pp instanceof ViewGroup){
                    ((ViewGroup)pp).removeView(editor.layout);
                }
                editor.input = null;
                editor.layout = null;


                if(listener != null)
                    listener.onSubmit(text);



            }
        }
    }

    /**
     * Back released while the field has focus closes the editor and submits what was typed. Other
     * keys fall through to the EditText.
     */
    public final boolean onEditorKey(EditorHolder editor, SubmitListener listener, View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            closeEditor(editor, false, listener);
            return true;
        }
        return false;
    }

    /**
     * Focuses the field, then asks the input method to show the keyboard for it.
     */
    public static void showKeyboard(final EditText editText) {

        editText.requestFocus();
        editText.performClick();
        InputMethodManager mgr = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(editText, 2);
    }

    /**
     * Done or Previous on the keyboard closes the editor and submits the text. Other actions are
     * left to the EditText.
     */
    public final boolean onEditorAction(EditorHolder editor, SubmitListener listener, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_PREVIOUS) {
            closeEditor(editor, actionId == EditorInfo.IME_ACTION_DONE, listener);
            return true;
        }
        return false;
    }

    /**
     * Overlay layout and its field; closeEditor nulls both after removal.
     */
    public static class EditorHolder {
        public FrameLayout layout;
        public EditText input;
    }

    /**
     * Receives the field's text once the editor closes.
     */
    public interface SubmitListener{
        void onSubmit(String text);
    }



    /**
     * Builds a single-line EditText inside a full-screen transparent FrameLayout added over the
     * activity. The system keyboard types into it while the game draws the text itself. Every edit
     * copies the text into userText and textRenderer. It must run on the UI thread, and
     * openFeedbackInput posts it there.
     */
    public EditorHolder createEditor(final Activity activity, final String prompt, final SubmitListener listener){
        final EditorHolder editor = new EditorHolder();

        FrameLayout layout = new FrameLayout(activity); {
            layout.setBackgroundColor(0x00000000); // Transparent background
            EditText input = new EditText(activity);
            input.setHint(prompt);
            input.setSingleLine(true);
            input.setImeOptions(EditorInfo.IME_ACTION_DONE);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    System.out.println("before text chage...." + charSequence.toString());
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    System.out.println("before text chage ........ ");
                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // Keeps the game-side copy in step on every keystroke, so paint shows the text
                    // before the editor closes.
                    userText = editable.toString();
                    textRenderer.setText(getUserText(FeedbackView.this));
                }
            });

            input.setFocusable(true);
            input.setFocusableInTouchMode(true);
            input.setBackground(null); // Remove background
            input.setTextColor(0xFFFFFF); // White text
            input.setHintTextColor(0xFFFFFF); // White hint
            input.setCursorVisible(true); // Show cursor
            // Alpha 0.01 keeps the field in the layout and able to take focus, while the TextBox
            // draws what the user sees.
            input.setAlpha(0.01f); // Transparent



            // Reopening the editor starts from what was typed before; this setText also runs the
            // watcher above.
            if(userText != null && !userText.isEmpty()){
                input.setText(userText);
            }

            InputFilter[] filters = new InputFilter[1];
            // Caps input at 250 characters.
            filters[0] = new InputFilter.LengthFilter(250);
            input.setFilters(filters);
            input.setOnKeyListener((v, keyCode, event) -> onEditorKey(editor, listener, v, keyCode, event));
            // The field spans the width minus 100 on each side and sits 200 from the top of the
            // overlay.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 100;
            params.rightMargin = 100;
            params.topMargin = 200;
            layout.addView(input, params);
            activity.addContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

            editor.layout = layout;
            editor.input = input;

            final InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            input.setOnEditorActionListener((v, actionId, event) -> onEditorAction(editor, listener, v, actionId, event));

        }

        return editor;
    }



    /**
     * Static accessors used from the anonymous listeners below.
     */
    public static String getUserText(FeedbackView feedbackView){
        return feedbackView.userText;
    }
    public static String setUserText(FeedbackView feedbackView,String text){
        feedbackView.userText = text;
        return feedbackView.userText;
    }

    public static String getPrompt(FeedbackView feedbackView){
        return feedbackView.prompt;
    }

    public static void showKeyboardForEdit(EditText input) {
        showKeyboard(input);

    }

    /**
     * On the UI thread, removes any open overlay before adding a new one, then shows the keyboard
     * for the new field.
     */
    public void openFeedbackInput(final int requestCode, final String prompt)
    {

        // The editor opens only when PlatformService.isBlocked() returns false.
        if(!PlatformService.isBlocked())
        {
            ((Activity) ExtensionManager.mainActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    closeEditor(editor, false, null);
                    editor = createEditor((Activity) ExtensionManager.getActivity(), "Enter your feedback", new SubmitListener() {

                        @Override
                        public void onSubmit(String text) {
                            // An empty submit puts the prompt back. Either way userText is
                            // overwritten and focus moves to the send box.
                            if (text == null || text.isEmpty()) {

                                textRenderer.setText(getPrompt(FeedbackView.this));
                            } else {
                                textRenderer.setText(text);
                            }
                            setUserText(FeedbackView.this, text);
                            SelectionManager.select("sendBox");


                        }
                    });

                    showKeyboardForEdit(editor.input);

                }
            });

        }


    }


    /**
     * Logs the impression with the last unlocked level. Any exception is swallowed, so the
     * constructor still completes.
     */
    public final void logImpression() {

        try {
            DictionaryKeyValue keyPair = new DictionaryKeyValue();
            keyPair.put("lastLevelUnlocked", "" + DialogManager.gameController.getLastLevelUnlocked());
            Analytics.logEvent("feedbackImpression", keyPair, false);
        } catch (Exception e) {

        }
    }


}
