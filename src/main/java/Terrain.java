import java.awt.Font;
import java.util.Hashtable;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Font3D;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Locale;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.VirtualUniverse;
import javax.swing.JOptionPane;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The graphical map terrain object.
 */
public class Terrain extends VirtualUniverse implements VertexSelectionListener {
	/**
	 * The drawing mode.
	 */
	protected int drawingMode = DRAWING_FILL;
	
	/**
	 * The lighting mode.
	 */
	protected int lightingMode = LIGHTING_UNLIT;
	
	/**
	 * The colouring mode.
	 */
	protected int colouringMode = COLOURING_RANDOM;
	
	/**
	 * Indicates whether to show the block indices.
	 */
	protected boolean showBlockIndices = false;
	
	/**
	 * Indicates whether to show the INST.
	 */
	protected boolean showINST = true;
	
	/**
	 * Indicates whether to render block attributes.
	 */
	protected boolean renderBlockAttributes = true;
	
	/**
	 * The vertices.
	 */
	protected VertexList vertices;
	
	/**
	 * The heights.
	 */
	protected HeightList heights;
	
	/**
	 * The textures.
	 */
	protected TextureList textures;
	
	/**
	 * The blocks.
	 */
	protected BlockList blocks;
	
	/**
	 * A progress monitor.
	 */
	protected ProgressWindow monitor;
	
	/**
	 * The locale.
	 */
	protected Locale locale;
	
	/**
	 * The group for PSDL.
	 */
	protected BranchGroup psdl = new BranchGroup();
	
	/**
	 * The group for INST.
	 */
	protected BranchGroup inst = new BranchGroup();
	
	/**
	 * The group for block labels.
	 */
	protected BranchGroup blockLabels = new BranchGroup();
	
	/**
	 * The group for markers.
	 */
	protected BranchGroup markers;
	
	/**
	 * The group for display the map outline.
	 */
	protected BranchGroup level;
	
	/**
	 * The group for edges.
	 */
	protected BranchGroup edges;
	
	/**
	 * The group for the view.
	 */
	protected BranchGroup view = new BranchGroup();
	
	/**
	 * The texture store.
	 */
	protected TextureStore textureStore = new TextureStore();
	
	/**
	 * The PKG store.
	 */
	protected PKGStore pkgStore = new PKGStore();
	
	/**
	 * The font used for text rendering.
	 */
	protected Font3D font;
	
	/**
	 * The terrain lines drawing mode.
	 */
	public static final int DRAWING_LINE = 0;
	
	/**
	 * The terrain fill drawing mode.
	 */
	public static final int DRAWING_FILL = 1;
	
	/**
	 * The unlit lighting mode.
	 */
	public static final int LIGHTING_UNLIT = 0;
	
	/**
	 * The lit lighting mode.
	 */
	public static final int LIGHTING_LIT = 1;
	
	/**
	 * The grey scale indexed colouring mode.
	 */
	public static final int COLOURING_GREY = 0;
	
	/**
	 * The random colouring mode.
	 */
	public static final int COLOURING_RANDOM = 1;
	
	/**
	 * The texture index colouring mode.
	 */
	public static final int COLOURING_TEXTURE_INDEX = 2;
	
	/**
	 * The texture colouring mode.
	 */
	public static final int COLOURING_TEXTURE_MAP = 3;
	
	/**
	 * Class constructor.
	 */
	public Terrain() {
		// Initialize the font
		Hashtable fontAttributes = new Hashtable();
		// The text labels use a 3D font built from the default font lookup.
		this.font = new Font3D(Font.getFont(fontAttributes), null);
		
		// Initialize the locale object
		this.locale = new Locale(this);
		
		// Add the PSDL object
		this.psdl.setCapability(BranchGroup.ALLOW_DETACH);
		this.locale.addBranchGraph(this.psdl);
		// Add the INST object
		this.inst.setCapability(BranchGroup.ALLOW_DETACH);
		this.locale.addBranchGraph(this.inst);
		// Add the block labels object
		this.blockLabels.setCapability(BranchGroup.ALLOW_DETACH);
		this.locale.addBranchGraph(this.blockLabels);
		
		// Add the view object
		this.view.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		this.view.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		this.view.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		this.locale.addBranchGraph(this.view);
	}
	
	/**
	 * Initializes parameters for rendering. Internal function.
	 * @param v			the vertices used for the terrain
	 * @param h			the heights associated to the vertices
	 * @param t			the textures used for the terrain
	 * @param b			the list of blocks
	 * @param monitor	a progress monitor, or null
	 */
	protected void initialize(VertexList v, HeightList h, TextureList t, BlockList b, ProgressWindow monitor) {
		this.vertices = v;
		this.heights  = h;
		this.textures = t;
		this.blocks   = b;
		
		this.monitor = monitor;
	}
	
	/**
	 * Initializes the terrain properties and creates the terrain from the map data.
	 * @param v			the vertices used for the terrain
	 * @param h			the heights associated to the vertices
	 * @param t			the textures used for the terrain
	 * @param b			the list of blocks
	 * @param monitor	a progress monitor, or null
	 */
	public void createTerrain(VertexList v, HeightList h, TextureList t, BlockList b, ProgressWindow monitor) {
		// Storing the data first lets redraw and the render methods work from the same fields
		// later.
		initialize(v, h, t, b, monitor);
		
		// Update the PSDL information
		renderPSDL();
		// Update the INST information
		renderINST();
		// Update the block labels
		renderBlockLabels();
	}
	
	/**
	 * Initializes the terrain properties and renders the PSDL from the map data.
	 * @param v			the vertices used for the terrain
	 * @param h			the heights associated to the vertices
	 * @param t			the textures used for the terrain
	 * @param b			the list of blocks
	 * @param monitor	a progress monitor, or null
	 */
	public void renderPSDL(VertexList v, HeightList h, TextureList t, BlockList b, ProgressWindow monitor) {
		initialize(v, h, t, b, monitor);
		
		// Update the PSDL information
		renderPSDL();
	}
	
