/*
 * Builds a single Java 3D triangle strip from a run of cross sections, each described by a fixed
 * number of vertex references. The constructor reads the references with getPoint, which resolves
 * each reference through the vertex list. It turns each cross section into one top and one bottom
 * vertex and stores the pair in the strip, in the order the cross sections appear. When a texture
 * reference is given, it also builds its own appearance and steps a texture coordinate by the
 * distance between successive top vertices.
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

public class TriangleStrip extends Shape3D {

    /**
     * The type picks how many references make up one cross section (2, 4 or 6) and which of them
     * become the top and bottom vertices.
     */
    static final public int STANDALONE   = 0;
    static final public int ROAD         = 1;
    static final public int DIVIDEDROAD  = 2;

    /**
     * Both lists are kept for getPoint, which maps a reference position to its vertex.
     */
    protected VertexList vertices;
    protected VertexRefList references;

    public TriangleStrip(int type, VertexList vertices, 
            VertexRefList references, boolean inOut,
            TextureStore textureStore, TextureMapRef textureRef,
            boolean vertical, Appearance appearance) throws Exception {
        super();

        this.vertices = vertices;
        this.references = references;

        TriangleStripArray triStripArray;
        TexCoord2f topTexCoord = null;
        TexCoord2f bottomTexCoord = null;
        Point3f lastTopCoord = null;
        Point3f topCoord = null;
        Point3f bottomCoord = null;
        int stride = 2;
        int firstIndex = 0;
        // An offset of -1 is a flag: the top vertex is then the midpoint of references n and n+1
        // instead of a single reference.
        int primaryOffset = 0;
        int secondaryOffset = 0;
        float textureWidth = 1.0f;

        // Example: DIVIDEDROAD with inOut false starts at reference 3, so each six-reference
        // section gives top n and bottom n+1, i.e. 3/4, 9/10, and so on.
        switch (type) { // set indices and offsets
            case STANDALONE:
                stride = 2;
                firstIndex = 0;
                if (inOut) {
                    primaryOffset = 1;
                    secondaryOffset = 0;
                } else {
                    primaryOffset = 0;
                    secondaryOffset = 1;
                }
                break;
            case ROAD:
                stride = 4;
                firstIndex = 1;
                primaryOffset = -1;
                if (inOut) {
                    secondaryOffset = 0;
                } else {
                    secondaryOffset = 1;
                }
                break;
            case DIVIDEDROAD:
                stride = 6;
                if (inOut) {
                    firstIndex = 1;
                    primaryOffset = 1;
                    secondaryOffset = 0;
                } else {
                    firstIndex = 3;
                    primaryOffset = 0;
                    secondaryOffset = 1;
                }
                break;
        }

        int refcount = references.size();
        // Integer division drops leftover references, so seven STANDALONE references still give
        // three sections and reference 6 is never read.
        int count = refcount / stride; // num of XSects
        if (count < 2)
            throw new Exception(
                    "A triangle strip requires at least " +
                    "two cross sections");
        // One strip holds every section, with two vertices for each.
        int[] stripcounts = { count * 2 };

        if (textureRef == null)
            triStripArray = new TriangleStripArray(
                    count * 2, // two vertices for each XSect
                    GeometryArray.COORDINATES,
                    stripcounts);
        else {
            // With a texture, the appearance argument is replaced by this white, two-sided filled
            // one.
            appearance = new Appearance();
            PolygonAttributes pa = new PolygonAttributes();
            pa.setPolygonMode( PolygonAttributes.POLYGON_FILL );
            pa.setCullFace( PolygonAttributes.CULL_NONE );
            appearance.setPolygonAttributes( pa );
            Material material = new Material();
            material.setDiffuseColor(new Color3f(1.0f, 1.0f, 1.0f));
            material.setAmbientColor(new Color3f(1.0f, 1.0f, 1.0f));
            appearance.setMaterial(material);
            ColoringAttributes ca = new ColoringAttributes();
            ca.setColor(new Color3f(1.0f, 1.0f, 1.0f));
            appearance.setColoringAttributes(ca);
            
            appearance.setTexture( textureStore.getTexture( textureRef ));
            if (vertical) {
                topTexCoord = new TexCoord2f(0.0f, 1.0f);
                bottomTexCoord = new TexCoord2f(1.0f, 1.0f);
            } else {
                topTexCoord = new TexCoord2f(1.0f, 0.0f);
                bottomTexCoord = new TexCoord2f(1.0f, 1.0f);
            }
            // The previous top vertex is seeded with the first section's top reference, so the
            // first distance step is measured from it.
            lastTopCoord = getPoint(firstIndex + primaryOffset );

            triStripArray = new TriangleStripArray(
                    count * 2,
                    GeometryArray.COORDINATES |
                    GeometryArray.TEXTURE_COORDINATE_2,
                    stripcounts);
        }


        int counter = 0;

        // For ROAD with 12 references, n takes the values 1, 5 and 9, and each top vertex is the
        // midpoint of references n and n+1.
        for (int n = firstIndex; n < count * stride; n += stride) {
            bottomCoord = getPoint(n + secondaryOffset);
            if (primaryOffset == -1) {
                // road centre line: midpoint of the two middle vertices
                Point3f p1 = getPoint(n);
                Point3f p2 = getPoint(n + 1);
                topCoord = new Point3f();
                topCoord.x = (p1.x + p2.x) / 2.0f;
                topCoord.y = (p1.y + p2.y) / 2.0f;
                topCoord.z = (p1.z + p2.z) / 2.0f;
            } else {
                topCoord = getPoint(n + primaryOffset);
            }

            if (textureRef != null) {
                // advance the texture coordinate by the distance travelled
                textureWidth = Math.abs(topCoord.distance(lastTopCoord ));
              
                
                if (vertical) {
                    topTexCoord.y -= textureWidth;
                    bottomTexCoord.y = topTexCoord.y;
                } else {
                    topTexCoord.x -= textureWidth;
                    bottomTexCoord.x = topTexCoord.x;
                }
                // Distance is measured between successive top vertices after the first step.
                lastTopCoord = topCoord;

                
                triStripArray.setTextureCoordinate(0, counter, topTexCoord);
                triStripArray.setTextureCoordinate(0, counter + 1,
                        bottomTexCoord);
            }
            // The counter always points at the top slot of the current pair, so vertices alternate
            // top, bottom across the strip.
            triStripArray.setCoordinate(counter, topCoord);
            triStripArray.setCoordinate(counter + 1, bottomCoord);
            counter += 2;
        }

        setGeometry(triStripArray);
        this.setAppearance(appearance);
    }
    
    /**
     * The reference at position i gives an index into the vertex list, and that vertex is returned
     * as a Point3f.
     */
    protected Point3f getPoint(int i) {
        VertexRef vr = references.referenceAt(i);
        Vertex3D v = vertices.vertexAt(vr.getIndex());
        return v.toPoint3f();
    }
}
