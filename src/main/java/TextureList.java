import java.util.Vector;

/**
 * The texture names of a city, bare names without folder or extension.
 */
public class TextureList extends Vector {
}
