/*
 * Builds PDFs with PDFBox from one or more images, one page per image, and writes them to a
 * caller's stream. Each public method opens a PDDocument, adds pages through one of the two
 * addImageAsPdfPage helpers, then saves to the stream and closes the document. Every page image
 * first goes through the ImagingService for RGB conversion, and in the sized variant for resizing,
 * before being embedded as JPEG at the given quality. Failures are logged rather than thrown, so
 * the return gives no sign of whether a complete PDF was written.
 */
package org.everit.image.core;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDJpeg;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;
import org.everit.image.api.ImageToPdfService;
import org.everit.image.api.ImagingService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation class.
 */
public class ImageToPdfServiceImpl implements ImageToPdfService {

  private static final Logger LOGGER = LoggerFactory.getLogger("org.everit.image");

  /**
   * Default DPI of PDF.
   */
  private static final int PDF_DPI = 72;

  /**
   * Millimeters in one inch.
   */
  private static final float INCH_IN_MILLIMETERS = 25.4f;

  /**
   * Converts millimetres to PDF units at 72 per inch, about 2.835 per millimetre, so an A4 width
   * of 210 mm becomes about 595.3 units.
   */
  private static final float MM_TO_UNITS = PDF_DPI / INCH_IN_MILLIMETERS;

  private final ImagingService imagingService;

  /**
   * Constructor.
   *
   * @param imagingService
   *          {@link ImagingService} instance.
   */
  public ImageToPdfServiceImpl(ImagingService imagingService) {
    this.imagingService = imagingService;
  }

  /**
   * The page is as many units as the image has pixels, so each pixel takes 1/72 inch; a 720×360
   * image gives a 10×5 inch page.
   */
  private void addImageAsPdfPage(BufferedImage image, float quality, PDDocument doc)
      throws IOException {

    float width = image.getWidth();
    float height = image.getHeight();

    PDPage page = new PDPage(new PDRectangle(width, height));
    doc.addPage(page);

    /* Drawing the image to the PDF. */
    PDXObjectImage ximage = new PDJpeg(doc, imagingService.convertToRGB(image), quality);
    PDPageContentStream content = new PDPageContentStream(doc, page);
    content.drawImage(ximage, 0, 0);

    content.close();

  }

  private void addImageAsPdfPage(BufferedImage image, float quality, PDDocument doc, float width,
      float height) throws IOException {

    // The page size comes from the given millimetres, not from the image; 210×297 mm gives about
    // 595.3×841.9 units.
    float widthInUnits = width * MM_TO_UNITS;
    float heightInUnits = height * MM_TO_UNITS;

    PDPage page = new PDPage(new PDRectangle(widthInUnits, heightInUnits));
    doc.addPage(page);

    /* Drawing the image to the PDF. */
    PDXObjectImage ximage =
        new PDJpeg(doc, imagingService.resizeImage(
            imagingService.convertToRGB(image),
            Math.round(widthInUnits), Math.round(heightInUnits)), quality);
    // The image was resized to the rounded unit size, 595×842 in the A4 case. Drawn at the page's
    // lower-left origin, it fills the page whatever its own pixel size or aspect ratio.
    PDPageContentStream content = new PDPageContentStream(doc, page);
    content.drawImage(ximage, 0, 0);

    content.close();

  }

  @Override
  public void imageAsPdf(BufferedImage image, float quality, OutputStream os) {

    // The variable stays null only if the PDDocument constructor fails, and the finally check
    // relies on that.
    PDDocument doc = null;

    try {
      doc = new PDDocument();

      addImageAsPdfPage(image, quality, doc);

      doc.save(os);

      doc.close();

    } catch (IOException e) {
      // Both exceptions are only logged, so nothing reaches the caller, and the stream may not
      // hold a complete PDF.
      LOGGER.error("PDF cannot be created.", e);
    } catch (COSVisitorException e) {
      LOGGER.error("PDF cannot be written to the output.", e);
    } finally {
      if (doc != null) {
        try {
          doc.close();
        } catch (IOException e) {
          LOGGER.error("PDF document cannot be closed.", e);
        }
      }
    }
  }

  @Override
  public void imageAsPdf(BufferedImage image, float quality, OutputStream os, float width,
      float height) {

    PDDocument doc = null;

    try {
      doc = new PDDocument();
      addImageAsPdfPage(image, quality, doc, width, height);

      doc.save(os);

      doc.close();

    } catch (IOException e) {
      LOGGER.error("PDF cannot be created.", e);
    } catch (COSVisitorException e) {
      LOGGER.error("PDF cannot be written to the output.", e);
    } finally {
      if (doc != null) {
        try {
          doc.close();
        } catch (IOException e) {
          LOGGER.error("PDF document cannot be closed.", e);
        }
      }
    }

  }

  @Override
  public void imageListAsPdf(List<BufferedImage> images, float quality, OutputStream os) {
    PDDocument doc = null;

    try {
      doc = new PDDocument();

      // Pages follow list order, and an empty list reaches save with no pages added.
      for (BufferedImage image : images) {
        addImageAsPdfPage(image, quality, doc);
      }

      doc.save(os);

      doc.close();

    } catch (IOException e) {
      LOGGER.error("PDF cannot be created.", e);
    } catch (COSVisitorException e) {
      LOGGER.error("PDF cannot be written to the output.", e);
    } finally {
      if (doc != null) {
        try {
          doc.close();
        } catch (IOException e) {
          LOGGER.error("PDF document cannot be closed.", e);
        }
      }
    }
  }

  @Override
  public void imageListAsPdf(List<BufferedImage> images, float quality, OutputStream os,
      float width, float height) {
    PDDocument doc = null;

    try {
      doc = new PDDocument();

      for (BufferedImage image : images) {
        // Every page gets the same millimetre size, so images of different shapes are each
        // stretched to fit it.
        addImageAsPdfPage(image, quality, doc, width, height);
      }

      doc.save(os);

      doc.close();

    } catch (IOException e) {
      LOGGER.error("PDF cannot be created.", e);
    } catch (COSVisitorException e) {
      LOGGER.error("PDF cannot be written to the output.", e);
    } finally {
      if (doc != null) {
        try {
          doc.close();
        } catch (IOException e) {
          LOGGER.error("PDF document cannot be closed.", e);
        }
      }
    }

  }

}
