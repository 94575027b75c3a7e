import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.vecmath.Color3f;

/**
 * The textures of the open city, each read once from its TEX file in Config.texturePath.
 */
public class TextureStore {
  /**
   * Maps a texture name to its texture.
   */
  protected Hashtable textures = new Hashtable();

  /**
   * Returns the texture named by the ref's entry of its texture list.
   */
  public Texture getTexture(TextureMapRef ref) throws IOException {
    // The cache is keyed by name, so refs from different lists share one texture.
    String name = (String)ref.list.elementAt(ref.getIndex());
    Texture texture = (Texture)textures.get(name);
    if (texture == null) {
      BufferedImage image = read(new File(Config.texturePath, name + ".tex"));
      // Only the base level is set, so there are no mip maps.
      texture = new Texture2D(Texture.BASE_LEVEL, Texture.RGBA, image.getWidth(), image.getHeight());
      // yUp: the first stored row lies at texture coordinate v = 0.
      texture.setImage(0, new ImageComponent2D(ImageComponent.FORMAT_RGBA, image, false, true));
      textures.put(name, texture);
    }
    return texture;
  }

  /**
   * A white, unculled appearance with the ref's texture, as the textured shapes use it.
   */
  public Appearance getAppearance(TextureMapRef ref) throws IOException {
    Appearance appearance = new Appearance();
    PolygonAttributes pa = new PolygonAttributes();
    pa.setPolygonMode(PolygonAttributes.POLYGON_FILL);
    pa.setCullFace(PolygonAttributes.CULL_NONE);
    appearance.setPolygonAttributes(pa);
    Material material = new Material();
    material.setDiffuseColor(new Color3f(1.0f, 1.0f, 1.0f));
    material.setAmbientColor(new Color3f(1.0f, 1.0f, 1.0f));
    appearance.setMaterial(material);
    ColoringAttributes ca = new ColoringAttributes();
    ca.setColor(new Color3f(1.0f, 1.0f, 1.0f));
    appearance.setColoringAttributes(ca);
    appearance.setTexture(getTexture(ref));
    return appearance;
  }

  /**
   * Decodes the full-size image of a TEX file: palette formats 1 (palette alpha ignored) and 14,
   * direct formats 17 (RGB) and 18 (RGBA).
   */
  static BufferedImage read(File file) throws IOException {
    // A file shorter than its header or pixels says throws BufferUnderflowException.
    ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    int width = buf.getChar();
    int height = buf.getChar();
    // Width, height and format are unsigned 16-bit words.
    int format = buf.getChar();
    // Mip level count, unknown word and flags.
    buf.position(14);
    int[] palette = null;
    if (format == 1 || format == 14) {
      // There are 256 palette entries of 4 bytes each, stored as B, G, R, A.
      palette = new int[256];
      for (int i = 0; i < 256; i++) {
        int b = buf.get() & 0xff;
        int g = buf.get() & 0xff;
        int r = buf.get() & 0xff;
        int a = buf.get() & 0xff;
        palette[i] = (format == 1 ? 0xff : a) << 24 | r << 16 | g << 8 | b;
      }
    } else if (format != 17 && format != 18) {
      throw new IOException(file + ": unknown texture format " + format);
    }
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int argb;
        if (palette != null) {
          // A palette image uses one byte per pixel.
          argb = palette[buf.get() & 0xff];
        } else {
          // Direct pixels are stored R, G, B, in the reverse order of the palette entries.
          int r = buf.get() & 0xff;
          int g = buf.get() & 0xff;
          int b = buf.get() & 0xff;
          // Format 17 has no alpha byte and is fully opaque.
          int a = format == 18 ? buf.get() & 0xff : 0xff;
          argb = a << 24 | r << 16 | g << 8 | b;
        }
        // Rows are filled from image row 0 onward, in stored order.
        image.setRGB(x, y, argb);
      }
    }
    return image;
  }
}
