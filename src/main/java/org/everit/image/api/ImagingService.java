package org.everit.image.api;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Useful image processing methods.
 */
public interface ImagingService {

  /**
   * Writes the specified text to the specified image.
   *
   * @param image
   *          the image to write the specified text to.
   * @param startX
   *          the left X component of the starting point.
   * @param startY
   *          the top Y component of the starting point.
   * @param text
   *          the text to add to the image.
   * @param font
   *          the font of the text.
   * @param textColor
   *          the text color.
   * @param antialias
   *          if it is {@code true} antialias mode is on.
   * @return the resulting image.
   */
  BufferedImage addText(BufferedImage image, int startX, int startY, String text, Font font, Color textColor,
      boolean antialias);

  /**
   * Writes the specified text to the specified image.
   *
   * @param image
   *          the image to write the specified text to.
   * @param startX
   *          the left X component of the starting point.
   * @param startY
   *          the top Y component of the starting point.
   * @param text
   *          the text to add to the image.
   * @param font
   *          the font of the text.
   * @param textColor
   *          the text color.
   * @param antialias
   *          if it is {@code true} antialias mode is on.
   * @param rightAlign
   *          if it is {@code true} the text will be written right aligned.
   * @return the resulting image.
   */
  BufferedImage addText(BufferedImage image, int startX, int startY, String text, Font font, Color textColor,
      boolean antialias, boolean rightAlign);

  /**
   * Writes the specified image to a {@link ByteArrayOutputStream} in PNG format.
   *
   * @param image
   *          the image to write
   * @return the byte array of the image
   * @throws IOException
   *           if an error occurs during writing
   */
  byte[] bytesOfImage(BufferedImage image)
      throws IOException;

  /**
   * Returns a clone of a {@link BufferedImage}.
   *
   * @param src
   *          the image to clone.
   * @return the cloned image.
   */
  BufferedImage cloneImage(BufferedImage src);

  /**
   * Converts {@link BufferedImage} to "RGB". If the image is already in
   * "RGB" it is returned as is. Else the image is converted to "RGB" by creating a white background
   * and
   * drawing the image over it.
   *
   * @param image
   *          Input image to convert to "RGB".
   * @return The "RGB" version of the specified input image.
   */
  BufferedImage convertToRGB(BufferedImage image);

  /**
   * Creates an image of the given {@code text}. The size of the image's canvas is determined by the
   * size of the rendered text.
   *
   * @param text
   *          Text to generate image.
   * @param font
   *          Font of text.
   * @param textColor
   *          Text color.
   * @param antialias
   *          If it is {@code true} antialias mode is on.
   * @return {@link BufferedImage} object of text.
   */
  BufferedImage createTextImage(String text, Font font, Color textColor, boolean antialias);

  /**
   * Creates an image of the given text. The size of this image's canvas is determined by the text
   * size
   * of the text. If the rendered image size is bigger than the max width and max height parameters
   * then further characters are omitted.
   *
   * @param text
   *          the text to generate image
   * @param font
   *          the font of the text
   * @param textColor
   *          the text color
   * @param antialias
   *          if it is {@code true} antialias mode is on.
   * @param maxWidth
   *          the maximum width of the resulting image
   * @param maxHeight
   *          the maximum height of the resulting image
   * @return {@link BufferedImage} object of text,
   */
  BufferedImage createTextImage(String text, Font font, Color textColor, boolean antialias, int maxWidth,
      int maxHeight);

  /**
   * Reads an image from the specified byte array.
   *
   * @param bytes
   *          the byte arrays of the image
   * @return the {@link BufferedImage} object created from the byte array
   * @throws IOException
   *           if an error occurs during reading
   */
  BufferedImage imageFromBytes(byte[] bytes)
      throws IOException;

  /**
   * Draw the upper image on the lower image and return the lower image.
   *
   * @param lowerImage
   *          the image on which the upper image drawn.
   * @param upperImage
   *          the image drawn on lower image.
   * @param startX
   *          the left X of the starting point.
   * @param startY
   *          the top Y of the starting point.
   * @return the lower image.
   */
  BufferedImage overlay(BufferedImage lowerImage, BufferedImage upperImage, int startX, int startY);

  /**
   * Resample the specified byte array.
   *
   * @param bytes
   *          the byte array of an image.
   * @param preferredWidth
   *          the width of the result image.
   * @param preferredHeight
   *          the height of the result image.
   * @return the byte array of the resampled image.
   * @throws IOException
   *           if an error occurs during reading or writing
   */
  byte[] resizeByteArrayImage(byte[] bytes, int preferredWidth, int preferredHeight)
      throws IOException;

  /**
   * Resample the specified image.
   *
   * @param original
   *          the image to resample.
   * @param newWidth
   *          the width of the result image.
   * @param newHeight
   *          the height of the result image.
   * @return the resampled image.
   */
  BufferedImage resizeImage(BufferedImage original, int newWidth, int newHeight);

  /**
   * Resample the specified image in a way that if the preferred size is smaller than the image size
   * it
   * will crops the image instead of uniform scaling it. The original image itself is not
   * modified.
   *
   * @param img
   *          the image to resample.
   * @param preferredWidth
   *          the width of the result image.
   * @param preferredHeight
   *          the height of the result image.
   * @return the resampled image.
   */
  BufferedImage resizePortrait(BufferedImage img, int preferredWidth, int preferredHeight);

  /**
   * Returns a 180 degree rotated version of the given {@link BufferedImage}.
   * 
   * @param original
   *          Image to rotate.
   * @return The rotated {@link BufferedImage}.
   */
  BufferedImage rotate180(BufferedImage original);

  /**
   * Returns a 270 degree rotated version of the given {@link BufferedImage}.
   * 
   * @param original
   *          Image to rotate.
   * @return The rotated {@link BufferedImage}.
   */
  BufferedImage rotate270(BufferedImage original);

  /**
   * Returns a 90 degree rotated version of the given {@link BufferedImage}.
   * 
   * @param original
   *          Image to rotate.
   * @return The rotated {@link BufferedImage}.
   */
  BufferedImage rotate90(BufferedImage original);

  /**
   * Resample the specified image uniformly scaled by ratio.
   * 
   * @param original
   *          the image to resample.
   * @param ratio
   *          the scale ratio.
   * @return the result image.
   */
  BufferedImage uniformScale(BufferedImage original, double ratio);
}
