/*
 * Builds a JavaFX grid holding four spinners, each limited to 0–255 and starting at 0, laid out in
 * one row so each column takes one octet of an address.
 */
package st450.controls;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Spinner;
import javafx.scene.layout.GridPane;

public class InputIP extends GridPane {

    /**
     * The array order is the column order the constructor assigns, so index 0 is the leftmost
     * field.
     */
    final Spinner<Integer>[] spinners = new Spinner[]{
        new Spinner<>(0, 255, 0),
        new Spinner<>(0, 255, 0),
        new Spinner<>(0, 255, 0),
        new Spinner<>(0, 255, 0)
    };


    public InputIP(String defaultIp) {
        super();
        int i = 0;
        setPadding(new Insets(10, 2, 10, 2));
        setGridLinesVisible(true);
        // i advances once per spinner, placing them in columns 0 through 3 of row 0; each editor
        // is centred and sized for three characters, enough for 255.
        for (Spinner s : spinners) {
            s.getStyleClass().add(Spinner.STYLE_CLASS_SPLIT_ARROWS_VERTICAL);
            s.getEditor().setAlignment(Pos.CENTER);
            s.getEditor().setPrefColumnCount(3);
            GridPane.setConstraints(s, i++, 0);
            this.getChildren().add(s);
        }
    }

    public void setIp(String ip) {
    }

    public String getIp() {
        return "";
    }
}
