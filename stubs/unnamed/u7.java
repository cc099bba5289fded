package unnamed;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

/**
 * AppCompatActivity with the short names its screens call: y = setSupportActionBar,
 * p = getSupportActionBar, x = onSupportNavigateUp.
 */
public class u7 extends CompatActivity {
    public void y(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public c83 p() {
        ActionBar bar = getSupportActionBar();
        return bar == null ? null : new c83(bar);
    }

    public boolean x() {
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onSupportNavigateUp() {
        return x();
    }
}
