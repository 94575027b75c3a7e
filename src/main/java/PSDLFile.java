import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A city's PSDL file: vertices, heights, texture names and blocks. The bytes after the blocks are
 * kept as read and written back unchanged.
 */
public class PSDLFile {
  /**
   * "PSD0" read as a little-endian u32.
   */
  static final int MAGIC = 0x30445350;

  /**
   * The version is kept and written back as read.
   */
  int version;
  VertexList vertices = new VertexList();
  HeightList heights = new HeightList();
  TextureList textures = new TextureList();
  BlockList blocks = new BlockList();
  /**
   * This value is kept as read and written back unchanged.
   */
  int extra;
  byte[] rest;

  public PSDLFile(File file) throws IOException {
    byte[] bytes = Files.readAllBytes(file.toPath());
    ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    if (buf.getInt() != MAGIC)
      throw new IOException(file + " is not a PSDL file");
    version = buf.getInt();
    for (int n = buf.getInt(); n > 0; n--)
      vertices.add(Vertex3D.read(buf));
    for (int n = buf.getInt(); n > 0; n--)
      heights.add(new Height(buf.getFloat()));
    // The texture count is one more than the names stored.
    for (int n = buf.getInt() - 1; n > 0; n--)
      textures.add(readString(buf));
    // Room 0 is a dummy without a record.
    int rooms = buf.getInt();
    extra = buf.getInt();
    // Records start at room 1; the count still includes the dummy room.
    for (int i = 1; i < rooms; i++) {
      Block block = new Block();
      int perimeterCount = buf.getInt();
      // The size counts 16-bit words, so the attributes span 2 * size bytes.
      int size = buf.getInt();
      for (int n = 0; n < perimeterCount; n++)
        block.perimeter.add(new PerimeterVertex(buf.getChar(), buf.getChar()));
      // Attributes are parsed from their own stream over exactly that window. The main buffer then
      // advances by the stated size, whatever was parsed.
      block.attributes.read(new ByteArrayInputStream(bytes, buf.position(), 2 * size), size);
      buf.position(buf.position() + 2 * size);
      for (int n = 0; n < block.attributes.size(); n++) {
        // Texture refs are read without a list and are bound to the city's textures here.
        if (block.attributes.attributeAt(n) instanceof TextureAttribute)
          ((TextureAttribute)block.attributes.attributeAt(n)).ref.setList(textures);
      }
      blocks.add(block);
    }
    rest = Arrays.copyOfRange(bytes, buf.position(), bytes.length);
  }

  /**
   * Writes the whole city; the file is left as it was when an attribute can't be written.
   */
  public void write(File file) throws IOException, PSDLWriteException {
    // The whole file is built in memory. It is written only once every part has been encoded, so
    // an exception leaves the file unchanged.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    writeInt(out, MAGIC);
    writeInt(out, version);
    writeInt(out, vertices.size());
    for (int i = 0; i < vertices.size(); i++) {
      Vertex3D v = vertices.vertexAt(i);
      writeFloat(out, v.x);
      writeFloat(out, v.y);
      writeFloat(out, v.z);
    }
    writeInt(out, heights.size());
    for (int i = 0; i < heights.size(); i++)
      writeFloat(out, heights.heightAt(i).getHeight());
    // This mirrors read: the stored count is one more than the names.
    writeInt(out, textures.size() + 1);
    for (int i = 0; i < textures.size(); i++) {
      byte[] name = ((String)textures.elementAt(i)).getBytes(StandardCharsets.ISO_8859_1);
      // The length byte counts the NUL. An empty name is written as the single byte 0.
      out.write(name.length == 0 ? 0 : name.length + 1);
      out.write(name);
      if (name.length != 0)
        out.write(0);
    }
    // Plus one for the dummy room 0.
    writeInt(out, blocks.size() + 1);
    writeInt(out, extra);
    for (int i = 0; i < blocks.size(); i++) {
      Block block = blocks.blockAt(i);
      writeInt(out, block.perimeter.size());
      // The length is in 16-bit words, which matches how read uses size.
      writeInt(out, (int)block.attributes.getLength());
      for (int n = 0; n < block.perimeter.size(); n++) {
        PerimeterVertex pv = block.perimeter.perimeterAt(n);
        UShort.write((char)pv.getIndex(), out);
        UShort.write(pv.neighbour, out);
      }
      block.attributes.write(out);
    }
    out.write(rest);
    Files.write(file.toPath(), bytes.toByteArray());
  }

  /**
   * A length byte that counts the terminating NUL, the characters, the NUL; length 0 is an empty
   * string of that single byte.
   */
  static String readString(ByteBuffer buf) {
    // The length byte is read unsigned, from 0 to 255.
    int len = buf.get() & 0xff;
    if (len == 0)
      return "";
    byte[] b = new byte[len];
    buf.get(b);
    // The trailing NUL is dropped.
    return new String(b, 0, len - 1, StandardCharsets.ISO_8859_1);
  }

  static void writeInt(DataOutputStream out, int v) throws IOException {
    // DataOutputStream writes big-endian, so the bytes are reversed to give the file's
    // little-endian order.
    out.writeInt(Integer.reverseBytes(v));
  }

  static void writeFloat(DataOutputStream out, float f) throws IOException {
    // Raw bits keep every float, NaN included, exactly as stored.
    writeInt(out, Float.floatToRawIntBits(f));
  }
}
