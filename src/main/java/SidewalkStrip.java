import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;

/**
 * Sidewalk along the cross sections of a road: a strip of (inner, outer) pairs.
 */
public class SidewalkStrip extends Shape3D {

    protected VertexList vertices;
    protected VertexRefList references;

    public SidewalkStrip(int type, boolean inOut, VertexList vertices,
            VertexRefList references, TextureStore textureStore,
            TextureMapRef borderRef, Appearance appearance) throws Exception {
        // The pair of each cross section: refs 0-1 of a standalone strip, refs 0-1 or 2-3 of a
        // road's 4, refs 0-1 or 4-5 of a divided road's 6; inOut picks the first pair.
        super();

        this.vertices = vertices;
        this.references = references;

        // These defaults cover standalone strips and any type the switch does not name.
        int stride = 2;
        int firstIndex = 0;
        switch (type) {
            case TriangleStrip.ROAD:
                stride = 4;
                firstIndex = inOut ? 0 : 2;
                break;
            case TriangleStrip.DIVIDEDROAD:
                stride = 6;
                firstIndex = inOut ? 0 : 4;
                break;
        }

        // Leftover refs short of a full stride are ignored; for example, 14 refs of a road give 3
        // sections.
        int count = references.size() / stride; // num of XSects
        // A standalone strip's first pair (0,0) or (1,1) marks a start or end cap, not vertices.
        if (type == TriangleStrip.STANDALONE && count > 0
                && references.referenceAt(0).getIndex() == references.referenceAt(1).getIndex()
                && references.referenceAt(0).getIndex() <= 1) {
            // The strip starts at the second pair, so the cap pair is never drawn.
            firstIndex = 2;
            count--;
        }
        // At least two pairs are needed to form a single quad.
        if (count < 2)
            throw new Exception(
                    "A sidewalk strip requires at least " +
                    "two cross sections");
        // This is one strip with two vertices per cross section.
        int[] stripcounts = { count * 2 };

        int format = GeometryArray.COORDINATES;
        if (borderRef != null) {
            // The border texture replaces the passed-in appearance.
            appearance = textureStore.getAppearance(borderRef);
            format |= GeometryArray.TEXTURE_COORDINATE_2;
        }
        TriangleStripArray triStripArray = new TriangleStripArray(
                count * 2, format, stripcounts);

        // The texture runs along the strip by the distance travelled, across it from 0 to 1.
        float distance = 0.0f;
        Point3f last = null;
        for (int i = 0; i < count; i++) {
            int n = firstIndex + i * stride;
            Point3f inner = getPoint(n);
            Point3f outer = getPoint(n + 1);
            if (borderRef != null) {
                // Only the inner edge's length moves u. For example, inner points 3 apart give u
                // of 0 and then 3.
                if (last != null)
                    distance += inner.distance(last);
                last = inner;
                triStripArray.setTextureCoordinate(0, 2 * i, new TexCoord2f(distance, 0.0f));
                triStripArray.setTextureCoordinate(0, 2 * i + 1, new TexCoord2f(distance, 1.0f));
            }
            triStripArray.setCoordinate(2 * i, inner);
            triStripArray.setCoordinate(2 * i + 1, outer);
        }

        setGeometry(triStripArray);
        this.setAppearance(appearance);
    }

    /**
     * i indexes the references, not the vertex list.
     */
    protected Point3f getPoint(int i) {
        VertexRef vr = references.referenceAt(i);
        Vertex3D v = vertices.vertexAt(vr.getIndex());
        return v.toPoint3f();
    }
}
