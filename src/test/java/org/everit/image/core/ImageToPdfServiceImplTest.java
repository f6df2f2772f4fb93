/*
 * Tests the image-to-PDF service by writing one image or a list of images to an in-memory stream,
 * loading the bytes back with PDFBox and comparing each page's media box and its single embedded
 * JPEG against expected sizes. Without a millimetre size each page takes its image's pixel size.
 * With 210 by 297 every page is A4 and its image is expected at one pixel per PDF unit. The last
 * test passes a stream that throws on every write and only requires that the call returns.
 */
package org.everit.image.core;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;
import org.everit.image.api.ImageToPdfService;
import org.junit.Test;

/**
 * Tests of {@link ImageToPdfServiceImpl}, read back with PDFBox.
 */
public class ImageToPdfServiceImplTest {

  /** 210 x 297 mm in PDF units (72 a inch). */
  private static final float A4_WIDTH = 595.3f;

  /**
   * 297 mm / 25.4 * 72 = 841.89, and 210 mm gives 595.28, both within the 0.1 tolerance used by
   * assertSize.
   */
  private static final float A4_HEIGHT = 841.9f;

  private final ImageToPdfService pdf = new ImageToPdfServiceImpl(new ImagingServiceImpl());

  /**
   * Reads the PDF and returns, for each page in order, its width and height and those of its one
   * image, which must be a JPEG.
   */
  private static float[][] pageSizes(ByteArrayOutputStream out) throws IOException {
    // The document is closed in the finally block even when an assertion inside the loop fails.
    PDDocument doc = PDDocument.load(new ByteArrayInputStream(out.toByteArray()));
    try {
      List<?> pages = doc.getDocumentCatalog().getAllPages();
      float[][] sizes = new float[pages.size()][];
      for (int i = 0; i < sizes.length; i++) {
        PDPage page = (PDPage) pages.get(i);
        PDRectangle box = page.getMediaBox();
        // Each page must carry exactly one image resource, whatever its resource name.
        Map<String, PDXObjectImage> images = page.findResources().getImages();
        assertEquals(1, images.size());
        PDXObjectImage image = images.values().iterator().next();
        assertEquals("jpg", image.getSuffix());
        // The order is page width, page height, image width, image height, which assertSize reads
        // by index.
        sizes[i] = new float[] { box.getWidth(), box.getHeight(), image.getWidth(), image.getHeight() };
      }
      return sizes;
    } finally {
      doc.close();
    }
  }

  /**
   * Checks the page size, and that the image fills the page at one pixel a unit.
   */
  private static void assertSize(float width, float height, float[] size) {
    assertEquals(width, size[0], 0.1f);
    assertEquals(height, size[1], 0.1f);
    // Pixel sizes are compared with no tolerance against the rounded page size, so an A4 page
    // expects a 595x842 image.
    assertEquals(Math.round(width), size[2], 0);
    assertEquals(Math.round(height), size[3], 0);
  }

  /**
   * Two images of different sizes: the 400x200 quarters image, then a 30x50 one.
   */
  private static List<BufferedImage> twoImages() {
    return Arrays.asList(ImagingServiceImplTest.quarters(),
        new BufferedImage(30, 50, BufferedImage.TYPE_INT_RGB));
  }

  @Test
  public void imageAsPdfIsOnePageAtPixelSize() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    pdf.imageAsPdf(ImagingServiceImplTest.quarters(), 0.8f, out);
    float[][] sizes = pageSizes(out);
    assertEquals(1, sizes.length);
    assertSize(400, 200, sizes[0]);
  }

  @Test
  public void imageAsPdfInMillimetresIsOnePageOfThatSize() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // 210 and 297 are millimetres, expected back as A4_WIDTH by A4_HEIGHT in PDF units.
    pdf.imageAsPdf(ImagingServiceImplTest.quarters(), 0.8f, out, 210, 297);
    float[][] sizes = pageSizes(out);
    assertEquals(1, sizes.length);
    assertSize(A4_WIDTH, A4_HEIGHT, sizes[0]);
  }

  @Test
  public void imageListAsPdfHasAPageForEachImageInOrder() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    pdf.imageListAsPdf(twoImages(), 0.8f, out);
    float[][] sizes = pageSizes(out);
    assertEquals(2, sizes.length);
    assertSize(400, 200, sizes[0]);
    // The second page has its own 30x50 size, so page sizes follow each image rather than the
    // first.
    assertSize(30, 50, sizes[1]);
  }

  @Test
  public void imageListAsPdfInMillimetresHasAPageOfThatSizeForEachImage() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    pdf.imageListAsPdf(twoImages(), 0.8f, out, 210, 297);
    float[][] sizes = pageSizes(out);
    assertEquals(2, sizes.length);
    assertSize(A4_WIDTH, A4_HEIGHT, sizes[0]);
    // Both images, despite their different sizes, give A4 pages.
    assertSize(A4_WIDTH, A4_HEIGHT, sizes[1]);
  }

  @Test
  public void failingOutputIsLoggedNotThrown() {
    OutputStream failing = new OutputStream() {
      @Override
      public void write(int b) throws IOException {
        throw new IOException("disk full");
      }
    };
    // There is no assertion: the test fails only if an exception escapes, and every byte written
    // to this stream throws.
    pdf.imageAsPdf(ImagingServiceImplTest.quarters(), 0.8f, failing);
  }
}
