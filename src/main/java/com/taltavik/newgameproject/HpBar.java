/*
 * Draws and animates a health bar for a GameEntity. The constructor stores the owner, a copied
 * position and an optional bone. onStateChanged then sets the bar up by its type id, either as a
 * HUD bar placed by screen size or as a bar tied to a skeleton bone. Each frame, update moves a
 * bone bar to its bone, eases displayHp toward the owner's HP and, when fadeOut is set, fades the
 * bar out after the HP stops changing. draw layers background, coloured fill and outline sprites
 * and reports them to RIGamePlayRecorder. dispose releases the shared references once.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import objecttypes.HpBarType;

public class HpBar {
    /**
     * Set by dispose so that a second call returns at once instead of deallocating the owner and
     * position again.
     */
    public boolean disposed = false;
    public GameEntity owner;
    public Bone hpBone;
    public Point position;
    public Bone barBone;
    public float scale;
    public int nameId;
    public SpineSkeleton renderer;
    public float lastHp;
    public Timer fadeTimer;
    public int displayedValue;
    public float fadeTarget;
    public float yOffset;
    public boolean hidden;
    public float displayHp;
    public MultiColourHealthBar hpCurve;
    public boolean rotated;
    /**
     * Opacity from 0 to 255 used by every sprite in draw; only updateAlpha and onStateChanged
     * change it.
     */
    public int alpha = 255;
    public boolean showTimer;
    public boolean fadeOut;
    /**
     * Value that updateAlpha lerps alpha toward: 255 while HP changes, 0 once fadeTimer expires.
     */
    public int targetAlpha;
    public HpBar(GameEntity owner, String name, Point pos)
    {
        this(owner, name, pos, null);
    }
    /**
     * The name becomes a type id that onStateChanged and update compare with HpBarType ids. pos is
     * copied into a new Point that this bar owns and deallocates in dispose.
     */
    public HpBar(GameEntity owner, String name, Point pos, Bone bone) {
        nameId = PlatformService.getTypeId(name);
        position = new Point(pos);
        this.owner = owner;
        hpBone = bone;
        alpha =255;
        fadeTimer = new Timer(1f);

    }

    /**
     * Calls _deallocateClass on the owner, deallocates the owned Point, disposes the renderer and
     * clears hpCurve's frames, then nulls each reference. Any later update or draw would hit null
     * fields.
     */
    public void dispose() {
        if (disposed) return;
        disposed = true;
        if (owner != null)  owner._deallocateClass();
        owner = null;
        if (position != null) {
            position.deallocate();
        }
        position = null;
        if (renderer != null) {
            renderer.dispose();
        }
        renderer = null;
        barBone = null;
        hpBone =null;
        if(hpCurve!=null) hpCurve.clearFrames();
        hpCurve = null;
        disposed = true;
    }
    public final void updateAlpha()
    {
        // Any HP change since the last frame restarts the fade timer and snaps the bar back to
        // full opacity, so the countdown to fading begins at the most recent hit.
        if(lastHp!=owner.currentHP)
        {
            fadeTimer.start();
            alpha = 255;
            targetAlpha = 255;

        }
        // The step is scaled by the frame's deltaTime. The result is cast back to int, so alpha
        // moves in whole steps.
        alpha = (int) Utility.lerp(alpha,targetAlpha,owner.deltaTime*0.1f);
        // When the timer runs out, the target drops to 0 and later frames lerp alpha toward
        // transparency until HP changes again.
        if(fadeTimer.advance(owner.deltaTime))
        {
            targetAlpha = 0;
        }
        // Stored after the check so the next call compares against this frame's HP.
        lastHp = owner.currentHP;



    }
    /**
     * Needs onStateChanged to have set hpBone, because a null bone skips drawing. Sprites are
     * placed at position minus offset and each is scaled by 1.8 around its centre.
     */
    public void draw(PolygonSpriteBatch ps, Point offset) {
        if (hidden) return;
        if (hpBone == null) return;
        // A dead owner's bar stays visible until the eased displayHp has drained to 0.1 or below.
        if(displayHp<=0.1f&&owner.currentHP<=0) return;
        float x = position.x -offset.x;
        float y = position.y -offset.y;
        // Uses the eased displayHp rather than currentHP, so the fill shrinks smoothly. For
        // example, 30 of 100 HP gives 0.3.
        float perc = displayHp /owner.maxHP;

        Bitmap.renderSprite(ps, BitmapCacher.smallBarBitmap,
                x - BitmapCacher.smallBarBitmap.getWidth() / 2, y - BitmapCacher.smallBarBitmap.getHeight() / 2,-1,-1,-1,-1,255,255,255,alpha ,
                BitmapCacher.smallBarBitmap.getWidth() / 2, BitmapCacher.smallBarBitmap.getHeight() / 2, 0,1.8f,1.8f);
        RIGamePlayRecorder.recordBitmap(BitmapCacher.smallBarBitmap,offset.x + x - BitmapCacher.smallBarBitmap.getWidth() / 2, offset.y+ (y - BitmapCacher.smallBarBitmap.getHeight() / 2),1.8f,1.8f,0,BitmapCacher.smallBarBitmap.getWidth() / 2, BitmapCacher.smallBarBitmap.getHeight() / 2);

        // Blue is always 0. At or above the happy threshold (up to 1) the fill is green. Between
        // the neutral and happy thresholds it is red plus green. Anything else, including a
        // fraction above 1, is red.
        int red =255;
        int green = 255;
        if (perc <= 1 && perc >= Game.getCustomerHappyThreshold()) {
            red = 0;

        } else if (perc < Game.getCustomerHappyThreshold() && perc >= Game.getCustomerNeutralThreshold()) {
            green = 255;
            red = 255;

        } else {
            //bad
            green = 0;
        }
        Bitmap.renderSprite(ps, BitmapCacher.smallFillBitmap,
                x - BitmapCacher.smallFillBitmap.getWidth() / 2, y - BitmapCacher.smallFillBitmap.getHeight() / 2, 0,0,BitmapCacher.smallFillBitmap.getWidth()  * perc,
                BitmapCacher.smallFillBitmap.getHeight(),
                red, green, 0, alpha, BitmapCacher.smallFillBitmap.getWidth() / 2, BitmapCacher.smallFillBitmap.getHeight() / 2, 0,1.8f,1.8f);
        // The recorded x is 2*x_ - xx. For example, width 100, perc 0.3, x 200 and offset 0 give
        // xx 150, x_ 185 and a recorded x of 220, with the horizontal scale reduced to 1.8*perc.
        float xx = offset.x+x - BitmapCacher.smallFillBitmap.getWidth() / 2;
        float x_ = x - BitmapCacher.smallFillBitmap.getWidth()*perc/2.0f + offset.x;
        RIGamePlayRecorder.recordBitmap(BitmapCacher.smallFillBitmap,x_-(xx-x_),offset.y+  y - BitmapCacher.smallFillBitmap.getHeight() / 2.0f,1.8f*perc,1.8f,0, BitmapCacher.smallFillBitmap.getWidth() / 2, BitmapCacher.smallFillBitmap.getHeight() / 2);

        Bitmap.renderSprite(ps, BitmapCacher.smallBarOutlineBitmap, x - BitmapCacher.smallBarOutlineBitmap.getWidth() / 2, y - BitmapCacher.smallBarOutlineBitmap.getHeight() / 2,-1,-1,-1,-1,255,255,255,alpha, BitmapCacher.smallBarOutlineBitmap.getWidth() / 2, BitmapCacher.smallBarOutlineBitmap.getHeight() / 2, 0,1.8f,1.8f);

        if(Debug.showMarkers)
        {
            Bitmap.drawMarker(ps,x,y, Point.markerSize, ColorRGBA.RED);
        }
        if(Debug.showTimers)
        {

            // Shows the eased displayHp truncated to an int.
            String text ="timer = "+((int)displayHp);
            Point drawPos = position;
            Bitmap.drawTextCentered(ps,text, drawPos.x , drawPos.y, offset);
        }

    }

    public void setBone(Bone bone) {
        hpBone = bone;
    }

    /**
     * Must run before update or draw: it fills in position, displayHp and hpBone or hpCurve for
     * the bar's type.
     */
    public void onStateChanged() {
        if (nameId == HpBarType.rightHudId || nameId == HpBarType.leftHudId) {
            // leftHudId is placed at 0.04 of screenWidth and rightHudId at 0.96.
            boolean isRight = nameId == HpBarType.leftHudId;
            position.x = GameManager.screenWidth * (isRight ? 0.04f : 0.96f);
            position.y = GameManager.screenHeight * 0.66f;
            // Height ratio of the two bitmaps; update multiplies it into the fill offset for
            // rotated bars.
            scale = BitmapCacher.miscBitmap39.getHeight() / BitmapCacher.miscBitmap40.getHeight();
            displayedValue =255;
            fadeTarget =255;
            displayHp =owner.currentHP;
            // Built only for HUD bars. The rotated branch in update reads hpCurve, so a rotated
            // bar also needs renderer, barBone and this curve set.
            hpCurve = new MultiColourHealthBar(owner.maxHP);

        }
        else if (nameId == HpBarType.boneBarId) {
            scale = 1;
            // An existing bone wins over a lookup of "hpBarBone". If both are missing, the
            // skeleton's root bone is used, so the bar still follows the entity.
            Bone bone = hpBone != null ? hpBone : owner.gameObject.animation.spineSkeleton.skeleton.findBone("hpBarBone");
            hpBone = bone;
            if (bone == null) {
                bone = owner.gameObject.animation.spineSkeleton.skeleton.getRootBone();
                hpBone = bone;
            }
            hpBone = bone;
            displayHp =owner.currentHP;
            yOffset =-bone.getWorldRotationX();
            // Seeding lastHp prevents the first updateAlpha call from treating the starting HP as
            // a change.
            lastHp = owner.currentHP;

            // Fading bars start invisible and only appear once the owner's HP changes.
            if(fadeOut)
            {
                alpha = 0;
            }



        }

    }
    public void update() {
        if (nameId == HpBarType.boneBarId) {
            if (hpBone != null) {
                // A bone bar follows its bone's world position every frame.
                position.x = hpBone.getWorldX();
                position.y = hpBone.getWorldY();
            }
        }
        if (rotated) {
            // Vertical bar: the skeleton is moved so the fill height follows the remaining HP
            float y = position.y + BitmapCacher.miscBitmap39.getHeight() / 2 - BitmapCacher.miscBitmap40.getHeight() *(scale* hpCurve.remainingFraction(displayHp));
            renderer.skeleton.setY(y);
            renderer.skeleton.setX(position.x);
            barBone.setRotation(90);
            renderer.update();
        }

        // Once the owner is dead the display drains twice as fast (0.1 against 0.05 per unit of
        // deltaTime).
        float speed = owner.currentHP<=0?0.1f:0.05f;
        displayHp = Utility.lerp(displayHp, owner.currentHP, speed*owner.deltaTime);
        // The target is fadeTarget times the HP fraction. For example, fadeTarget 255 with 50 of
        // 100 HP lerps toward 127.5, stored as an int.
        displayedValue = (int) Utility.lerp(displayedValue, fadeTarget*owner.currentHP/owner.maxHP, owner.deltaTime*0.01f);
        if(fadeOut)
        {
            updateAlpha();
        }
    }
}
