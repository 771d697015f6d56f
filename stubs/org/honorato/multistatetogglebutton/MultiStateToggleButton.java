/*
 * Stand-in for the toggle bar library org.honorato.multistatetogglebutton, which no registry here
 * serves: a row of buttons from a string array; the selected one shows the first colour given to
 * setColorRes, the others the second; a tap selects its button and calls onValueChanged.
 */
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class MultiStateToggleButton extends ToggleButton {

    private int farbeGewaehlt;
    private int farbeSonst;

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorRes(int gewaehlt, int sonst) {
        farbeGewaehlt = ContextCompat.getColor(getContext(), gewaehlt);
        farbeSonst = ContextCompat.getColor(getContext(), sonst);
    }

    public void setElements(int arrayRes, int selected) {
        removeAllViews();
        String[] texte = getResources().getStringArray(arrayRes);
        for (int i = 0; i < texte.length; i++) {
            final int position = i;
            Button knopf = new Button(getContext());
            knopf.setText(texte[i]);
            knopf.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    waehle(position);
                    if (listener != null) {
                        listener.onValueChanged(position);
                    }
                }
            });
            addView(knopf, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        waehle(selected);
    }

    private void waehle(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            int farbe = i == position ? farbeGewaehlt : farbeSonst;
            Button knopf = (Button) getChildAt(i);
            knopf.setBackgroundColor(farbe);
            knopf.setTextColor(ColorUtils.calculateLuminance(farbe) > 0.5 ? Color.BLACK : Color.WHITE);
        }
    }
}
