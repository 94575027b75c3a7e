import java.nio.ByteBuffer;

import javax.vecmath.Point3f;

/**
 * A point of the city; y is up.
 */
public class Vertex3D {
  public float x;
  public float y;
  public float z;

  public Vertex3D(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**
   * Reads three little-endian floats.
   */
  public static Vertex3D read(ByteBuffer buf) {
    // Java evaluates arguments left to right, so x, y and z are read in file order.
    return new Vertex3D(buf.getFloat(), buf.getFloat(), buf.getFloat());
  }

  public Point3f toPoint3f() {
    return new Point3f(x, y, z);
  }
}
