/*
 * Pairs a Swing label with a numeric spinner bounded by a minimum and maximum, so callers can lay
 * both out and enable, disable, read or write them as one control. The spinner model starts at the
 * minimum and moves by the given step.
 */
package st450.controls;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

public class LabeledSpinner {

    private final JLabel label;
    private final JSpinner spinner;

    public static final Font LABEL_FONT = UIManager.getFont("Label.font");
    public static final Color LABEL_COLOR = UIManager.getColor("Label.foreground");
    /**
     * Kept so setValue can clamp input before it reaches the spinner model.
     */
    private long min;
    private long max;

    public LabeledSpinner(String title, long min, long max, long step) {
        label = new JLabel(title, JLabel.LEFT);
        this.min = min;
        this.max = max;
        // The long arguments are boxed, so the model's initial value is min and its bounds and
        // step are Long values.
        spinner = new JSpinner(new SpinnerNumberModel(min, min, max, step));
    }

    public JLabel getLabel() {
        return label;
    }

    public JSpinner getSpinner() {
        return spinner;
    }

    /**
     * Out-of-range input is clamped rather than rejected: with min 0 and max 100, setValue(150)
     * stores 100 and setValue(-5) stores 0.
     */
    public void setValue(long v) {
        if (v < min) {
            v = min;
        } else if (v > max) {
            v = max;
        }
        spinner.setValue((double) v);
    }

    /**
     * The model may hold a Double or Float after setValue or editing, or the original Long;
     * fractions are truncated toward zero, so 7.9 reads as 7.
     */
    public long getValue() {
        Object v = spinner.getValue();
        if (v instanceof Double) {
            return (long)((double)(Double)v);
        } else if (v instanceof Float) {
            return (long)((float)(Float)v);
        } else {
            return (Long) v;
        }
    }

    public void setEnabled(boolean b) {
        label.setEnabled(b);
        spinner.setEnabled(b);
    }
    
    /**
     * Counts as enabled only when both the label and the spinner are enabled.
     */
    public boolean isEnabled() {
        return label.isEnabled() && spinner.isEnabled();
    }
}
