package org.everit.image.example;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.everit.image.api.ImageToPdfService;
import org.everit.image.api.ImagingService;
import org.everit.image.core.ImageToPdfServiceImpl;
import org.everit.image.core.ImagingServiceImpl;

/**
 * Example caller: reads an image file, writes a rotated and captioned copy and a portrait crop of it
 * as PNG files, and both as one two-page PDF.
 */
public final class ImagingExample {

  private ImagingExample() {
  }

  /**
   * Runs the example.
   *
   * @param args
   *          the input image file (PNG or JPEG) and the output folder.
   * @throws IOException
   *           if the input cannot be read or an output cannot be written.
   */
  public static void main(String[] args) throws IOException {
    if (args.length != 2) {
      System.err.println("Usage: ImagingExample <input image> <output folder>");
      System.exit(1);
    }
    ImagingService imagingService = new ImagingServiceImpl();
    ImageToPdfService pdfService = new ImageToPdfServiceImpl(imagingService);

    BufferedImage image = imagingService.imageFromBytes(Files.readAllBytes(new File(args[0]).toPath()));
    if (image == null) {
      System.err.println("Not an image: " + args[0]);
      System.exit(1);
    }
    File outDir = new File(args[1]);
    outDir.mkdirs();

    BufferedImage rotated = imagingService.addText(imagingService.rotate90(image), 10, 10, "Rotated 90",
        new Font(Font.SANS_SERIF, Font.BOLD, 24), Color.RED, true);
    BufferedImage portrait = imagingService.resizePortrait(image, 300, 400);

    write(new File(outDir, "rotated.png"), imagingService.bytesOfImage(rotated));
    write(new File(outDir, "portrait.png"), imagingService.bytesOfImage(portrait));

    File pdf = new File(outDir, "images.pdf");
    List<BufferedImage> pages = Arrays.asList(rotated, portrait);
    try (OutputStream os = Files.newOutputStream(pdf.toPath())) {
      pdfService.imageListAsPdf(pages, 0.9f, os);
    }
    System.out.println("Wrote " + pdf + " (" + pages.size() + " pages)");
  }

  private static void write(File file, byte[] bytes) throws IOException {
    Files.write(file.toPath(), bytes);
    System.out.println("Wrote " + file);
  }
}