	/**
	 * Renders the PSDL from the map data.
	 */
	protected void renderPSDL() {
		// Detach the PSDL scene graph
		this.locale.removeBranchGraph(this.psdl);
		this.psdl = new BranchGroup();
		this.psdl.setCapability(BranchGroup.ALLOW_DETACH);
		
		// Check whether there is any map data
		if (this.blocks == null) {
			// There is no map data, exit the method
			return;
		}
		
		// Render the PSDL
		if (this.monitor != null) {
			this.monitor.setMinimum(0);
			this.monitor.setMaximum(this.blocks.size());
			this.monitor.setNote("Rendering PSDL");
		}
		
		// Retrieve references for each PSDL element and add it to the PSDL scene graph
		for (int i = 0; i < this.blocks.size(); i++) {
			// Update the progress monitor
			if (this.monitor != null) {
				// Update the progress monitor
				this.monitor.setProgress(i);
			}
			
			// A failing block is reported with its index in hexadecimal and then skipped, so one
			// bad block does not stop the rest from rendering.
			try {
				Block block = this.blocks.blockAt(i);
				this.psdl.addChild(createBlockObject(block));
			}
			catch (Exception e) {
				// There was an exception, notify the user and ignore the block
				JOptionPane.showMessageDialog(
						Config.mainWindow,
						e + " at block " + Integer.toHexString(i)
					);
			}
		}
		
		// Compile the PSDL object
		this.psdl.compile();
		
		// Attach the PSDL object
		this.locale.addBranchGraph(this.psdl);
	}
	
	/**
	 * Initializes the terrain properties and renders the block labels from the map data.
	 * @param v			the vertices used for the terrain
	 * @param h			the heights associated to the vertices
	 * @param t			the textures used for the terrain
	 * @param b			the list of blocks
	 * @param monitor	a progress monitor, or null
	 */
	public void renderBlockLabels(VertexList v, HeightList h, TextureList t, BlockList b, ProgressWindow monitor) {
		initialize(v, h, t, b, monitor);
		
		// Update the block labels
		renderBlockLabels();
	}
	
	/**
	 * Renders the block labels from the map data.
	 */
	protected void renderBlockLabels() {
		// Detach the block label scene graph
		this.locale.removeBranchGraph(this.blockLabels);
		this.blockLabels = new BranchGroup();
		this.blockLabels.setCapability(BranchGroup.ALLOW_DETACH);
		
		// Check whether the labels are shown and there is any map data
		if (!this.showBlockIndices || this.blocks == null) {
			// Nothing to show, exit the method
			return;
		}
		
		// Render the block labels
		if (this.monitor != null) {
			this.monitor.setMinimum(0);
			this.monitor.setMaximum(this.blocks.size());
			this.monitor.setNote("Rendering block labels");
		}
		
		// Create a label for each block and add it to the block label scene graph
		for (int i = 0; i < this.blocks.size(); i++) {
			// Update the progress monitor
			if (this.monitor != null) {
				// Update the progress monitor
				this.monitor.setProgress(i);
			}
			
			try {
				Block block = this.blocks.blockAt(i);
				this.blockLabels.addChild(createBlockIDLabel(block, i));
			}
			catch (Exception e) {
				// There was an exception, notify the user and ignore the block
				JOptionPane.showMessageDialog(
						Config.mainWindow,
						e + " at block " + Integer.toHexString(i)
					);
			}
		}
		
		// Compile the block label object
		this.blockLabels.compile();
		
		// Attach the block label object
		this.locale.addBranchGraph(this.blockLabels);
	}
	
	/**
	 * Initializes the terrain properties and renders the INST from the map data.
	 * @param v			the vertices used for the terrain
	 * @param h			the heights associated to the vertices
	 * @param t			the textures used for the terrain
	 * @param b			the list of blocks
	 * @param monitor	a progress monitor, or null
	 */
	public void renderINST(VertexList v, HeightList h, TextureList t, BlockList b, ProgressWindow monitor) {
		initialize(v, h, t, b, monitor);
		
		// Update the INST information
		renderINST();
	}
	
	/**
	 * Renders the INST from the map data.
	 */
	protected void renderINST() {
		// Detach the INST scene graph
		this.locale.removeBranchGraph(this.inst);
		this.inst = new BranchGroup();
		this.inst.setCapability(BranchGroup.ALLOW_DETACH);
		
		// Check whether the INST is shown and there is any map data
		if (!this.showINST || this.blocks == null) {
			// Nothing to show, exit the method
			return;
		}
		
		// Render the INST
		if (this.monitor != null) {
			this.monitor.setMinimum(0);
			this.monitor.setMaximum(this.blocks.size());
			this.monitor.setNote("Rendering INST");
		}
		
		// Retrieve the INST of each block and add it to the INST scene graph
		for (int i = 0; i < this.blocks.size(); i++) {
			// Update the progress monitor
			if (this.monitor != null) {
				// Update the progress monitor
				this.monitor.setProgress(i);
			}
			
			try {
				Block block = this.blocks.blockAt(i);
				this.inst.addChild(createBlockINST(block));
			}
			catch (Exception e) {
				// There was an exception, notify the user and ignore the block
				JOptionPane.showMessageDialog(
						Config.mainWindow,
						e + " at block " + Integer.toHexString(i)
					);
			}
		}
		
		// Compile the INST object
		this.inst.compile();
		
		// Attach the INST object
		this.locale.addBranchGraph(this.inst);
	}
	
