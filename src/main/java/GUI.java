/*
 * Holds an id, an array of Pensee and a GUIController; it has no methods.
 */
import com.renvivik.controller.GUIController;
import com.renvivik.model.Pensee;

public class GUI {
    /**
     * Boxed Character, so it defaults to null, not a char value.
     */
    private Character id;
    Pensee[] pensees;
    GUIController controller;
}
