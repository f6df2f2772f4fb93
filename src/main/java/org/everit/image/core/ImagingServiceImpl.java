/*
 * Java2D and ImageIO helpers that draw text, convert, resize, crop and rotate images. addText and
 * overlay draw into the image they are given and return that same object. The resize and rotate
 * methods draw into a fresh BufferedImage whose type comes from resultType, so images read as
 * TYPE_CUSTOM can still be copied. createTextImage measures the text on a scratch image, sizes a
 * canvas from that and calls addText. resizeByteArrayImage chains imageFromBytes, resizeImage and
 * bytesOfImage.
 */
package org.everit.image.core;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.everit.image.api.ImagingService;

/**
 * Implementation class.
 */
public class ImagingServiceImpl implements ImagingService {

  private static final double DOUBLE_HALF = 0.5;

  private static final int TWO = 2;

  @Override
  public BufferedImage addText(BufferedImage image, int startX, int startY, String text, Font font,
      Color textColor, boolean antialias) {
    return addText(image, startX, startY, text, font, textColor, antialias, false);
  }

  @Override
  public BufferedImage addText(BufferedImage image, int startX, int startY, String text, Font font,
      Color textColor, boolean antialias, boolean rightAlign) {

    Graphics2D graphics = image.createGraphics();

    if (antialias) {
      graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    FontRenderContext frc = graphics.getFontRenderContext();

    Rectangle2D bounds = font.getStringBounds(text, frc);

    graphics.setFont(font);
    graphics.setColor(textColor);

    // getY of the string bounds is the negative ascent, so subtracting it puts the top of the text
    // at startY; with bounds y of -12 and startY 10 the baseline lands at 22. Subtracting getMaxX
    // makes the text end at startX rather than start there.
    if (rightAlign) {
      graphics.drawString(text, startX - (int) bounds.getMaxX(), startY - (int) bounds.getY());
    } else {
      graphics.drawString(text, startX, startY - (int) bounds.getY());
    }

    graphics.dispose();

    return image;

  }

  @Override
  public byte[] bytesOfImage(BufferedImage image) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Output is PNG whatever format the image came from, so a JPEG passed through
    // resizeByteArrayImage comes back as PNG bytes.
    ImageIO.write(image, "png", baos);
    return baos.toByteArray();
  }

  @Override
  public BufferedImage cloneImage(BufferedImage src) {
    ColorModel cm = src.getColorModel();
    boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
    // copyData(null) allocates a new raster, so drawing on the clone leaves the source untouched;
    // the source's properties are not carried over because null is passed.
    WritableRaster raster = src.copyData(null);

    return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
  }

  @Override
  public BufferedImage convertToRGB(BufferedImage image) {

    BufferedImage result = null;

    /* "RGB" images are returned as is. */
    if (image.getType() == BufferedImage.TYPE_INT_RGB) {
      result = image;
    } else {

      // TYPE_INT_RGB has no alpha and a new image starts black, so the white fill decides what
      // transparent source pixels blend to; without it they would come out black.
      result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);

      Graphics2D graphics = result.createGraphics();

      /* Creates background. */
      graphics.setColor(Color.WHITE);
      graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
      /* Draw the original image over the background. */
      graphics.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);

