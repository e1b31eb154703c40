/*
 * Variant of the booster button that draws its item, name and "x2" pictures as bitmaps on skeleton
 * bones instead of swapping skeleton attachments. The constructor loads item.png and name.png from
 * the given folder, then finds the "text", "item" and "2x" bones on the skeleton built by the base
 * constructor.
 */
package tutorial;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;

public class ImageBoosterItem extends BoosterItem {

   public Bitmap itemImage, nameImage;

   public Bone textBone, itemBone;

   public Bone multiplierBone;
   public Bitmap x2Image;

   public ImageBoosterItem(int boosterType, Bone bone, String folderName) {
      super(boosterType, bone);

      x2Image = new Bitmap("Images/GUI/GamePlayView/Shop/x2.png");

      itemImage = new Bitmap(folderName + "/item.png");
      nameImage = new Bitmap(folderName + "/name.png");

      textBone = skeleton.spineSkeleton.findBone("text");
      itemBone = skeleton.spineSkeleton.findBone("item");

      multiplierBone = skeleton.spineSkeleton.findBone("2x");
   }

   /**
    * Left empty so reset and updatePosition do not set name or item attachments; the bitmaps drawn
    * in render take their place.
    */
   @Override
    public void applyItemNames() {
      // Item images are drawn directly in render.
   }

    @Override
    public void render(PolygonSpriteBatch batch) {
      Renderer.drawSkeleton(batch, skeleton.spineSkeleton);

      // Bitmaps are drawn after the skeleton so they appear on top; the x2 image is drawn at 0.7
      // scale.
      Bitmap.drawBitmapOnBone(batch, itemImage, itemBone);
      Bitmap.drawBitmapOnBoneScaled(batch, x2Image, multiplierBone, 0.7f);

      Bitmap.drawBitmapOnBone(batch, nameImage, textBone);

      //Render item box collider
      hitTester.render(batch, Point.ZERO);

      //Render count
      renderCount(batch);
    }
}
