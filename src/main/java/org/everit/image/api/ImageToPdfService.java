package org.everit.image.api;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.List;

/**
 * Service to convert {@link BufferedImage} to PDF.
 */
public interface ImageToPdfService {

  /**
   * Creates a single PDF using the specified image and quality and writes it to the specified output.
   * Uses actual pixel size of image, every single transformation must be performed before.
   *
   * @param image
   *          the image to be converted.
   * @param quality
   *          the quality of the converted image. Valid values are 0 to 1.
   * @param os
   *          the output, where the PDF is to be written.
   */
  void imageAsPdf(BufferedImage image, float quality, OutputStream os);

  /**
   * Creates a single PDF using the specified image and quality and writes it to the specified output.
   * Image is resized to the specified size in millimeters.
   *
   * @param image
   *          the image to be converted.
   * @param quality
   *          the quality of the converted image. Valid values are 0 to 1.
   * @param os
   *          the output, where the PDF is to be written.
   * @param width
   *          the width of the resulting image in millimeters.
   * @param height
   *          the height of the resulting image in millimeters.
   */
  void imageAsPdf(BufferedImage image, float quality, OutputStream os, float width, float height);

  /**
   * Creates a multipage PDF using the specified images and quality and writes it to the specified
   * output.
   * Uses actual each image size, every single transformation must be performed before.
   *
   * @param images
   *          the list of images to be merged as multipage PDF in that order as they appear in the list.
   * @param quality
   *          the quality of the converted image. Valid values are 0 to 1.
   * @param os
   *          the output, where the PDF is to be written.
   */
  void imageListAsPdf(List<BufferedImage> images, float quality, OutputStream os);

  /**
   * Creates a multipage PDF using the specified list images and quality and writes it to the specified
   * output.
   * Images are resized to the specified size in millimeters.
   *
   * @param images
   *          the list of images to be merged as multipage PDF in that order as they appear in the list.
   * @param quality
   *          the quality of the converted image. Valid values are 0 to 1.
   * @param os
   *          the output, where the PDF is to be written.
   * @param width
   *          the width of the resulting image in millimeters.
   * @param height
   *          the height of the resulting image in millimeters.
   */
  void imageListAsPdf(List<BufferedImage> images, float quality, OutputStream os, float width, float height);
}