	/**
	 * Renders the map outline, using the boundary vertices of the map.
	 * @param borderVertices	the boundary vertices of the map
	 * @param mapLevel			the level of the map
	 */
	protected void renderLevel(VertexList borderVertices, float mapLevel) {
		// Detach the map level scene graph
		if (this.level != null)
			this.locale.removeBranchGraph(this.level);
		this.level = new BranchGroup();
		this.level.setCapability(BranchGroup.ALLOW_DETACH);
		// Children may be added and removed later because renderEdges attaches and swaps its edge
		// group under this live group.
		this.level.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		this.level.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		
		// Find the map boundaries
		float minX = Float.MAX_VALUE;
		float minZ = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE;
		float maxZ = -Float.MAX_VALUE;
		
		for (int i = 0; i < borderVertices.size(); i++) {
			Vertex3D v = borderVertices.vertexAt(i);
			
			if (v.x < minX)
				minX = v.x;
			if (v.x > maxX)
				maxX = v.x;
			if (v.z < minZ)
				minZ = v.z;
			if (v.z > maxZ)
				maxZ = v.z;
		}
		
		// Create the outer boundary of the map level
		QuadArray geometry = new QuadArray(4, QuadArray.COORDINATES);
		// The four corners go around the bounding rectangle in order at the given level height,
		// producing one flat quad covering the map's X/Z extent.
		geometry.setCoordinate(0, new Point3f(minX, mapLevel, minZ));
		geometry.setCoordinate(1, new Point3f(minX, mapLevel, maxZ));
		geometry.setCoordinate(2, new Point3f(maxX, mapLevel, maxZ));
		geometry.setCoordinate(3, new Point3f(maxX, mapLevel, minZ));
		Shape3D polys = new Shape3D(geometry);
		
		// Set the map level drawing mode
		Appearance appearance = new Appearance();
		PolygonAttributes polyAttrs = new PolygonAttributes();
		polyAttrs.setPolygonMode(PolygonAttributes.POLYGON_FILL);
		polyAttrs.setCullFace(PolygonAttributes.CULL_NONE);
		appearance.setPolygonAttributes(polyAttrs);
		
		// Set the material properties
		Material material = new Material();
		material.setDiffuseColor(new Color3f(1, 1, 1));
		material.setAmbientColor(new Color3f(1, 1, 1));
		appearance.setMaterial(material);
		
		// Set the colouring attributes to light blue
		ColoringAttributes colouringAttrs = new ColoringAttributes();
		colouringAttrs.setColor(new Color3f(0.3f, 0.7f, 1.0f));
		appearance.setColoringAttributes(colouringAttrs);
		
		// Apply the appearance
		polys.setAppearance(appearance);
		
		// Add the outer boundary shape
		this.level.addChild(polys);
		
		// Compile the map level object
		this.level.compile();
		
		// Attach the map level object
		this.locale.addBranchGraph(this.level);
	}
	
	/**
	 * This requires renderLevel to have run first, since the edges are added under the level
	 * group. Any previous edge group is replaced rather than stacked.
	 */
	public void renderEdges(LineArray edgeLines) {
		if (this.edges != null)
			this.level.removeChild(this.edges);
		this.edges = new BranchGroup();
		// ALLOW_DETACH lets this edge group be removed from the live level group on the next call.
		this.edges.setCapability(BranchGroup.ALLOW_DETACH);
		
		// Create the edge mesh
		Shape3D edgeShape = new Shape3D(edgeLines);
		
		// Set the edge drawing mode
		Appearance appearance = new Appearance();
		LineAttributes lineAttrs = new LineAttributes();
		lineAttrs.setLineWidth(5);
		lineAttrs.setLineAntialiasingEnable(true);
		appearance.setLineAttributes(lineAttrs);
		PolygonAttributes polyAttrs = new PolygonAttributes();
		polyAttrs.setPolygonMode(PolygonAttributes.POLYGON_LINE);
		polyAttrs.setCullFace(PolygonAttributes.CULL_NONE);
		appearance.setPolygonAttributes(polyAttrs);
		
		// Set the material properties
		Material material = new Material();
		material.setDiffuseColor(new Color3f(1, 1, 1));
		material.setAmbientColor(new Color3f(1, 1, 1));
		appearance.setMaterial(material);
		
		// Set the colouring attributes to red
		ColoringAttributes colouringAttrs = new ColoringAttributes();
		colouringAttrs.setColor(new Color3f(1.0f, 0.0f, 0.0f));
		appearance.setColoringAttributes(colouringAttrs);
		
		// Apply the appearance
		edgeShape.setAppearance(appearance);
		
		// Add the edges
		this.edges.addChild(edgeShape);
		this.level.addChild(this.edges);
	}
	
