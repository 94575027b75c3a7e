/*
 * Loads PKG models from disk, caches them by name and turns one level of detail and paint job into
 * a Java 3D group of shapes. getPKG reads a model through read on its first request; read walks
 * the file chunk by chunk, passing the shader chunk to readShaders and each geometry chunk to
 * readGeometry with a level of 0 to 3. Shaders are stored flat, one paint job after another, so a
 * section's shader index is offset by the paint job times shadersPerJob.
 */
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.IndexedTriangleArray;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;

/**
 * The PKG models of the INST objects, each file read once.
 */
public class PKGStore {
  /**
   * Maps a PKG name to its model.
   */
  protected Hashtable models = new Hashtable();

  /**
   * A geometry chunk's section: its level of detail, shader index and triangles.
   */
  static class Section {
    int lod;
    int shader;
    GeometryArray geometry;
  }

  /**
   * A PKG file's sections and shaders (paint job 0's first).
   */
  static class Model {
    Vector sections = new Vector();
    TextureList textures = new TextureList();
    Vector colours = new Vector();
    int paintJobs;
    int shadersPerJob;
  }

  /**
   * Returns a new node with the model's sections of that level of detail (0 = VL ... 3 = H), each
   * with its shader of the paint job: the shader's texture, else its diffuse colour.
   */
  public Node getPKG(String name, int lod, int paintJob, String geometryPath,
                     TextureStore textureStore, String texturePath) throws IOException {
    // The key is the bare name, so a later call with another geometryPath gets the model already
    // cached under that name.
    Model model = (Model)models.get(name);
    if (model == null) {
      model = read(new File(geometryPath, name + ".pkg"));
      models.put(name, model);
    }
    // An out-of-range paint job falls back to the first; with 2 paint jobs, a request for job 3
    // draws job 0.
    if (paintJob >= model.paintJobs)
      paintJob = 0;
    Group group = new Group();
    for (int i = 0; i < model.sections.size(); i++) {
      Section section = (Section)model.sections.elementAt(i);
      if (section.lod != lod)
        continue;
      // Example: with 4 shaders per job, paint job 1 and section shader 2 give entry 1 * 4 + 2 =
      // 6.
      int shader = paintJob * model.shadersPerJob + section.shader;
      Appearance appearance;
      // An empty texture name means the shader has only a colour, so the shape gets a plain
      // material instead of a texture.
      if (((String)model.textures.elementAt(shader)).length() != 0) {
        // The ref points into this model's own texture list, so TextureStore looks the name up
        // there and caches the texture by that name.
        appearance = textureStore.getAppearance(new TextureMapRef(shader, model.textures));
      } else {
        Color3f colour = (Color3f)model.colours.elementAt(shader);
        appearance = new Appearance();
        Material material = new Material();
        material.setDiffuseColor(colour);
        // The colour goes into both the material and the colouring attributes, so the shape keeps
        // it whether it is lit or not.
        material.setAmbientColor(colour);
        appearance.setMaterial(material);
        ColoringAttributes ca = new ColoringAttributes();
        ca.setColor(colour);
        appearance.setColoringAttributes(ca);
      }
      group.addChild(new Shape3D(section.geometry, appearance));
    }
    return group;
  }

  static Model read(File file) throws IOException {
    ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    // The first little-endian int must equal the file signature; anything else is rejected before
    // any chunk is parsed.
    if (buf.getInt() != 0x33474b50)
      throw new IOException(file + " is not a PKG3 file");
    Model model = new Model();
    while (buf.hasRemaining()) {
      // "FILE", the chunk's name, the length of its body
      buf.getInt();
      String chunk = PSDLFile.readString(buf).toUpperCase();
      int end = buf.getInt() + buf.position();
      // Names are upper-cased first, and "VL" is tested before "L" because a VL name also ends in
      // L.
      if (chunk.equals("SHADERS"))
        readShaders(buf, model);
      else if (chunk.endsWith("VL"))
        readGeometry(buf, model, 0);
      else if (chunk.endsWith("L"))
        readGeometry(buf, model, 1);
      else if (chunk.endsWith("M"))
        readGeometry(buf, model, 2);
      else if (chunk.endsWith("H"))
        readGeometry(buf, model, 3);
      buf.position(end);
    }
    return model;
  }

