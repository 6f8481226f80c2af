/*
 * Builds a screen entirely in code: a vertical layout with an empty label and two fixed-size
 * buttons, kept in public fields so tests can reach and click them. The nested subclass keeps the
 * same layout and changes only the title.
 */
package com.getui.gs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An app screen: a label and two buttons in a vertical layout. Second is another screen.
 */
public class TestActivity extends Activity {
    public Button first;
    public Button second;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Test screen");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new TextView(this));
        first = new Button(this);
        first.setText("first");
        // The empty listeners still matter: setting a click listener makes each button clickable,
        // so performClick runs its full click path.
        first.setOnClickListener(v -> { });
        second = new Button(this);
        second.setText("second");
        second.setOnClickListener(v -> { });
        layout.addView(first, new LinearLayout.LayoutParams(300, 120));
        layout.addView(second, new LinearLayout.LayoutParams(300, 120));
        setContentView(layout);
    }

    public static class Second extends TestActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs after the parent's onCreate, so this title replaces the first one while the
            // layout and buttons are inherited unchanged.
            setTitle("Second screen");
        }
    }
}
