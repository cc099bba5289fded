package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/** AppCompatActivity under the name some screens extend. */
public class CompatActivity extends AppCompatActivity {
}