  static void readShaders(ByteBuffer buf, Model model) {
    int type = buf.getInt();
    // The low 7 bits hold the paint job count and bit 0x80 picks the byte colour layout; type 0x82
    // means 2 paint jobs with byte colours.
    model.paintJobs = type & 0x7f;
    model.shadersPerJob = buf.getInt();
    // Each entry is a name followed by a colour record, so 2 paint jobs of 4 shaders read 8
    // entries.
    for (int i = model.paintJobs * model.shadersPerJob; i > 0; i--) {
      model.textures.add(PSDLFile.readString(buf));
      if ((type & 0x80) != 0) {
        // Each byte is scaled to 0..1, so 0xff gives 1.0 and 0x80 about 0.502.
        model.colours.add(new Color3f((buf.get() & 0xff) / 255f, (buf.get() & 0xff) / 255f,
                                      (buf.get() & 0xff) / 255f));
        // Diffuse alpha, two more colours and the shininess
        buf.position(buf.position() + 13);
      } else {
        model.colours.add(new Color3f(buf.getFloat(), buf.getFloat(), buf.getFloat()));
        // After the three float components, 4 + 48 + 4 = 56 bytes of the record are skipped.
        buf.position(buf.position() + 4 + 48 + 4);
      }
    }
  }

  static void readGeometry(ByteBuffer buf, Model model, int lod) {
    int sections = buf.getInt();
    // Total vertices, total indices, the section count again
    buf.position(buf.position() + 12);
    int fvf = buf.getInt();
    // Bits 8 to 11 count the texture coordinate sets; fvf 0x112 gives one set, together with
    // coordinates (0x002) and normals (0x010).
    int texCoords = (fvf >> 8) & 0xf;
    // One index array serves coordinates, normals and texture coordinates alike, so only
    // coordinate indices are set.
    int format = GeometryArray.COORDINATES | GeometryArray.USE_COORD_INDEX_ONLY
      | ((fvf & 0x10) != 0 ? GeometryArray.NORMALS : 0)
      | (texCoords > 0 ? GeometryArray.TEXTURE_COORDINATE_2 : 0);
    for (int s = 0; s < sections; s++) {
      // A section holds several strips, read as unsigned 16-bit words; the next word is skipped,
      // and every strip becomes its own Section with the same level and shader.
      int strips = buf.getChar();
      buf.getChar();
      int shader = buf.getInt();
      for (int t = 0; t < strips; t++) {
        // Primitive type: 3, an indexed triangle list
        buf.getInt();
        int vertexCount = buf.getInt();
        float[] coords = new float[3 * vertexCount];
        float[] normals = new float[3 * vertexCount];
        float[] uvs = new float[2 * vertexCount];
        for (int v = 0; v < vertexCount; v++) {
          for (int k = 0; (fvf & 0x002) != 0 && k < 3; k++)
            coords[3 * v + k] = buf.getFloat();
          for (int k = 0; (fvf & 0x010) != 0 && k < 3; k++)
            normals[3 * v + k] = buf.getFloat();
          // Diffuse and specular colours
          buf.position(buf.position() + ((fvf & 0x040) != 0 ? 4 : 0) + ((fvf & 0x080) != 0 ? 4 : 0));
          // Only the first pair of texture coordinates is used.
          for (int k = 0; k < 2 * texCoords; k++) {
            float f = buf.getFloat();
            if (k < 2)
              uvs[2 * v + k] = f;
          }
        }
        // A 32-bit index count, then unsigned 16-bit indices; every three indices form one
        // triangle.
        int[] indices = new int[buf.getInt()];
        for (int i = 0; i < indices.length; i++)
          indices[i] = buf.getChar();
        IndexedTriangleArray triangles = new IndexedTriangleArray(vertexCount, format, indices.length);
        triangles.setCoordinates(0, coords);
        if ((format & GeometryArray.NORMALS) != 0)
          triangles.setNormals(0, normals);
        if (texCoords > 0)
          triangles.setTextureCoordinates(0, 0, uvs);
        triangles.setCoordinateIndices(0, indices);
        Section section = new Section();
        section.lod = lod;
        section.shader = shader;
        section.geometry = triangles;
        model.sections.add(section);
      }
    }
  }
}
