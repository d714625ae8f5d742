/*
 * Cuts a rectangular region of one image into equal frames and draws one frame at a time.
 * createFromArray reads the region width, height and frame size from a four-int array, and
 * createFrames checks them and records each frame's position in row-major order. drawFrame clips
 * to one frame's size and shifts the whole image so that frame lands at the target. frameMap,
 * which createFrames leaves null, remaps frame numbers when set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
  public Image image;
  public int frameWidth;
  public int frameHeight;
  public int[] frameMap;
  public int[] offsetX;
  public int[] offsetY;

  private SpriteSheet()
  {
  }

  public static final SpriteSheet createFromArray(Image img, int ox, int oy, int[] regionMap)
  {
    // Too short an array gives null rather than an exception.
    if (regionMap.length < 4) {
      return null;
    }
    return createFrames(img, ox, oy, regionMap[0], regionMap[1], regionMap[2], regionMap[3]);
  }

  public static final SpriteSheet createFrames(Image sheetImage, int ox, int oy, int ow, int oh, int fw, int fh)
  {
    int sheetWidth = sheetImage.getWidth();
    int sheetHeight = sheetImage.getHeight();

    // Rejects a region outside the image or one that is not an exact multiple of the frame size.
    if ((ox < 0) || (oy < 0) || (ow <= 0) || (oh <= 0) || (ox + ow > sheetWidth) || (oy + oh > sheetHeight) || (fw <= 0) || (fh <= 0) || (ow % fw != 0) || (oh % fh != 0))
    {
      throw new IllegalArgumentException();
    }

    SpriteSheet spriteSheet = new SpriteSheet();
    spriteSheet.image = sheetImage;
    spriteSheet.frameWidth = fw;
    spriteSheet.frameHeight = fh;

    int fx = ow / fw;
    int fy = oh / fh;
    int fc = fx * fy;

    spriteSheet.offsetX = new int[fc];
    spriteSheet.offsetY = new int[fc];

    for (int ny = fy; --ny >= 0; ) {
      for (int nx = fx; --nx >= 0; ) {
        // Row-major index. Example: arrowRegion's 22x7 region with 11x7 frames gives fx=2, fy=1,
        // frame 0 at x 0 and frame 1 at x 11.
        int offsetIndex = ny * fx + nx;
        spriteSheet.offsetX[offsetIndex] = (ox + fw * nx);
        spriteSheet.offsetY[offsetIndex] = (oy + fh * ny);
      }
    }

    return spriteSheet;
  }

  public final void drawFrame(Graphics g, int frameIndex, int dstX, int dstY, int anchorPoint)
  {
    if ((anchorPoint & Graphics.HCENTER) != 0)
      dstX -= this.frameWidth / 2;
    else if ((anchorPoint & Graphics.RIGHT) != 0)
      dstX -= this.frameWidth;
    if ((anchorPoint & Graphics.VCENTER) != 0)
      dstY -= this.frameHeight / 2;
    else if ((anchorPoint & Graphics.BOTTOM) != 0) {
      dstY -= this.frameHeight;
    }
    int n = this.frameMap == null ? frameIndex : this.frameMap[frameIndex];

    // The clip is left set after drawing, so callers must reset it before drawing anything else.
    g.setClip(dstX, dstY, this.frameWidth, this.frameHeight);
    g.drawImage(this.image, dstX - this.offsetX[n], dstY - this.offsetY[n], Graphics.TOP | Graphics.LEFT);
  }
}
