/*
 * Builds its content in code: onCreate fills one horizontal row with a swatch for each entry of
 * COLORS. Each swatch gets a click handler that passes its colour to the listener given at
 * construction and then dismisses the dialog. The initial colour only decides which swatch gets
 * the wider margin, so a colour not in COLORS marks none.
 */
package tw.melvono.transmoman.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A dialog showing its title and a row of colours; a pick reports the colour and closes.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private static final int[] COLORS = { Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA };

    private final int initialColor;
    private final String title;
    private final OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initialColor, String title, OnColorChangedListener listener) {
        super(context);
        this.initialColor = initialColor;
        this.title = title;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        LinearLayout row = new LinearLayout(getContext());
        // 40 density-independent pixels converted to physical pixels, for example 80 at density 2.
        int size = (int) (40 * getContext().getResources().getDisplayMetrics().density);
        for (final int color : COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            // Width 0 with weight 1 gives all eight swatches an equal share of the row's width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, size, 1);
            // The current colour stands out with a wider margin.
            int margin = color == initialColor ? size / 4 : size / 10;
            // At size 80 that is 20 pixels on each side for the current colour and 8 for the rest.
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called before dismiss, with the colour captured for this
                    // swatch.
                    listener.colorChanged(color);
                    dismiss();
                }
            });
            row.addView(swatch);
        }
        setContentView(row);
    }
}
