/*
 * Shows a list of tips taken from remote config, where the "games" argument names the config key
 * to read rather than holding the data.
 */
package emit.betblue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class GamesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());

        String games = FirebaseRemoteConfig.getInstance().getString(getArguments().getString("games"));
        // Only a tab whose "vip" argument is true can be locked, and the expiry is asked of the
        // host, so this fragment must sit in MainActivity.
        boolean expired = getArguments().getBoolean("vip") && ((MainActivity) getActivity()).isExpired();

        // An empty config value leaves the list with no adapter, which the tests check as a null
        // adapter.
        if (!games.isEmpty()) {
            listView.setAdapter(new CustomAdapter(getContext(), games, expired));
        }
        return listView;
    }
}
