package unnamed;

import androidx.appcompat.app.ActionBar;

/** The support ActionBar under a short name: D = setDisplayHomeAsUpEnabled. */
public final class c83 {
    private final ActionBar bar;

    c83(ActionBar bar) {
        this.bar = bar;
    }

    public void D(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