      graphics.dispose();
    }

    return result;
  }

  @Override
  public BufferedImage createTextImage(String text, Font font,
      Color textColor, boolean antialias) {
    return createTextImage(text, font, textColor, antialias, Integer.MAX_VALUE,
        Integer.MAX_VALUE);
  }

  @Override
  public BufferedImage createTextImage(String text, Font font, Color textColor,
      boolean antialias, int maxWidth, int maxHeight) {

    // A 1×1 image is only needed for its FontRenderContext to measure the text; it is replaced
    // once the size is known.
    BufferedImage bi = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    Graphics2D graphics = bi.createGraphics();
    FontRenderContext frc = graphics.getFontRenderContext();
    Rectangle2D bounds = font.getStringBounds(text, frc);
    graphics.dispose();

    // Truncating and adding one rounds the measured size up, so a width of 53.4 gives 54. Text
    // beyond maxWidth or maxHeight is clipped by the smaller canvas, and a limit below 1 makes the
    // BufferedImage constructor throw.
    int width = Math.min(maxWidth, (int) bounds.getWidth() + 1);
    int height = Math.min(maxHeight, (int) bounds.getHeight() + 1);

    bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

    addText(bi, 0, 0, text, font, textColor, antialias);

    return bi;
  }

  @Override
  public BufferedImage imageFromBytes(byte[] bytes)
      throws IOException {
    InputStream in = new ByteArrayInputStream(bytes);
    // ImageIO.read returns null when no reader recognises the data, so callers must check, as
    // resizeByteArrayImage does.
    return ImageIO.read(in);
  }

  @Override
  public BufferedImage overlay(BufferedImage lowerImage, BufferedImage upperImage, int startX,
      int startY) {
    Graphics2D graphics = lowerImage.createGraphics();
    graphics.drawImage(upperImage, startX, startY, null);
    graphics.dispose();

    return lowerImage;
  }

  @Override
  public byte[] resizeByteArrayImage(byte[] bytes, int preferredWidth, int preferredHeight)
      throws IOException {
    BufferedImage image = imageFromBytes(bytes);
    if (image == null) {
      throw new IOException("No registered image reader recognises the bytes.");
    }
    image = resizeImage(image, preferredWidth, preferredHeight);
    return bytesOfImage(image);
  }

  @Override
  public BufferedImage resizeImage(BufferedImage original, int newWidth, int newHeight) {
    // Stretches to exactly newWidth by newHeight with bilinear interpolation, without keeping the
    // aspect ratio.
    BufferedImage dimg =
        new BufferedImage(newWidth, newHeight, resultType(original));
    Graphics2D g = (Graphics2D) dimg.getGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g.drawImage(original, 0, 0, newWidth, newHeight, null);
    g.dispose();

    return dimg;
  }

  @Override
  public BufferedImage resizePortrait(BufferedImage img, int preferredWidth,
      int preferredHeight) {
    double preferredRatio = (double) preferredWidth / preferredHeight;
    int w = img.getWidth();
    int h = img.getHeight();
    double ratio = (double) w / h;

    int offsetX = 0;

    int resizedW;
    int resizedH;

    double scale;
    // A source wider than the target shape is scaled to the target height and cropped equally left
    // and right. For 400×200 into 100×100, scale is 0.5, resizedW is 200 and offsetX is (200 -
    // 100) / 2 / 0.5 = 100, so source columns 100 to 300 are drawn.
    if (ratio > preferredRatio) {
      scale = (double) preferredHeight / h;
      resizedW = (int) Math.floor(w * scale);
      resizedH = preferredHeight;
      /* Horizontal crop offset in source pixels. */
      offsetX = (int) ((resizedW - preferredWidth) / TWO / scale);
    } else if (ratio > preferredRatio) {
      scale = (double) preferredWidth / w;
      resizedW = preferredWidth;
      resizedH = (int) Math.floor(h * scale);
    } else {
      // A source as tall as or taller than the target shape is scaled to the target width and
      // keeps its top. For 200×400 into 100×100, scale 0.5 gives sy2 200, so only the top 200
      // source rows are drawn.
      resizedW = preferredWidth;
      resizedH = preferredHeight;
      scale = (double) preferredWidth / w;
    }

    BufferedImage dimg = new BufferedImage(preferredWidth, preferredHeight, resultType(img));
    Graphics2D g = (Graphics2D) dimg.getGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

    // Dividing by scale turns the resized size back into source pixels, giving the far corner of
    // the source rectangle before the offset is taken off: 400 - 100 = 300 in the wide example.
    int sx2 = (int) Math.round(resizedW / scale);
    int sy2 = (int) Math.round(resizedH / scale);

    g.drawImage(img, 0, 0, preferredWidth, preferredHeight, offsetX, 0, sx2 - offsetX, sy2, null);
    g.dispose();

    return dimg;
  }

  /**
   * The type of an image made from the given one. ImageIO reads some files, for example a grey PNG
   * with alpha, as TYPE_CUSTOM, which the BufferedImage constructor refuses, so those are made as
   * TYPE_INT_ARGB, which keeps their alpha.
   */
  private static int resultType(BufferedImage original) {
    int type = original.getType();
    return type == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : type;
  }

  @Override
  public BufferedImage rotate180(BufferedImage original) {
    final int height = original.getHeight();
    final int width = original.getWidth();

    AffineTransform transform = new AffineTransform();
    // Translating and then rotating applies the rotation to points first, so (x, y) goes to (width
    // - x, height - y).
    transform.translate(width, height);
    transform.rotate(Math.PI);

    return transformImage(original, width, height, transform);
  }

  @Override
  public BufferedImage rotate270(BufferedImage original) {
    final int width = original.getWidth();
    final int height = original.getHeight();

    AffineTransform transform = new AffineTransform();
    // A point (x, y) goes to (y, width - x), so the top-left corner lands bottom-left. This is a
    // counter-clockwise quarter turn, and the result swaps width and height.
    transform.translate(0.0, width);
    transform.rotate(-Math.PI / TWO);

    return transformImage(original, height, width, transform);
  }

  @Override
  public BufferedImage rotate90(BufferedImage original) {
    final int height = original.getHeight();

    AffineTransform transform = new AffineTransform();
    // A point (x, y) goes to (height - y, x), so the top-left corner lands top-right, which is a
    // clockwise quarter turn in screen coordinates.
    transform.translate(height, 0.0);
    transform.rotate(Math.PI / TWO);

    return transformImage(original, height, original.getWidth(), transform);
  }

  private BufferedImage transformImage(BufferedImage original, int resWidth, int resHeight,
      AffineTransform transform) {
    BufferedImage result = new BufferedImage(resWidth, resHeight, resultType(original));
    Graphics2D graphics = result.createGraphics();
    graphics.drawImage(original, transform, null);
    graphics.dispose();

    return result;
  }

  @Override
  public BufferedImage uniformScale(BufferedImage original, double ratio) {
    // Sizes are truncated, so 100×50 at 0.33 gives 33×16. A ratio small enough to give 0 makes the
    // BufferedImage constructor throw.
    int newWidth = (int) (original.getWidth() * ratio);
    int newHeight = (int) (original.getHeight() * ratio);
    return resizeImage(original, newWidth, newHeight);
  }

}