	/**
	 * Creates a triangle fan branch group object for an ATTR block.
	 * @param b		the block
	 * @return		a branch group which is or includes a <code>TriangleFan</code> object
	 * @throws Exception	in case of an illegal reference
	 */
	protected BranchGroup createBlockObject(Block b) throws Exception {
		// Create the parent group
		BranchGroup group = new BranchGroup();
		group.setCapability(BranchGroup.ALLOW_DETACH);
		
		// The index of the current texture map
		int textureIndex = 0;
		
		// Create the appearance
		Appearance appearance = new Appearance();
		
		// Set the drawing mode
		PolygonAttributes polyAttrs = new PolygonAttributes();
		switch (this.drawingMode) {
			case DRAWING_LINE:
				polyAttrs.setPolygonMode(PolygonAttributes.POLYGON_LINE);
				break;
			
			case DRAWING_FILL:
				polyAttrs.setPolygonMode(PolygonAttributes.POLYGON_FILL);
				break;
		}
		// Culling is off so that faces are visible from both sides, whatever their winding order.
		polyAttrs.setCullFace(PolygonAttributes.CULL_NONE);
		appearance.setPolygonAttributes(polyAttrs);
		
		// Default colours
		float red   = 1.0f;
		float green = 1.0f;
		float blue  = 1.0f;
		
		switch (this.colouringMode) {
			case COLOURING_GREY:
				// Create the indexed grey scale
				red   = (float) this.blocks.indexOf(b) / this.blocks.size() / 2f + 0.5f;
				green = red;
				blue  = red;
				break;
			
			case COLOURING_RANDOM:
				// Create the random colour
				red   = (float) Math.random() * 0.7f + 0.3f;
				green = (float) Math.random() * 0.7f + 0.3f;
				blue  = (float) Math.random() * 0.7f + 0.3f;
				break;
		}
		
		// Set the material properties
		Material material = new Material();
		material.setDiffuseColor(new Color3f(red, green, blue));
		material.setAmbientColor(new Color3f(red, green, blue));
		appearance.setMaterial(material);
		
		// Set the colouring attributes to the chosen colours
		ColoringAttributes colouringAttrs = new ColoringAttributes();
		colouringAttrs.setColor(new Color3f(red, green, blue));
		appearance.setColoringAttributes(colouringAttrs);
		
		// Check whether to draw the block attributes
		if (this.renderBlockAttributes) {
			// These references live across all attributes of one block and are reset for each
			// block. Attribute order therefore matters: a texture attribute affects only the
			// shapes listed after it in the same block.
			TextureMapRef textureMap = null;
			TextureMapRef borderMap = null;
			TextureMapRef textureMask = null;
			HeightRef heightRef = null;
			
			// Draw the shapes based on their attributes
			BlockAttributeList attributes = b.getAttributes();
			for (int i = 0; i < attributes.size(); i++) {
				// This is reset on every attribute so that the horizontal flag set by 0x001C
				// applies only to that one facade.
				boolean horizontalMask = false;
				
				// Retrieve the next attribute
				BlockAttribute a = attributes.attributeAt(i);
				
				// Handle the attribute based on its ID number
				switch (a.getID()) {
					// Sidewalk strips with roads
					case 0x0080:
					case 0x0082:
					case 0x0083:
					case 0x0084:
					case 0x0085:
					case 0x0086:
					case 0x0087:
					case 0x0002:
					case 0x0003:
					case 0x0004:
					case 0x0005:
					case 0x0006:
					case 0x0007:
					{
						// The cast relies on these IDs always being built as this attribute class.
						// A mismatch throws, and renderPSDL reports it and skips the whole block.
						Attribute0080 attribute = (Attribute0080) a;
						
						// Sidewalk on both sides
						group.addChild(
							new SidewalkStrip(
								TriangleStrip.ROAD,
								true,
								this.vertices,
								attribute.getVertexRefs(),
								this.textureStore,
								borderMap,
								appearance
							)
						);
						group.addChild(
							new SidewalkStrip(
								TriangleStrip.ROAD,
								false,
								this.vertices,
								attribute.getVertexRefs(),
								this.textureStore,
								borderMap,
								appearance
							)
						);
						
						// Road on both sides
						group.addChild(
								new TriangleStrip(
									TriangleStrip.ROAD,
									this.vertices,
									attribute.getVertexRefs(),
									true,
									this.textureStore,
									textureMap,
									false,
									appearance
								)
							);
						group.addChild(
								new TriangleStrip(
									TriangleStrip.ROAD,
									this.vertices,
									attribute.getVertexRefs(),
									false,
									this.textureStore,
									textureMap,
									false,
									appearance
								)
							);
						
						break;
					}
					
					// Each sidewalk strip code has a (partial) vertex list attribute
					case 0x0008:
					case 0x000B:
					case 0x000C:
					case 0x000D:
					case 0x000E:
					case 0x000F:
					{
						VertexListAttribute vertexListAttribute = (VertexListAttribute) a;
						
						// Build only one sidewalk
						group.addChild(
							new SidewalkStrip(
								TriangleStrip.STANDALONE,
								false,
								this.vertices,
								vertexListAttribute.getVertexRefs(),
								this.textureStore,
								borderMap,
								appearance
							)
						);
						break;
					}
					
					// Facades; the first code sets the horizontal flag
					case 0x001C:
						// This case deliberately falls through into the shared facade code below,
						// with the flag set.
						horizontalMask = true;
					case 0x005E:
					case 0x009C:
					{
						AttributeFacade a1c = (AttributeFacade) a;
						
						// Build the facade, textured if needed
						Facade facade;
						if (this.colouringMode == COLOURING_TEXTURE_MAP) {
							facade = new Facade(
								this.vertices,
								this.heights,
								heightRef,
								a1c,
								appearance,
								horizontalMask,
								this.textureStore,
								textureMap
							);
						}
						else {
							facade = new Facade(
								this.vertices,
								this.heights,
								heightRef,
								a1c,
								appearance,
								horizontalMask,
								i
							);
						}
						group.addChild(facade);
						
						break;
					}
					
					// Each triangle strip code has a vertex list attribute
					case 0x0024:
					case 0x0090:
					case 0x0092:
					case 0x0093:
					case 0x0094:
					case 0x0095:
					case 0x0096:
					case 0x00a4:
					{
						VertexListAttribute vertexListAttribute = (VertexListAttribute) a;
						
						// Draw the triangle strip
						group.addChild(
							new TriangleStrip(
								TriangleStrip.STANDALONE,
								this.vertices,
								vertexListAttribute.getVertexRefs(),
								false,
								this.textureStore,
								textureMask,
								true,
								appearance
							)
						);
						break;
					}
					
					// Each triangle fan code has a vertex list attribute
					case 0x0029:
					case 0x002a:
					case 0x002b:
					case 0x002c:
					case 0x002d:
					case 0x002e:
					case 0x002f:
					{
						VertexListAttribute vertexListAttribute = (VertexListAttribute) a;
						
						// Check whether we need texturing
						TriangleFan triangleFan;
						// Texturing is used only when texture-map mode is on and an earlier
						// attribute in this block has set a map. Otherwise the fan uses only the
						// block's shared appearance.
						if (this.colouringMode == COLOURING_TEXTURE_MAP
								&& textureMap != null) {
							// Take texturing into account
							triangleFan = new TriangleFan(
									this.vertices,
									vertexListAttribute.getVertexRefs(),
									this.textureStore,
									textureMap,
									appearance
								);
						}
						else {
							// The triangle fan does not need texturing
							triangleFan = new TriangleFan(
									this.vertices,
									vertexListAttribute.getVertexRefs(),
									appearance
								);
						}
						
						// Draw the triangle fan
						group.addChild(triangleFan);
						break;
					}
					
					// Each triangle fan code has a triangle fan attribute
					case 0x0030:
					case 0x0031:
					case 0x0032:
					case 0x0033:
					case 0x0034:
					case 0x0035:
					case 0x0036:
					case 0x0037:
					{
						Attribute0030 a30 = (Attribute0030) a;
						
						// Check whether we need texturing
						TriangleFan triangleFan;
						if (this.colouringMode == COLOURING_TEXTURE_MAP
								&& textureMap != null) {
							// Take texturing into account
							triangleFan = new TriangleFan(
								this.vertices,
								a30.getVertexRefs(),
								this.textureStore,
								textureMap,
								appearance
							);
						}
						else {
							// The triangle fan does not need texturing
							triangleFan = new TriangleFan(
									this.vertices,
									a30.getVertexRefs(),
									appearance
								);
						}
						
						// Draw the triangle fan
						group.addChild(triangleFan);
						break;
					}
					
					// Divided roads with sidewalks
					case 0x00C0:
					case 0x00C2:
					case 0x00C3:
					case 0x00C4:
					case 0x00C5:
					case 0x00C6:
					case 0x00C7:
					case 0x0040:
					case 0x0042:
					case 0x0043:
					case 0x0044:
					case 0x0045:
					case 0x0046:
					case 0x0047:
					{
						Attribute00c0 attribute = (Attribute00c0) a;
						
						// Sidewalk on both sides
						group.addChild(
							new SidewalkStrip(
								TriangleStrip.DIVIDEDROAD,
								true,
								this.vertices,
								attribute.getVertexRefs(),
								this.textureStore,
								borderMap,
								appearance
							)
						);
						group.addChild(
							new SidewalkStrip(
								TriangleStrip.DIVIDEDROAD,
								false,
								this.vertices,
								attribute.getVertexRefs(),
								this.textureStore,
								borderMap,
								appearance
							)
						);
						
						// Road on both sides
						group.addChild(
							new TriangleStrip(
								TriangleStrip.DIVIDEDROAD,
								this.vertices,
								attribute.getVertexRefs(),
								true,
								this.textureStore,
								textureMap,
								false,
								appearance
							)
						);
						group.addChild(
							new TriangleStrip(
								TriangleStrip.DIVIDEDROAD,
								this.vertices,
								attribute.getVertexRefs(),
								false,
								this.textureStore,
								textureMap,
								false,
								appearance
							)
						);
						
						break;
					}
					
					// Each triangle fan code has a triangle fan attribute
					case 0x00b0:
					case 0x00b1:
					case 0x00b2:
					case 0x00b3:
					case 0x00b4:
					case 0x00b5:
					case 0x00b6:
					case 0x00b7:
					{
						Attribute00b0 a00b0 = (Attribute00b0) a;
						
						// Check whether we need texturing
						TriangleFan triangleFan;
						if (this.colouringMode == COLOURING_TEXTURE_MAP
								&& textureMap != null) {
							// Take texturing into account
							triangleFan = new TriangleFan(
								this.vertices,
								a00b0.getVertexRefs(),
								this.textureStore,
								textureMap,
								appearance
							);
						}
						else {
							// The triangle fan does not need texturing
							triangleFan = new TriangleFan(
									this.vertices,
									a00b0.getVertexRefs(),
									appearance
								);
						}
						
						// Draw the triangle fan
						group.addChild(triangleFan);
						break;
					}
					
					// Each triangle fan code has a triangle fan attribute with heights
					case 0x0060:
					case 0x0062:
					case 0x0063:
					case 0x0064:
					case 0x0065:
					case 0x0066:
					case 0x0067:
					case 0x00e3:
					{
						Attribute0060 a60 = (Attribute0060) a;
						
						// Check whether we need texturing
						TriangleFan triangleFan;
						if (this.colouringMode == COLOURING_TEXTURE_MAP
								&& textureMap != null) {
							// Take texturing into account
							triangleFan = new TriangleFan(
									this.vertices,
									a60.getVertexRefs(),
									this.heights,
									a60.height,
									this.textureStore,
									textureMap,
									appearance
								);
						}
						else {
							// The triangle fan does not need texturing
							triangleFan = new TriangleFan(
									this.vertices,
									a60.getVertexRefs(),
									this.heights,
									a60.height,
									appearance
								);
						}
						
						// Draw the triangle fan
						group.addChild(triangleFan);
						break;
					}
					
					// Set the terrain texture map reference
					case 0x0050:
						// Outside texture-map mode this attribute is ignored, so textureMap stays
						// null and the fans further down take their untextured branch.
						if (this.colouringMode != COLOURING_TEXTURE_MAP)
							break;
						
						textureMap = ((TextureAttribute) a).ref;
						
						// Get the texture list
						TextureList textures = Config.getTextureList();
						
						// Set the texture list
						textureIndex = textureMap.getIndex();
						textureMap.setList(textures);
						// An index of 65535 clears all three texture references, so every shape
						// after this attribute in the block is drawn untextured until another
						// texture attribute sets a map again.
						if (textureIndex == 65535) {
							textureMap = null;
							borderMap = null;
							textureMask = null;
							break;
						}
						
						// Prepare the border map
						if (textures.size() > textureIndex + 1) {
							borderMap = new TextureMapRef(textureIndex + 1, textures);
						}
						else {
							borderMap = null;
						}
						if (textures.size() > textureIndex + 2) {
							textureMask = new TextureMapRef(textureIndex + 2, textures);
						}
						else {
							textureMask = null;
						}
						
						break;
					
					// Set a single texture map reference
					case 0x0051:
						Attribute0051 a51 = (Attribute0051) a;
						if (this.colouringMode != COLOURING_TEXTURE_MAP)
							break;
						
						// A single texture reference has no companion border or mask, so those two
						// are cleared and the following sidewalks and masked strips go without
						// them.
						textureMap = a51.ref;
						borderMap = null;
						textureMask = null;
						
						break;
				}
			}
		}
		else {
			// Do not show the block attributes, draw the block perimeter
			group.addChild(
				new TriangleFan(
					this.vertices,
					b.getPerimeter(),
					appearance
				)
			);
		}
		
		// Return the created branch group
		return group;
	}
	
