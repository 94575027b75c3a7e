import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainWindowTest {
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Test
  public void opensACityShowsItsBlocksAndSavesTheSameBytes() throws Exception {
    File file = CityFiles.city().write(dir.getRoot(), "c.psdl");
    byte[] before = Files.readAllBytes(file.toPath());
    MainWindow window = new MainWindow();
    window.open(file);
    assertSame(window.city.textures, Config.getTextureList());
    assertEquals(2, window.terrain.psdl.numChildren());
    assertEquals("1", window.blockView.list.getModel().getElementAt(1));

    // A block's attributes, and the editor of the one selected, inside the attribute list
    window.blockView.list.setSelectedIndex(1);
    assertEquals(8, window.attributeView.list.getModel().getSize());
    window.attributeView.list.setSelectedIndex(1);
    assertSame(window.attributeView, window.attributeView.editor.getParent());
    // The refs selected in its vertex list are marked in the 3D view.
    VertexRefListView refs = (VertexRefListView)((javax.swing.JPanel)window.attributeView.editor).getComponent(5);
    refs.list.setSelectionInterval(0, 1);
    assertEquals(2, window.terrain.markers.numChildren());

    // In Lit mode the scene has a light, in Unlit mode none.
    window.lightingItems[Terrain.LIGHTING_LIT].doClick();
    assertTrue(window.light.isLive());
    window.lightingItems[Terrain.LIGHTING_UNLIT].doClick();
    assertEquals(false, window.light.isLive());

    Files.write(file.toPath(), new byte[0]);
    window.save();
    assertArrayEquals(before, Files.readAllBytes(file.toPath()));
    window.dispose();
  }

  @Test
  public void theOptionsFileSetsAndKeepsTheModesAndPaths() throws Exception {
    File options = new File(dir.getRoot(), "config.xml");
    Files.write(options.toPath(), ("<CONFIG><GEOMETRY_PATH>g</GEOMETRY_PATH><TEXTURE_PATH>t</TEXTURE_PATH>"
        + "<TERRAIN><DRAWING_MODE>Lines</DRAWING_MODE><COLOURING_MODE>Texture map</COLOURING_MODE>"
        + "<LIGHTING_MODE>Lit</LIGHTING_MODE><SHOW_BLOCK_INDICES>Yes</SHOW_BLOCK_INDICES>"
        + "<RENDER_INST>No</RENDER_INST></TERRAIN></CONFIG>").getBytes());
    Terrain terrain = new Terrain();
    Config.load(options, terrain);
    Config.save(options, terrain);
    Config.geometryPath = null;
    Config.texturePath = null;
    Terrain again = new Terrain();
    Config.load(options, again);
    assertEquals("g", Config.geometryPath);
    assertEquals("t", Config.texturePath);
    assertEquals(Terrain.DRAWING_LINE, again.getDrawingMode());
    assertEquals(Terrain.COLOURING_TEXTURE_MAP, again.getColouringMode());
    assertEquals(Terrain.LIGHTING_LIT, again.getLightingMode());
    assertTrue(again.getShowBlockIndices());
    assertTrue(again.getRenderBlockAttributes());
    assertEquals(false, again.getShowINST());
  }
}
