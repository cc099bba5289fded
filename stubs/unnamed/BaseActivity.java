package unnamed;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * AppCompatActivity with the names its screens call: getHostFragmentManager (the support fragment
 * manager, with findByTag) and registerForResult (registerForActivityResult, callback first).
 */
public class BaseActivity extends CompatActivity {
    public HostFragments getHostFragmentManager() {
        return new HostFragments(getSupportFragmentManager());
    }

    public <I, O> ResultLauncher registerForResult(ActivityResultCallback<O> callback, ActivityResultContract<I, O> contract) {
        return new ResultLauncher(registerForActivityResult(contract, callback));
    }

    /** The support fragment manager, found by tag as findByTag. */
    public static final class HostFragments {
        public final FragmentManager manager;

        HostFragments(FragmentManager manager) {
            this.manager = manager;
        }

        public Fragment findByTag(String tag) {
            return manager.findFragmentByTag(tag);
        }
    }
}