	/**
	 * Creates a branch group containing the INST objects of a block.
	 * @param b		the block
	 * @return		a branch group with the INST objects, or null if the block has no INST
	 * @throws Exception	in case of an illegal reference
	 */
	protected BranchGroup createBlockINST(Block b) throws Exception {
		// Create the parent group
		BranchGroup group = new BranchGroup();
		group.setCapability(BranchGroup.ALLOW_DETACH);
		
		// Get the INST for this block
		INSTList l = b.getINSTList();
		// A block without an INST list yields null instead of an empty group.
		if (l == null) {
			return null;
		}
		
		for (int i = 0; i < l.size(); i++) {
			// Create a transform group
			TransformGroup tg = new TransformGroup();
			Transform3D transform = new Transform3D();
			
			INSTComponent component = l.componentAt(i);
			switch (component.getType()) {
				case 128:
					// Get the component as a simple component
					INSTSimpleComponent s = (INSTSimpleComponent) component;
					
					// Determine scale and heading
					float scale = s.getScale();
					float angle = s.getAngle();
					
					// setEuler rebuilds the rotation (about the Y axis only) and must run first.
					// The scale and translation set afterwards keep this rotation.
					transform.setEuler(new Vector3d(
							0,
							angle,
							0));
					// Scaling is applied in X and Z only, so heights keep their size.
					transform.setScale(new Vector3d(
							scale,
							1.0,
							scale
					));
					
					// Set the translation
					transform.setTranslation(new Vector3f(s.getOrigo().toPoint3f()));
					break;
				
				case 0:
					// Get the component as a coordinate system
					INSTCoordinateSystemComponent c = (INSTCoordinateSystemComponent) component;
					
					// Determine the matrix
					Vertex3D uDir = c.getXAxis();
					Vertex3D vDir = c.getYAxis();
					Vertex3D wDir = c.getZAxis();
					Vertex3D origo = c.getOrigo();
					
					// Set the transformation matrix
					transform.set(new Matrix4f(
							uDir.x, vDir.x, wDir.x, origo.x,
							uDir.y, vDir.y, wDir.y, origo.y,
							uDir.z, vDir.z, wDir.z, origo.z,
							0f, 0f, 0f, 1f
						));
					
					break;
			}
			
			// Apply the transformation
			tg.setTransform(transform);
			
			// Create the appearance
			Appearance appearance = new Appearance();
			
			// Set the drawing mode
			PolygonAttributes polyAttrs = new PolygonAttributes();
			switch (this.drawingMode) {
				case DRAWING_LINE:
					polyAttrs.setPolygonMode(PolygonAttributes.POLYGON_LINE);
					break;
				
				case DRAWING_FILL:
					polyAttrs.setPolygonMode(PolygonAttributes.POLYGON_FILL);
					break;
			}
			polyAttrs.setCullFace(PolygonAttributes.CULL_NONE);
			appearance.setPolygonAttributes(polyAttrs);
			
			// Default colours
			float red   = 1.0f;
			float green = 1.0f;
			float blue  = 1.0f;
			
			switch (this.colouringMode) {
				case COLOURING_GREY:
					// Create the indexed grey scale
					red   = 1.0f / this.blocks.size() / 2f + 0.5f;
					green = red;
					blue  = red;
					break;
				
				case COLOURING_RANDOM:
					// Create the random colour
					red   = (float) Math.random() * 0.7f + 0.3f;
					green = (float) Math.random() * 0.7f + 0.3f;
					blue  = (float) Math.random() * 0.7f + 0.3f;
					break;
			}
			// Set up the colours
			red   = (float) Math.random() * 0.7f + 0.3f;
			green = (float) Math.random() * 0.7f + 0.3f;
			ColoringAttributes colouringAttrs = new ColoringAttributes();
			blue  = (float) Math.random() * 0.7f + 0.3f;
			
			// Set the material properties
			Material material = new Material();
			material.setDiffuseColor(new Color3f(red, green, blue));
			material.setAmbientColor(new Color3f(red, green, blue));
			appearance.setMaterial(material);
			
			// Set the colouring attributes to the random colours
			colouringAttrs.setColor(new Color3f(red, green, blue));
			appearance.setColoringAttributes(colouringAttrs);
			
			// Add the PKG node
			tg.addChild(
				this.pkgStore.getPKG(
					component.getPKGName(), 3,
					component.getUnknown() & 0x7f,
					Config.geometryPath,
					this.textureStore,
					Config.texturePath
				)
			);
			
			// Add the transform group to the parent group
			group.addChild(tg);
		}
		
		// Return the created branch group
		return group;
	}
	
