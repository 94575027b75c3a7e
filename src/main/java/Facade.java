/*
 * Builds a Java 3D shape for one vertical wall quad from an AttributeFacade. The first two vertex
 * refs give the bottom edge's x and z, and the heights h0 and h1, offset by an optional base
 * height, set the two edge heights. The first constructor colors the quad per vertex, darkened by
 * road number. The second maps a texture across it and may replace the appearance.
 */
import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;

public class Facade extends Shape3D {
  public Facade(VertexList vl, HeightList hl, HeightRef baseHeight,
		AttributeFacade attr, Appearance appr, boolean inverted, int roadnumber) throws Exception {
    vertices = vl;
    heights = hl;
    references = attr.getVertexRefs();
    if (baseHeight != null) {
      this.baseHeight = getHeight(baseHeight);
      // When not inverted the base is negated, so a height of 5 becomes -5; with no base height it
      // stays 0.
      this.baseHeight *= inverted ? 1 : -1;
    }
    Color3f color = new Color3f();
    // Needs coloring attributes on the appearance; the color is copied out, so the appearance
    // keeps its own color.
    appr.getColoringAttributes().getColor(color);
    // For non-negative roads this darkens by 0.01 to 0.05: road 7 gives 7 % 5 + 1 = 3, so each
    // channel drops by 0.03.
    color.x -= 0.01f*((roadnumber%5) + 1);
    color.y -= 0.01f*((roadnumber%5) + 1);
    color.z -= 0.01f*((roadnumber%5) + 1);

    Point3f pt0 = getPoint(0);
    Point3f pt1 = getPoint(1);
    // upper edge shares the x/z coordinates of the lower edge
    Point3f pt2 = new Point3f(pt0);
    Point3f pt3 = new Point3f(pt1);

    float y0 = this.baseHeight + getHeight(attr.h0);
    float y1 = this.baseHeight + getHeight(attr.h1);

    pt0.y = y0;
    pt1.y = y0;
    pt2.y = y1;
    pt3.y = y1;

    // Strip order 0,1,2,3 forms triangles 0-1-2 and 1-2-3, which together cover the quad.
    int[] strips = {4};
    TriangleStripArray plane =  new TriangleStripArray(4,
                                                       GeometryArray.COORDINATES | GeometryArray.COLOR_3,
                                                       strips);
    plane.setCoordinate(0,pt0);
    plane.setCoordinate(1,pt1);
    plane.setCoordinate(2,pt2);
    plane.setCoordinate(3,pt3);
    plane.setColor(0,color);
    plane.setColor(1,color);
    plane.setColor(2,color);
    plane.setColor(3,color);
    setGeometry(plane);
    setAppearance(appr);

  }

  public Facade(VertexList vl, HeightList hl, HeightRef baseHeight, AttributeFacade attr,
		Appearance appr, boolean inverted, TextureStore textures, TextureMapRef textureref) throws Exception {
    vertices = vl;
    heights = hl;
    references = attr.getVertexRefs();
    if (baseHeight != null) {
      this.baseHeight = getHeight(baseHeight);
      this.baseHeight *= inverted ? 1 : -1;
    }
    // A texture ref replaces the passed appearance with a white, filled, two-sided one carrying
    // that texture; without a ref the given appearance is used as is.
    if (textureref != null) {
      appr = new Appearance();
      PolygonAttributes pa = new PolygonAttributes();
      pa.setPolygonMode(PolygonAttributes.POLYGON_FILL);
      pa.setCullFace(PolygonAttributes.CULL_NONE);
      appr.setPolygonAttributes(pa);
      Material mat = new Material();
      mat.setDiffuseColor(new Color3f(1.0f, 1.0f, 1.0f));
      mat.setAmbientColor(new Color3f(1.0f, 1.0f, 1.0f));
      appr.setMaterial(mat);
      ColoringAttributes ca = new ColoringAttributes();
      ca.setColor(new Color3f(1.0f, 1.0f, 1.0f));
      appr.setColoringAttributes(ca);
      appr.setTexture(textures.getTexture(textureref));
    }
    setAppearance(appr);

    Point3f pt0 = getPoint(0);
    Point3f pt1 = getPoint(1);
    // upper edge shares the x/z coordinates of the lower edge
    Point3f pt2 = new Point3f(pt0);
    Point3f pt3 = new Point3f(pt1);

    float y0 = this.baseHeight + getHeight(attr.h0);
    float y1 = this.baseHeight + getHeight(attr.h1);

    if (!inverted) {
      pt0.y = y0;
      pt1.y = y0;
      pt2.y = y1;
      pt3.y = y1;
    } else {
      pt0.y = y1;
      pt1.y = y1;
      pt2.y = y0;
      pt3.y = y0;
    }

    int[] strips = {4};
    TriangleStripArray plane =  new TriangleStripArray(4,
      						       GeometryArray.COORDINATES |
  						       GeometryArray.TEXTURE_COORDINATE_2,
                                                       strips);
    plane.setCoordinate(0,pt0);
    plane.setCoordinate(1,pt1);
    plane.setCoordinate(2,pt2);
    plane.setCoordinate(3,pt3);
    // Texture coordinates run to xRepeat along the edge and to yRepeat up the wall, so values
    // above 1 tile the texture when it wraps.
    TexCoord2f texcoord = new TexCoord2f(0.0f,0.0f);
    plane.setTextureCoordinate(0,0,texcoord);
    texcoord.set(attr.xRepeat,0.0f);
    plane.setTextureCoordinate(0,1,texcoord);
    texcoord.set(0.0f,attr.yRepeat);
    plane.setTextureCoordinate(0,2,texcoord);
    texcoord.set(attr.xRepeat,attr.yRepeat);
    plane.setTextureCoordinate(0,3,texcoord);
    setGeometry(plane);
  }

  protected Point3f getPoint(int idx) {
    VertexRef ref = references.referenceAt(idx);
    // Resolves a ref position to its index in the vertex list; only positions 0 and 1 are used.
    return vertices.vertexAt(ref.getIndex()).toPoint3f();
  }

  protected float getHeight(HeightRef ref) {
    return heights.heightAt(ref.getIndex()).getHeight();
  }

  protected VertexList vertices;
  protected VertexRefList references;
  protected HeightList heights;
  /**
   * Stays 0 when no base height ref is given.
   */
  protected float baseHeight = 0.0f;
}
