/*
 * Tests the imaging service on small images drawn in code, checking sizes and sampled pixel
 * colours rather than whole images. quarters() is the shared fixture, also used by the PDF tests,
 * and greyWithAlpha() adds a grey image with alpha of TYPE_CUSTOM for resizing, cropping and
 * rotation. brightBounds() finds drawn text or an overlay through the non-black pixels of images
 * that start black. Transparency is checked by shifting getRGB right by 24 to read the alpha byte.
 */
package org.everit.image.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.IOException;
import java.util.Arrays;

import org.everit.image.api.ImagingService;
import org.junit.Test;

/**
 * Tests of {@link ImagingServiceImpl}, on images that the tests draw.
 */
public class ImagingServiceImplTest {

  /**
   * Packed ARGB ints as getRGB returns them, with opaque alpha in the top byte.
   */
  static final int RED = 0xFFFF0000;

  static final int BLUE = 0xFF0000FF;

  static final int WHITE = 0xFFFFFFFF;

  private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 20);

  private final ImagingService imaging = new ImagingServiceImpl();

  /**
   * A 400x200 ARGB image: red left half, blue top-right quarter, transparent bottom-right quarter.
   */
  static BufferedImage quarters() {
    // A TYPE_INT_ARGB image starts fully transparent, so the unpainted bottom-right quarter (x 200
    // to 399, y 100 to 199) keeps alpha 0.
    BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.RED);
    g.fillRect(0, 0, 200, 200);
    g.setColor(Color.BLUE);
    g.fillRect(200, 0, 200, 100);
    g.dispose();
    return image;
  }

  /**
   * A 40x20 grey image with alpha, of TYPE_CUSTOM as ImageIO reads a grey PNG with alpha: white
   * left half, transparent right half.
   */
  private static BufferedImage greyWithAlpha() {
    // Grey plus alpha in two byte bands, not premultiplied; the raster starts at zero, so the
    // unpainted right half has alpha 0.
    ColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
        Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
    // No predefined image type matches this colour model, so the image is TYPE_CUSTOM.
    BufferedImage image =
        new BufferedImage(cm, cm.createCompatibleWritableRaster(40, 20), false, null);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, 20, 20);
    g.dispose();
    return image;
  }

  /**
   * The smallest rectangle holding every pixel that is not black.
   */
  private static Rectangle brightBounds(BufferedImage image) {
    Rectangle bounds = null;
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) {
        // Alpha is masked off, so a pixel counts when any RGB channel is nonzero, whatever its
        // alpha; an image with no such pixel gives null.
        if ((image.getRGB(x, y) & 0xFFFFFF) != 0) {
          Rectangle pixel = new Rectangle(x, y, 1, 1);
          bounds = bounds == null ? pixel : bounds.union(pixel);
        }
      }
    }
    return bounds;
  }

  @Test
  public void addTextDrawsBelowAndRightOfStartOrEndsAtStartWhenRightAligned() {
    BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
    // The same image comes back, so text is drawn in place; its bright pixels must start within 5
    // pixels right of x 50 and 10 pixels below y 30, so the point is the text's top-left, not its
    // baseline.
    assertSame(image, imaging.addText(image, 50, 30, "Hello", FONT, Color.WHITE, true));
    Rectangle left = brightBounds(image);
    assertTrue(left.x >= 50 && left.x < 55);
    assertTrue(left.y >= 30 && left.y < 40);

    BufferedImage right = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
    // With the extra flag the text must end at or before x 250 and within 10 pixels of it.
    assertSame(right, imaging.addText(right, 250, 30, "Hello", FONT, Color.WHITE, false, true));
    Rectangle bounds = brightBounds(right);
    assertTrue(bounds.x + bounds.width <= 250 && bounds.x + bounds.width > 240);
    assertTrue(bounds.y >= 30 && bounds.y < 40);
  }

  @Test
  public void bytesOfImageWritesPngThatImageFromBytesReadsBack() throws IOException {
    BufferedImage source = quarters();
    byte[] png = imaging.bytesOfImage(source);
    // The first four bytes of the PNG signature.
    assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
    BufferedImage read = imaging.imageFromBytes(png);
    assertEquals(400, read.getWidth());
    assertEquals(RED, read.getRGB(10, 150));
    assertEquals(BLUE, read.getRGB(300, 50));
    // Alpha 0 in the bottom-right quarter survives the PNG round trip.
    assertEquals(0, read.getRGB(300, 150) >>> 24);

    // Bytes that are not an image give null rather than an exception.
    assertNull(imaging.imageFromBytes("not an image".getBytes("UTF-8")));
  }

  @Test
  public void cloneImageSharesNoPixels() {
    BufferedImage source = quarters();
    BufferedImage clone = imaging.cloneImage(source);
    assertNotSame(source, clone);
    assertEquals(RED, clone.getRGB(10, 10));
    // Writing to the clone must leave the source unchanged, so the two cannot share a pixel
    // buffer.
    clone.setRGB(10, 10, BLUE);
    assertEquals(RED, source.getRGB(10, 10));
  }

  @Test
  public void convertToRgbDrawsOverWhiteAndKeepsRgbImages() {
    BufferedImage rgb = imaging.convertToRGB(quarters());
    assertEquals(BufferedImage.TYPE_INT_RGB, rgb.getType());
    assertEquals(RED, rgb.getRGB(10, 10));
    // The transparent quarter comes out white, so the conversion draws over a white background.
    assertEquals(WHITE, rgb.getRGB(300, 150));

    // An image already of TYPE_INT_RGB comes back as the same instance.
    assertSame(rgb, imaging.convertToRGB(rgb));
  }

  @Test
  public void createTextImageFitsTheTextOrTheMaxSize() {
    // Measured with an identity render context and no antialiasing or fractional metrics; the
    // expected size is each bound truncated plus one, e.g. a width of 47.8 gives 48.
    Rectangle2D text = FONT.getStringBounds("Hello", new FontRenderContext(null, false, false));
    BufferedImage image = imaging.createTextImage("Hello", FONT, Color.WHITE, false);
    assertEquals((int) text.getWidth() + 1, image.getWidth());
    assertEquals((int) text.getHeight() + 1, image.getHeight());
    assertTrue(brightBounds(image) != null);

    // The extra arguments set the size exactly, even though the text needs more room.
    BufferedImage clipped = imaging.createTextImage("Hello", FONT, Color.WHITE, false, 20, 10);
    assertEquals(20, clipped.getWidth());
    assertEquals(10, clipped.getHeight());
  }

  @Test
  public void overlayDrawsUpperOnLowerAtStart() {
    BufferedImage lower = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
    BufferedImage upper = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
    upper.setRGB(0, 0, WHITE);
    // Upper is black except its pixel (0, 0), so a single bright pixel at (20, 30) shows that
    // upper's top-left lands at the given point.
    assertSame(lower, imaging.overlay(lower, upper, 20, 30));
    assertEquals(WHITE, lower.getRGB(20, 30));
    assertEquals(new Rectangle(20, 30, 1, 1), brightBounds(lower));
  }

  @Test
  public void resizeImageAndResizeByteArrayImageResample() throws IOException {
    BufferedImage small = imaging.resizeImage(quarters(), 40, 20);
    assertEquals(40, small.getWidth());
    assertEquals(20, small.getHeight());
    // A tenfold reduction: (5, 10) samples source (50, 100) in red, (35, 5) source (350, 50) in
    // blue, (35, 15) source (350, 150) in the transparent quarter, all away from edges where
    // resampling blends colours.
    assertEquals(RED, small.getRGB(5, 10));
    assertEquals(BLUE, small.getRGB(35, 5));
    assertEquals(0, small.getRGB(35, 15) >>> 24);

    // The byte-array variant takes encoded image bytes and returns bytes that imageFromBytes can
    // read.
    byte[] png = imaging.resizeByteArrayImage(imaging.bytesOfImage(quarters()), 40, 20);
    BufferedImage read = imaging.imageFromBytes(png);
    assertEquals(40, read.getWidth());
    assertEquals(20, read.getHeight());
    assertEquals(BLUE, read.getRGB(35, 5));

    // Halving the TYPE_CUSTOM grey image must keep white in its left half and alpha 0 in its
    // right.
    BufferedImage grey = imaging.resizeImage(greyWithAlpha(), 20, 10);
    assertEquals(WHITE, grey.getRGB(5, 5));
    assertEquals(0, grey.getRGB(15, 5) >>> 24);
  }

  @Test
  public void resizePortraitCropsWideSourcesOnBothSidesAndTallSourcesBelow() {
    // 400x200 into 100x100 keeps source columns 100 to 300: red, then blue over transparent; the
    // white columns outside them are cropped.
    BufferedImage source = quarters();
    Graphics2D g = source.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, 100, 200);
    g.fillRect(300, 0, 100, 200);
    g.dispose();
    // Scaling to height 100 gives 200x100, and 50 columns are cut from each side; x 2 maps near
    // source column 104 (red), x 97 near 294 (blue) and (90, 80) near (280, 160), which is
    // transparent.
    BufferedImage wide = imaging.resizePortrait(source, 100, 100);
    assertEquals(100, wide.getWidth());
    assertEquals(100, wide.getHeight());
    assertEquals(RED, wide.getRGB(2, 50));
    assertEquals(BLUE, wide.getRGB(97, 20));
    assertEquals(0, wide.getRGB(90, 80) >>> 24);

    // The 90 degree rotation is 200x400 with red on top; into 100x100 only the top 200 rows stay.
    BufferedImage tall = imaging.resizePortrait(imaging.rotate90(quarters()), 100, 100);
    assertEquals(100, tall.getWidth());
    // Scaled to width 100 the rotation is 100x200 and the top 100 rows stay; with a centred crop,
    // output row 90 would come from source row 280, below the red half.
    assertEquals(RED, tall.getRGB(50, 90));
    assertEquals(RED, tall.getRGB(5, 5));

    // A 40x20 source into 10x10 keeps columns 10 to 30: white, then transparent.
    BufferedImage grey = imaging.resizePortrait(greyWithAlpha(), 10, 10);
    // Scaled to 20x10 with 5 columns cut from each side, x 2 maps near source column 14 (white)
    // and x 8 near 26 (transparent).
    assertEquals(WHITE, grey.getRGB(2, 5));
    assertEquals(0, grey.getRGB(8, 5) >>> 24);
  }

  @Test
  public void rotationsTurnTheImage() {
    BufferedImage r90 = imaging.rotate90(quarters());
    assertEquals(200, r90.getWidth());
    assertEquals(400, r90.getHeight());
    // The samples fix the direction: source (x, y) lands at (199 - y, x), so the blue top-right
    // quarter ends at the bottom right.
    assertEquals(RED, r90.getRGB(100, 10));
    assertEquals(BLUE, r90.getRGB(150, 300));
    assertEquals(0, r90.getRGB(50, 300) >>> 24);

    BufferedImage r180 = imaging.rotate180(quarters());
    assertEquals(400, r180.getWidth());
    // Source (x, y) lands at (399 - x, 199 - y); (300, 100) comes from red (99, 99).
    assertEquals(RED, r180.getRGB(300, 100));
    assertEquals(BLUE, r180.getRGB(100, 150));
    assertEquals(0, r180.getRGB(100, 50) >>> 24);

    BufferedImage r270 = imaging.rotate270(quarters());
    assertEquals(200, r270.getWidth());
    assertEquals(400, r270.getHeight());
    // Source (x, y) lands at (y, 399 - x); (100, 390) comes from red (9, 100) and (50, 100) from
    // blue (299, 50).
    assertEquals(RED, r270.getRGB(100, 390));
    assertEquals(BLUE, r270.getRGB(50, 100));
    assertEquals(0, r270.getRGB(150, 100) >>> 24);

    // The 40x20 grey image turns to 20x40; (10, 5) comes from white (5, 9), and (10, 35) from the
    // transparent column 35.
    BufferedImage grey = imaging.rotate90(greyWithAlpha());
    assertEquals(WHITE, grey.getRGB(10, 5));
    assertEquals(0, grey.getRGB(10, 35) >>> 24);
  }

  @Test
  public void uniformScaleTruncatesSizes() {
    // 400 * 0.334 = 133.6 and 200 * 0.334 = 66.8, expected as 133 and 66, so sizes are truncated
    // rather than rounded.
    BufferedImage scaled = imaging.uniformScale(quarters(), 0.334);
    assertEquals(133, scaled.getWidth());
    assertEquals(66, scaled.getHeight());
    assertEquals(RED, scaled.getRGB(10, 30));
  }
}