	/**
	 * Creates an orientation aligned label showing the block index.
	 * @param b		the block
	 * @param id	the block index to render
	 * @return		a <code>Node</code> which is or includes the label, or null if the block has no perimeter
	 */
	protected Node createBlockIDLabel(Block b, int id) {
		Point3f center = new Point3f();
		
		// Find the center of the block
		PerimeterList perimeter = b.getPerimeter();
		if (perimeter == null)
			return null;
		int numVertices = perimeter.size();
		for (int i = 0; i < numVertices; i++) {
			// Get the perimeter entry
			PerimeterVertex pv = perimeter.perimeterAt(i);
			
			// Get the vertex
			Vertex3D v = this.vertices.vertexAt(pv.getIndex());
			
			// Add the vertex position
			center.x += v.x;
			center.y += v.y;
			center.z += v.z;
		}
		
		// Divide by the number of vertices
		center.x /= numVertices;
		center.y /= numVertices;
		center.z /= numVertices;
		
		// Adjust the level
		Vertex3D position = new Vertex3D(center.x, center.y + 2, center.z);
		
		// Create the transform group
		TransformGroup tgParent = new TransformGroup();
		tgParent.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		Transform3D parentTransform = new Transform3D();
		parentTransform.set(new Vector3f(position.toPoint3f()));
		tgParent.setTransform(parentTransform);
		
		// Create the transform group
		TransformGroup tgChild = new TransformGroup();
		// Write access on the inner group lets its transform be changed after the graph is live.
		tgChild.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		tgParent.addChild(tgChild);
		
		// Create the shape
		OrientedShape3D label = new OrientedShape3D();
		// With ROTATE_ABOUT_POINT around the local origin, the text keeps turning to face the
		// viewer.
		label.setAlignmentMode(OrientedShape3D.ROTATE_ABOUT_POINT);
		label.setRotationPoint(0.0f, 0.0f, 0.0f);
		
		// Add the text
		label.setGeometry(new Text3D(this.font, Integer.toHexString(id)));
		
		// Set the appearance
		Appearance appearance = new Appearance();
		ColoringAttributes colouringAttrs = new ColoringAttributes();
		colouringAttrs.setColor(new Color3f(1, 0, 0));
		appearance.setColoringAttributes(colouringAttrs);
		label.setAppearance(appearance);
		
		// Add the shape to the group
		tgParent.addChild(label);
		
		return tgParent;
	}
	
