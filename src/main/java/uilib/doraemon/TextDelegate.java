// Replaces the text of an animation's text layers (handed to Lottie's TextDelegate).
package uilib.doraemon;

/**
 * Decides the text a text layer shows. Subclasses override {@link #getText(String)}.
 */
public class TextDelegate {

    /**
     * Returns the text to show for the layer whose own text is input; by default input itself.
     */
    public String getText(String input) {
        return input;
    }
}
