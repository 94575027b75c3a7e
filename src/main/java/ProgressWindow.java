import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * The progress of opening and drawing a city.
 */
public class ProgressWindow extends ProgressMonitor {

  public ProgressWindow(Component parent, String message) {
    // Progress runs from 0 to 100, and the note starts empty.
    super(parent, message, "", 0, 100);
  }
}