	/**
	 * Adds a camera to the terrain.
	 * @param c		the camera
	 */
	public void addCamera(Camera c) {
		c.setCapability(BranchGroup.ALLOW_DETACH);
		
		this.view.addChild(c);
	}
	
	/**
	 * Removes a camera from the terrain; currently does nothing.
	 * @param c		the camera
	 */
	public void removeCamera(Camera c) {
	}
	
	/**
	 * Removes any markers from the terrain.
	 */
	public void clearMarkers() {
		if (this.markers != null) {
			// Remove the marker group
			this.locale.removeBranchGraph(this.markers);
			this.markers = null;
		}
	}
	
	/**
	 * Adds markers at the selected vertices.
	 * @param pos		an array of <code>Vertex3D</code> objects
	 * containing the selected vertices.
	 */
	public void verticesSelected(Object[] pos) {
		// Earlier markers are always removed first, so only the latest selection is shown.
		clearMarkers();
		
		// Create a group for the markers
		this.markers = new BranchGroup();
		this.markers.setCapability(BranchGroup.ALLOW_DETACH);
		
		// Create the marker geometry
		LineArray markerShape = new LineArray(6, LineArray.COORDINATES);
		markerShape.setCoordinate(0, new Point3f(-1, 0, 0));
		markerShape.setCoordinate(1, new Point3f(1, 0, 0));
		markerShape.setCoordinate(2, new Point3f(0, -1, 0));
		markerShape.setCoordinate(3, new Point3f(0, 1, 0));
		markerShape.setCoordinate(4, new Point3f(0, 0, -1));
		markerShape.setCoordinate(5, new Point3f(0, 0, 1));
		
		for (int i = 0; i < pos.length; i++) {
			// Create a transform group
			TransformGroup tg = new TransformGroup();
			Transform3D t = new Transform3D();
			// Each entry must be a Vertex3D; the cross is placed at its position.
			t.set(new Vector3f(((Vertex3D) pos[i]).toPoint3f()));
			tg.setTransform(t);
			
			// Create the shape
			Shape3D shape = new Shape3D(markerShape);
			
			// Apply appearance
			Appearance appearance = new Appearance();
			ColoringAttributes colouringAttrs = new ColoringAttributes();
			colouringAttrs.setColor(new Color3f(1, 0, 0));
			appearance.setColoringAttributes(colouringAttrs);
			shape.setAppearance(appearance);
			
			// Add the shape to the transform group
			tg.addChild(shape);
			
			// Add the transform group to the parent group
			this.markers.addChild(tg);
		}
		
		this.locale.addBranchGraph(this.markers);
	}
	
	/**
	 * Redraws the scene.
	 */
	public void redraw() {
		// Create the terrain
		createTerrain(this.vertices, this.heights, this.textures, this.blocks, null);
	}
	
	/**
	 * Returns the drawing mode.
	 * @return the drawing mode
	 */
	public int getDrawingMode() { return this.drawingMode; }
	
	/**
	 * Sets the drawing mode.
	 * @param mode	the new drawing mode
	 */
	public void setDrawingMode(int mode) { this.drawingMode = mode; }
	
	/**
	 * Returns the lighting mode.
	 * @return the lighting mode
	 */
	public int getLightingMode() { return this.lightingMode; }
	
	/**
	 * Sets the lighting mode.
	 * @param mode	the new lighting mode
	 */
	public void setLightingMode(int mode) { this.lightingMode = mode; }
	
	/**
	 * Returns the colouring mode.
	 * @return the colouring mode
	 */
	public int getColouringMode() { return this.colouringMode; }
	
	/**
	 * Sets the colouring mode.
	 * @param mode	the new colouring mode
	 */
	public void setColouringMode(int mode) { this.colouringMode = mode; }
	
	/**
	 * Returns whether to show the block indices.
	 * @return true if the block indices are shown; false otherwise
	 */
	public boolean getShowBlockIndices() { return this.showBlockIndices; }
	
	/**
	 * Sets whether to show the block indices.
	 * @param show	a flag indicating whether to show the block indices
	 */
	public void setShowBlockIndices(boolean show) { this.showBlockIndices = show; }
	
	/**
	 * Returns whether to render block attributes.
	 * @return true if the block attributes are rendered; false otherwise
	 */
	public boolean getRenderBlockAttributes() { return this.renderBlockAttributes; }
	
	/**
	 * Sets whether to render block attributes.
	 * @param show	a flag indicating whether to render block attributes
	 */
	public void setRenderBlockAttributes(boolean show) { this.renderBlockAttributes = show; }
	
	/**
	 * Returns whether to show the INST.
	 * @return true if the INST is shown; false otherwise
	 */
	public boolean getShowINST() { return this.showINST; }
	
	/**
	 * Sets whether to show the INST.
	 * @param show	a flag indicating whether to show the INST
	 */
	public void setShowINST(boolean show) { this.showINST = show; }
	
