/*
 * Fragment whose whole view comes from the fragment_license layout given to the Fragment
 * constructor.
 */
package emit.betblue;

import androidx.fragment.app.Fragment;

public class LicenseFragment extends Fragment {

    public LicenseFragment() {
        super(R.layout.fragment_license);
    }
}
