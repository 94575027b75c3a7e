/*
 * Builds a Java 3D triangle fan shape from vertex refs into a city vertex list, the first ref
 * being the pivot. Three shorter constructors forward to the full one, passing null for the height
 * part, the texture part or both. The full constructor optionally flattens every point to one
 * stored height and optionally textures the fan from world x and z.
 */
import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleFanArray;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;

/**
 * Triangle fan over the referenced vertices, listed around a pivot.
 */
public class TriangleFan extends Shape3D {

    public TriangleFan(VertexList vertices, VertexRefList references,
            Appearance appearance) throws Exception {
        this(vertices, references, null, null, null, null, appearance);
    }

    public TriangleFan(VertexList vertices, VertexRefList references,
            TextureStore textureStore, TextureMapRef textureRef,
            Appearance appearance) throws Exception {
        this(vertices, references, null, null, textureStore, textureRef, appearance);
    }

    public TriangleFan(VertexList vertices, VertexRefList references,
            HeightList heights, HeightRef height,
            Appearance appearance) throws Exception {
        this(vertices, references, heights, height, null, null, appearance);
    }

    /**
     * With a height ref every point lies at that height (roofs); with a texture ref the texture
     * replaces the appearance, its coordinates taken from the points' x and z.
     */
    public TriangleFan(VertexList vertices, VertexRefList references,
            HeightList heights, HeightRef height,
            TextureStore textureStore, TextureMapRef textureRef,
            Appearance appearance) throws Exception {
        super();

        int count = references.size();
        // A fan of n points gives n - 2 triangles around the pivot, so 5 refs make 3 triangles.
        if (count < 3)
            throw new Exception(
                    "A triangle fan requires at least " +
                    "three vertices");
        // One fan covers all count vertices.
        int[] stripcounts = { count };

        int format = GeometryArray.COORDINATES;
        if (textureRef != null) {
            // A texture ref needs a non-null textureStore, and the appearance passed in is then
            // discarded.
            appearance = textureStore.getAppearance(textureRef);
            format |= GeometryArray.TEXTURE_COORDINATE_2;
        }
        TriangleFanArray triFanArray = new TriangleFanArray(count, format, stripcounts);

        for (int i = 0; i < count; i++) {
            VertexRef vr = references.referenceAt(i);
            // toPoint3f returns a new point, so setting its y leaves the shared vertex list
            // unchanged.
            Point3f p = vertices.vertexAt(vr.getIndex()).toPoint3f();
            if (height != null)
                p.y = heights.heightAt(height.getIndex()).getHeight();
            if (textureRef != null)
                triFanArray.setTextureCoordinate(0, i, new TexCoord2f(p.x, p.z));
            triFanArray.setCoordinate(i, p);
        }

        setGeometry(triFanArray);
        this.setAppearance(appearance);
    }
}
