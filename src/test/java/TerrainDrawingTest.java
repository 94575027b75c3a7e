import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TerrainDrawingTest {
  static PSDLFile city;
  Terrain terrain = new Terrain();

  @BeforeClass
  public static void readCity() throws Exception {
    TemporaryFolder d = new TemporaryFolder();
    d.create();
    city = new PSDLFile(CityFiles.city().write(d.getRoot(), "c.psdl"));
  }

  BranchGroup draw(Block block) throws Exception {
    terrain.initialize(city.vertices, city.heights, city.textures, city.blocks, null);
    return terrain.createBlockObject(block);
  }

  static float[] coords(Node shape) {
    GeometryArray g = (GeometryArray)((Shape3D)shape).getGeometry();
    float[] c = new float[3 * g.getVertexCount()];
    g.getCoordinates(0, c);
    return c;
  }

  @Test
  public void drawsSidewalksFansAndRoofs() throws Exception {
    BranchGroup b0 = draw(city.blocks.blockAt(0));
    // 0x82 road with sidewalks: two sidewalks, two road halves; then the 0x08 sidewalk strip
    // (its first pair, (1,1), marks a cap and is not drawn), the 0xb1 fan, the 0xe3 roof, the
    // facade and the sliver.
    assertEquals(9, b0.numChildren());
    assertTrue(b0.getChild(0) instanceof SidewalkStrip);
    assertArrayEquals(new float[] {0, 0, 0, 2, 0, 0, 0, 0, 10, 2, 0, 10}, coords(b0.getChild(0)), 0);
    assertArrayEquals(new float[] {8, 0, 0, 10, 0, 0, 8, 0, 10, 10, 0, 10}, coords(b0.getChild(1)), 0);
    assertArrayEquals(new float[] {2, 0, 0, 0, 0, 0, 2, 0, 10, 0, 0, 10}, coords(b0.getChild(4)), 0);
    assertArrayEquals(new float[] {0, 0, 0, 10, 0, 0, 10, 0, 10}, coords(b0.getChild(5)), 0);
    assertArrayEquals(new float[] {0, 10, 0, 10, 10, 0, 10, 10, 10, 0, 10, 10}, coords(b0.getChild(6)), 0);

    // 0x40 divided road: the sidewalks are refs 0-1 and 4-5 of each 6.
    BranchGroup b1 = draw(city.blocks.blockAt(1));
    assertArrayEquals(new float[] {0, 0, 0, 2, 0, 0, 0, 0, 10, 2, 0, 10}, coords(b1.getChild(4)), 0);
    assertArrayEquals(new float[] {8, 0, 0, 10, 0, 0, 8, 0, 10, 10, 0, 10}, coords(b1.getChild(5)), 0);

    // Without the attributes, the perimeter is drawn as one fan.
    terrain.setRenderBlockAttributes(false);
    BranchGroup outline = draw(city.blocks.blockAt(0));
    assertEquals(1, outline.numChildren());
    assertArrayEquals(new float[] {0, 0, 0, 10, 0, 0, 10, 0, 10, 0, 0, 10}, coords(outline.getChild(0)), 0);
  }

  static Block block(int... words) throws Exception {
    Block b = new Block();
    b.attributes.read(new ByteArrayInputStream(new CityFiles().u16(words).out.toByteArray()), words.length);
    return b;
  }

  @Test
  public void tooFewReferencesFailTheBlock() throws Exception {
    String[] expected = {"A sidewalk strip requires at least two cross sections",
                         "A triangle fan requires at least three vertices"};
    Block[] blocks = {block(0x08, 1, 0, 1), block(0x30, 0, 0, 1)};
    for (int i = 0; i < blocks.length; i++) {
      try {
        draw(blocks[i]);
        fail("drawn: " + expected[i]);
      } catch (Exception e) {
        assertEquals(expected[i], e.getMessage());
      }
    }
  }
}