	/**
	 * Sets the options for the <code>Terrain</code> class.
	 * @param node	an XML node containing the options
	 */
	public void setOptions(Element node) {
		Element entry = null;
		
		// The drawing mode
		NodeList nodes = node.getElementsByTagName("DRAWING_MODE");
		if (nodes.getLength() != 0) {
			// The first matching element's text is mapped through the name tables, so an
			// unrecognised value becomes the default mode.
			setDrawingMode(getDrawingModeByName(nodes.item(0).getFirstChild().getNodeValue()));
		}
		// The colouring mode
		nodes = node.getElementsByTagName("COLOURING_MODE");
		if (nodes.getLength() != 0) {
			setColouringMode(getColouringModeByName(nodes.item(0).getFirstChild().getNodeValue()));
		}
		// The lighting mode
		nodes = node.getElementsByTagName("LIGHTING_MODE");
		if (nodes.getLength() != 0) {
			setLightingMode(getLightingModeByName(nodes.item(0).getFirstChild().getNodeValue()));
		}
		
		// Show block indices
		nodes = node.getElementsByTagName("SHOW_BLOCK_INDICES");
		if (nodes.getLength() != 0) {
			entry = (Element) nodes.item(0);
			// An element with no text leaves the current setting unchanged. Any text other than
			// "Yes" turns the option off.
			if (entry.hasChildNodes())
				setShowBlockIndices("Yes".equals(entry.getFirstChild().getNodeValue()));
		}
		// Render block attributes
		nodes = node.getElementsByTagName("RENDER_BLOCK_ATTRIBUTES");
		if (nodes.getLength() != 0) {
			entry = (Element) nodes.item(0);
			if (entry.hasChildNodes())
				setRenderBlockAttributes("Yes".equals(entry.getFirstChild().getNodeValue()));
		}
		// Render INST
		nodes = node.getElementsByTagName("RENDER_INST");
		if (nodes.getLength() != 0) {
			entry = (Element) nodes.item(0);
			if (entry.hasChildNodes())
				setShowINST("Yes".equals(entry.getFirstChild().getNodeValue()));
		}
	}
	
	/**
	 * Returns the options for the <code>Terrain</code> class.
	 * @param document	the XML document to which the options apply
	 * @return	the root element containing the options
	 */
	public Element getOptions(Document document) {
		// Create the main options node
		Element root = document.createElement("TERRAIN");
		Element option;
		Text value;
		
		// The drawing mode
		option = document.createElement("DRAWING_MODE");
		// Modes are saved by the same names that setOptions reads back, so saved options load into
		// the same modes.
		value = document.createTextNode(getDrawingName(this.drawingMode));
		option.appendChild(value);
		root.appendChild(option);
		// The colouring mode
		option = document.createElement("COLOURING_MODE");
		value = document.createTextNode(getColouringName(this.colouringMode));
		option.appendChild(value);
		root.appendChild(option);
		// The lighting mode
		option = document.createElement("LIGHTING_MODE");
		value = document.createTextNode(getLightingName(this.lightingMode));
		option.appendChild(value);
		root.appendChild(option);
		
		// Show block indices
		option = document.createElement("SHOW_BLOCK_INDICES");
		value = document.createTextNode(this.showBlockIndices  ? "Yes" : "No");
		option.appendChild(value);
		root.appendChild(option);
		// Show render block attributes
		option = document.createElement("RENDER_BLOCK_ATTRIBUTES");
		value = document.createTextNode(this.renderBlockAttributes ? "Yes" : "No");
		option.appendChild(value);
		root.appendChild(option);
		// Show INST
		option = document.createElement("RENDER_INST");
		value = document.createTextNode(this.showINST ? "Yes" : "No");
		option.appendChild(value);
		root.appendChild(option);
		
		return root;
	}
	
	/**
	 * An array of drawing modes.
	 */
	public static final String[] drawingNames = { "Lines", "Fill" };
	
	/**
	 * An array of lighting modes.
	 */
	public static final String[] lightingNames = { "Unlit", "Lit" };
	
	/**
	 * An array of colouring modes.
	 */
	public static final String[] colouringNames = { "Grey indexed", "Random", "Texture indexed", "Texture map" };
	
	/**
	 * Returns an index for the corresponding array element.
	 * @param value		a value to look for
	 * @param list		a list to search
	 * @return			the index of the element in the array, or -1 if not found
	 */
	protected static int getIndexByName(String value, String[] list) {
		int i = 0;
		
		// The loop body is empty. The loop stops at the first match or at the end of the array,
		// and reaching the end means the name is not found (-1).
		for (i = 0; i < list.length && !list[i].equals(value); i++);
		
		// Return the index
		if (i < list.length)
			return i;
		else
			return -1;
	}
	
	/**
	 * Returns the name of the specified drawing mode.
	 * @param i		an index
	 * @return		the name of the drawing mode
	 */
	public static String getDrawingName(int i) {
		// The mode must be a valid index into the names array, or the array lookup throws.
		return drawingNames[i];
	}
	
	/**
	 * Returns the drawing mode by name.
	 * @param name	the name of the drawing mode
	 * @return		an index to the drawing mode
	 */
	public static int getDrawingModeByName(String name) {
		int index = getIndexByName(name, drawingNames);
		// An unknown name falls back to fill mode instead of -1.
		return (index == -1 ? DRAWING_FILL : index);
	}
	
	/**
	 * Returns the name of the specified lighting mode.
	 * @param i		an index
	 * @return		the name of the lighting mode
	 */
	public static String getLightingName(int i) {
		return lightingNames[i];
	}
	
	/**
	 * Returns the lighting mode by name.
	 * @param name	the name of the lighting mode
	 * @return		an index to the lighting mode
	 */
	public static int getLightingModeByName(String name) {
		int index = getIndexByName(name, lightingNames);
		// An unknown name falls back to unlit mode.
		return (index == -1 ? LIGHTING_UNLIT : index);
	}
	
	/**
	 * Returns the name of the specified colouring mode.
	 * @param i		an index
	 * @return		the name of the colouring mode
	 */
	public static String getColouringName(int i) {
		return colouringNames[i];
	}
	
	/**
	 * Returns the colouring mode by name.
	 * @param name	the name of the colouring mode
	 * @return		an index to the colouring mode
	 */
	public static int getColouringModeByName(String name) {
		int index = getIndexByName(name, colouringNames);
		// An unknown name falls back to random colouring.
		return (index == -1 ? COLOURING_RANDOM : index);
	}
}
